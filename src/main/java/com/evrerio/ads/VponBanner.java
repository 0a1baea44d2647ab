package com.evrerio.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @brief A banner ad view: laid out from XML (bannerId, adSize) or made in code.
 */
public final class VponBanner extends BaseAdView {

    public VponBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The fields are set after super(context), so BaseAdView's constructor sees neither the key
     * nor the size.
     */
    public VponBanner(Context context, String licenseKey, VponAdSize adSize) {
        super(context);
        this.licenseKey = licenseKey;
        this.adSize = adSize;
    }
}
