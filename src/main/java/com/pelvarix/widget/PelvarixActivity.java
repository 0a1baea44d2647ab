/*
 * Older full-screen host for a display ad controller held in ControllerStore and found by a key
 * passed as an intent extra. onCreate resolves the controller, hands it this activity, registers
 * dataListener and moves the controller's ad view into this window. Later parameter changes from
 * the controller reapply close-button hiding and orientation. Resume, pause and back presses are
 * forwarded to the controller, and a missing key, controller or view finishes the activity
 * immediately.
 */
package com.pelvarix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import com.evrerio.ads.R;

import pelvarix.AdDisplayParams;
import pelvarix.ControllerStore;
import pelvarix.VponAdController;
import pelvarix.VponLog;

/**
 * @brief This is a predefined activity for
 * interstitial use.
 *
 */
@Deprecated
public final class PelvarixActivity extends Activity {

    /**
     * Set in onCreate by casting the stored controller, so the key must refer to a
     * VponAdController; a controller of another type makes the cast throw ClassCastException.
     */
    public VponAdController adController = null;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        VponLog.debug("PelvarixActivity", "onCreate invoked!!");
        super.onCreate(savedInstanceState);
        View contentView = null;

        Intent intent = getIntent();
        String primaryKey = (intent != null) ? intent.getStringExtra("k3y_vp0n_controller_") : null;

        if ((primaryKey != null) && (!primaryKey.isEmpty())) {
            adController = (VponAdController)ControllerStore.getController(primaryKey);

            if (adController == null) {
                VponLog.error("PelvarixActivity", "Primary controller not found, terminate this thread!!");
                finish();
                return;
            }

            if (adController.getAdView() == null) {
                VponLog.error("PelvarixActivity", "Primary view not found, terminate this thread!!");
                finish();
                return;
            }

            adController.setActivity(this);
            contentView = adController.getAdView();
        } else {
            VponLog.error("PelvarixActivity", "Primary key not found, terminate this thread!!");
            finish();
            return;
        }

        // The window feature and flags are set before setContentView below, as
        // requestWindowFeature requires. FLAG_SECURE keeps the window out of screenshots and
        // non-secure displays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        adController.setDataListener(dataListener);

        AdDisplayParams params = adController.getAdParams();
        // The close button is looked up inside the controller's view, so it can be hidden before
        // the view is placed in this window.
        hideCloseButton(params.isCloseButtonHidden());

        // The ad view is detached from any earlier parent first, because setContentView fails on a
        // view that already has a parent.
        ViewParent parent = contentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(contentView);
        }

        setContentView(contentView);
        applyOrientation(params.getOrientation());
    }

    @Override
    public void onStart() {
        VponLog.debug("PelvarixActivity", "onStart invoked!!");
        super.onStart();
    }

    @Override
    public void onRestart() {
        VponLog.debug("PelvarixActivity", "onRestart invoked!!");
        super.onRestart();
    }

    @Override
    public void onResume() {
        VponLog.debug("PelvarixActivity", "onResume invoked!!");
        super.onResume();

        // The controller stays null when the key was missing or no controller was found, and then
        // nothing is resumed.
        if (adController != null) {
            adController.resume();

            // A non-empty pending action in the display parameters runs right after the controller
            // resumes.
            if ((adController.getAdParams().getPendingAction() != null) && (!adController.getAdParams().getPendingAction().isEmpty())) {
                adController.runPendingAction();
            }
        }
    }

    @Override
    public void onPause() {
        VponLog.debug("PelvarixActivity", "onPause invoked!!");
        VponLog.debug("PelvarixActivity", "vponAdController is null ? " + (adController == null));

        if (adController != null) {
            adController.pause();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VponLog.debug("PelvarixActivity", "onConfigurationChanged invoked!!");
        super.onConfigurationChanged(newConfig);
        VponLog.debug("PelvarixActivity", "orientation : " + newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        VponLog.debug("PelvarixActivity", "onBackPressed invoked!!");

        // When back is disabled, returning without calling super swallows the press and keeps the
        // ad on screen. Otherwise the controller is closed and the default handling finishes the
        // activity.
        if (adController.isBackEnabled() == false) {
            return;
        }

        if (adController != null) {
            adController.close();
        }

        super.onBackPressed();
    }

    /**
     * This method only hides the button: false leaves it untouched. It finds the default close
     * button inside the controller's view and changes its visibility on the UI thread.
     */
    public final void hideCloseButton(boolean enable) {
        if (enable) {
            View adViewContainer = adController.getAdView();

            if (adViewContainer != null) {
                final View closeButton = adViewContainer
                        .findViewById(R.id.vpon_interstitial_default_close_btn);

                if (closeButton != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyOrientation(VponAdController.Orientation orientation) {
        // Nothing is applied on API 26 (O). Elsewhere only CLOSE_TO_LANDSCAPE locks the activity
        // to landscape, and other values keep whatever orientation was requested before.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            VponLog.debug("PelvarixActivity", "Activity.getResources().getConfiguration().orientation : " + getResources().getConfiguration().orientation);

            switch (orientation) {
                case CLOSE_TO_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Receives display parameter updates from the controller once onCreate registers it,
     * reapplying close-button hiding and orientation on each change.
     */
    public VponAdController.DataListener dataListener = new VponAdController.DataListener() {
        @Override
        public void onDataChanged(AdDisplayParams params) {
            hideCloseButton(params.isCloseButtonHidden());

            applyOrientation(params.getOrientation());
        }
    };
}
