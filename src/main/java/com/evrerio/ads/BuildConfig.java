package com.evrerio.ads;

/**
 * @brief This class contain some definitions
 */
public final class BuildConfig {
    /**
     * Whether this is a debug build
     */
    public static final boolean DEBUG = false;

    /**
     * Library package
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.evrerio.ads";

    /**
     * Application package
     */
    @Deprecated
    public static final String APPLICATION_ID = "com.evrerio.ads";

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Product flavor
     */
    public static final String FLAVOR = "";

    /**
     * Version code
     */
    public static final int VERSION_CODE = 1;

    /**
     * Version name
     */
    public static final String VERSION_NAME = "v5.1.1";

    /**
     * Partner name
     */
    public static final String NAME_PARTNER = "Examplead";

    /**
     * URL of OM Javascript
     */
    public static final String URL_OM_SERVICE ="https://m.adnet.example/om/omsdk-latest.js";

    /**
     * URL of MRAID Javascript
     */
    public static final String URL_MRAID_SERVICE ="https://m.adsdk.example/sdk/ads-a-mraid3.js";

    /**
     * Prefix string
     */
    public static final String PRE_FIX ="pelvarix-sdk-a-";

    /**
     * Timeout of WebView
     */
    public static final int TIMEOUT_WEBVIEW = 3000;

    /**
     * Last built date
     */
    public static final String LAST_BUILD_DATE = "20200714";

    /**
     * One day in milliseconds
     */
    public static final long DAY_IN_MILLIS = 86400000;

    /**
     * Visibility check interval
     */
    public static final int INTERVAL_VISIBILITY_CHECK = 76;

    /**
     * The number of times to visibility check
     */
    public static final int MINIMUM_EXPOSURE_CHECK_COUNTS = 13;

    /**
     * The value of minimum exposure percent
     */
    public static final int MINIMUM_EXPOSURE_PERCENT = 50;
}
