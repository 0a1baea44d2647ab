/*
 * A RelativeLayout container for a banner ad that reads a required license key and an optional
 * size from XML attributes, then sizes itself in onMeasure so that ad size fits inside the
 * parent's limits while keeping its aspect ratio. The attribute constructor requires a non-empty
 * bannerId and maps the adSize attribute through parseAdSize. onMeasure later reads that result
 * through getAdSize. At run time both constructors start the view hidden (GONE), and in the layout
 * editor the view is instead painted with the library's primary color.
 */
package com.evrerio.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import pelvarix.VponLog;

public class BaseAdView extends RelativeLayout {

    /**
     * Null until an adSize attribute names one of the sizes parseAdSize knows; while it is null,
     * onMeasure treats the ad as 0x0.
     */
    public VponAdSize adSize = null;
    /**
     * Set only from the bannerId attribute in the XML constructor; the one-argument constructor
     * leaves it null.
     */
    public String licenseKey = null;

    public BaseAdView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String _licenseKey = null;
        String _adSize = null;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BaseAdView);
        _licenseKey = typedArray.getString(R.styleable.BaseAdView_bannerId);
        _adSize = typedArray.getString(R.styleable.BaseAdView_adSize);
        VponLog.debug("BaseAdView", "_licenseKey : " + _licenseKey);
        VponLog.debug("BaseAdView", "_adSize : " + _adSize);

        // An absent or empty bannerId is rejected. The TypedArray is recycled first because the
        // throw skips the recycle further down.
        if ((_licenseKey != null) && (!_licenseKey.isEmpty())) {
            licenseKey = _licenseKey;
        } else {
            typedArray.recycle();
            throw new IllegalArgumentException("licenseKey is null or empty...");
        }

        // A missing adSize attribute leaves adSize null, and an unknown name also ends up null
        // through parseAdSize's default branch.
        if ((_adSize != null) && (!_adSize.isEmpty())) {
            adSize = parseAdSize(_adSize);
        }

        typedArray.recycle();

        // The editor preview shows a colored box in place of an ad. The getColor overload that
        // takes a theme exists only from API 23 (M), so older builds use the one-argument form.
        if (isInEditMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setBackgroundColor(getResources().getColor(R.color.vpon_color_primary, null));
            } else {
                setBackgroundColor(getResources().getColor(R.color.vpon_color_primary));
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Return ad's size
     * @return An VponAdSize object representing the ad's size
     */
    public VponAdSize getAdSize() {
        return adSize;
    }

    /**
     * Return ad's license key
     * @return A String object representing the license key
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Each mode is turned into a name only for the verbose logs; the branches below compare
        // the raw ints.
        String mode = "";
        if (widthMode == MeasureSpec.EXACTLY) {
            mode = "EXACTLY";
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mode = "AT_MOST";
        } else {
            mode = "UNSPECIFIED";
        }
        VponLog.verbose("BaseAdView", "widthMode : " + mode);

        if (heightMode == MeasureSpec.EXACTLY) {
            mode = "EXACTLY";
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mode = "AT_MOST";
        } else {
            mode = "UNSPECIFIED";
        }
        VponLog.verbose("BaseAdView", "heightMode : " + mode);

        int measureWidth = 0;
        int measureHeight = 0;
        int adWidth = 0;
        int adHeight = 0;
        int sizeWidth;
        int sizeHeight;

        measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        VponLog.verbose("BaseAdView", "measureWidth : " + measureWidth);
        VponLog.verbose("BaseAdView", "measureHeight : " + measureHeight);
        VponAdSize vponAdSize = getAdSize();
        VponLog.verbose("BaseAdView", "vponAdSize is null ? " + (vponAdSize == null));

        Context context = this.getContext();

        // With no ad size, both ad dimensions stay 0. Case A then falls back to the suggested
        // minimums, and cases B-1, C-1 and D-1 give 0x0.
        if (vponAdSize != null) {
            adWidth = vponAdSize.getWidthInPixels(context);
            adHeight = vponAdSize.getHeightInPixels(context);
            VponLog.verbose("BaseAdView", "adWidth : " + adWidth);
            VponLog.verbose("BaseAdView", "adHeight : " + adHeight);
        }

        // Case A has no limit on either side, so the ad's own size is used, raised to the view's
        // suggested minimum if that is larger.
        if ((widthMode == MeasureSpec.UNSPECIFIED) &&
                (heightMode == MeasureSpec.UNSPECIFIED)) { // A
            VponLog.verbose("BaseAdView", "case A");
            sizeWidth = Math.max(adWidth, getSuggestedMinimumWidth());
            sizeHeight = Math.max(adHeight, getSuggestedMinimumHeight());
        } else if (((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY))
                 && (heightMode == MeasureSpec.UNSPECIFIED)) { // B
            // Case B limits only the width. An ad that fits keeps its size, even under EXACTLY. A
            // wider ad is shrunk to the parent width and its height is scaled by the same ratio,
            // e.g. a 320x50 ad in 160 px gives 160*50/320 = 25, so 160x25.
            if (measureWidth >= adWidth) { // B-1
                VponLog.verbose("BaseAdView", "case B-1");
                sizeWidth = adWidth;
                sizeHeight = adHeight;
            } else { // B-2
                VponLog.verbose("BaseAdView", "case B-2");
                sizeHeight = measureWidth * adHeight / adWidth;
                sizeWidth = measureWidth;
            }
        } else if (((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY))
                && (widthMode == MeasureSpec.UNSPECIFIED)) { // C
            // Case C mirrors B with height as the limited side: a 320x50 ad under a 25 px height
            // becomes 25*320/50 = 160 wide, so 160x25.
            if (measureHeight >= adHeight) { // C-1
                VponLog.verbose("BaseAdView", "case C-1");
                sizeWidth = adWidth;
                sizeHeight = adHeight;
            } else { // C-2
                VponLog.verbose("BaseAdView", "case C-2");
                sizeWidth = measureHeight * adWidth / adHeight;
                sizeHeight = measureHeight;
            }
        } else if (((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY))
                && ((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.EXACTLY))) { // D
            // Case D: both sides are limited. The side that does not fit sets the scale; when neither
            // fits, the one with the smaller parent-to-ad ratio does. Example: a 320x50 ad in 400x40
            // gives 40*320/50 = 256 wide, so 256x40.
            if ((measureWidth >= adWidth) && (measureHeight >= adHeight)) { // D-1
                VponLog.verbose("BaseAdView", "case D-1");
                sizeWidth = adWidth;
                sizeHeight = adHeight;
            } else if (measureWidth >= adWidth) { // D-2
                VponLog.verbose("BaseAdView", "case D-2");
                sizeWidth = measureHeight * adWidth / adHeight;
                sizeHeight = measureHeight;
            } else if (measureHeight >= adHeight) { // D-3
                VponLog.verbose("BaseAdView", "case D-3");
                sizeHeight = measureWidth * adHeight / adWidth;
                sizeWidth = measureWidth;
            } else if (measureWidth * adHeight >= measureHeight * adWidth) { // D-4
                VponLog.verbose("BaseAdView", "case D-4");
                sizeWidth = measureHeight * adWidth / adHeight;
                sizeHeight = measureHeight;
            } else { // D-5
                VponLog.verbose("BaseAdView", "case D-5");
                sizeHeight = measureWidth * adHeight / adWidth;
                sizeWidth = measureWidth;
            }
        } else { // E
            // Every combination of the three MeasureSpec modes is handled above, so this 0x0
            // branch is taken only for a mode value outside them.
            sizeWidth = 0;
            sizeHeight = 0;
        }

        VponLog.debug("BaseAdView", "sizeWidth : " + sizeWidth);
        VponLog.debug("BaseAdView", "sizeHeight : " + sizeHeight);
        // This replaces the size measured by super.onMeasure, so children and padding never
        // enlarge the view beyond the computed ad size.
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    public void onDetachedFromWindow() {
        VponLog.debug("BaseAdView", ">>>>>> onDetachedFromWindow invoked!!");
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        VponLog.debug("BaseAdView", "<<<<<<< onAttachedToWindow invoked!!");
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        VponLog.debug("BaseAdView", "onWindowVisibilityChanged(" + visibility + ") invoked!!");
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Maps an attribute string to one of five predefined sizes by exact, case-sensitive match, so
     * any other text such as "banner" yields null. The string switch throws NullPointerException
     * on a null argument, so the constructor only calls this with non-empty text.
     */
    public final VponAdSize parseAdSize(String adSize) {
        VponAdSize size = null;

        switch (adSize) {
            case "SMART_BANNER":
                size = VponAdSize.SMART_BANNER;
                break;

            case "BANNER":
                size = VponAdSize.BANNER;
                break;

            case "IAB_BANNER":
                size = VponAdSize.IAB_BANNER;
                break;

            case "IAB_MRECT":
                size = VponAdSize.IAB_MRECT;
                break;

            case "IAB_LEADERBOARD":
                size = VponAdSize.IAB_LEADERBOARD;
                break;

            default:
                break;
        }
        return size;
    }
}
