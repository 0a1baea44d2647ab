package com.evrerio.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * @brief An in-read video ad placed in an app's content; hidden until an ad arrives.
 */
public final class VponInReadAd extends RelativeLayout {

    public final String licenseKey;

    public VponInReadAd(Context context, String licenseKey) {
        super(context);
        this.licenseKey = licenseKey;
        // GONE takes no room in the host's layout, so the empty slot costs no space until it is
        // made visible.
        setVisibility(View.GONE);
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
