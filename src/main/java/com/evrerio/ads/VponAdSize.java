/*
 * Holds a banner size in dp together with the format string sent to the ad server, and converts
 * the dp size to pixels using the display metrics from DeviceInfo. The width of SMART_BANNER is a
 * sentinel that resolves to the full screen width.
 */
package com.evrerio.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import pelvarix.DeviceInfo;

/**
 * @brief The size of a banner ad, in dp.
 */
public final class VponAdSize {

    /**
     * The width of SMART_BANNER: the screen's width
     */
    public static final int FULL_WIDTH = -1;

    /**
     * Its width is FULL_WIDTH, so getWidthInPixels returns the screen's pixel width for it instead
     * of scaling a dp value.
     */
    public static final VponAdSize SMART_BANNER = new VponAdSize(FULL_WIDTH, 50, "smart_mb");
    public static final VponAdSize BANNER = new VponAdSize(320, 50, "320x50_mb");
    public static final VponAdSize IAB_BANNER = new VponAdSize(468, 60, "468x60_mb");
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250, "300x250_mb");
    public static final VponAdSize IAB_LEADERBOARD = new VponAdSize(728, 90, "728x90_mb");

    public final int width;
    public final int height;
    /**
     * Returned by toString; AdLoader sends the controller's format as the "format" query
     * parameter.
     */
    public final String format;

    public VponAdSize(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * A 320 dp width at density 2.0 gives 640 px, truncated by the int cast. FULL_WIDTH skips
     * scaling and returns metrics.widthPixels as it is.
     */
    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = DeviceInfo.getInstance(context).getDisplayMetrics();
        return (width == FULL_WIDTH) ? metrics.widthPixels : (int) (width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        // The result is truncated: 50 dp at density 1.5 gives 75, and at density 1.33 gives 66.
        return (int) (height * DeviceInfo.getInstance(context).getDisplayMetrics().density);
    }

    /**
     * The format sent to the ad server
     */
    @Override
    public String toString() {
        return format;
    }
}
