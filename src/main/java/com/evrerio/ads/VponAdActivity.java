/*
 * Full-screen activity that shows either a display ad or a video ad owned by a controller held in
 * ControllerStore, found by a key passed as an intent extra. onCreate resolves the controller,
 * hands it this activity and picks a path by the controller's type. A VponAdController's view is
 * moved into this window and kept in step with its display parameters through dataListener. A
 * VideoAdController's video view is shown and bound to the controller again on start and on each
 * configuration change. A missing key, controller or view finishes the activity at once.
 */
package com.evrerio.ads;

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

import com.evrerio.view.VponVideoView;

import pelvarix.AdDisplayParams;
import pelvarix.BaseAdController;
import pelvarix.ControllerStore;
import pelvarix.VideoAdController;
import pelvarix.VideoProvider;
import pelvarix.VponAdController;
import pelvarix.VponLog;

/**
 * @brief This is a predefined activity for
 * showing ad views or video ads.
 *
 */
public class VponAdActivity extends Activity {

    /**
     * Set only in onCreate. When the activity finishes early without a controller, every
     * instanceof check in the later callbacks is false, so they do nothing beyond the superclass
     * call.
     */
    public BaseAdController controller = null;
    /**
     * The controller's ad view, which showAdView makes the whole content of this activity.
     */
    public View contentView = null;
    /**
     * Set only by showVideoView; it stays null for display ads, so bindVideoView and the video
     * resume do nothing for them.
     */
    public VponVideoView videoView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VponLog.debug("VponAdActivity", "onCreate invoked!!");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String primaryKey = (intent != null) ? intent.getStringExtra("k3y_vp0n_controller_") : null;

        // Each of the three failure paths finishes and returns before any window feature is
        // requested, so none of the window setup below runs for them.
        if ((primaryKey != null) && (!primaryKey.isEmpty())) {
            controller = ControllerStore.getController(primaryKey);
            if (controller == null) {
                VponLog.error("VponAdActivity", "Primary controller not found, terminate this thread!!");
                finish();
                return;
            }

            if (controller.getAdView() == null) {
                VponLog.error("VponAdActivity", "Primary view not found, terminate this thread!!");
                finish();
                return;
            }

            controller.setActivity(this);
            contentView = controller.getAdView();

        } else {
            VponLog.error("VponAdActivity", "Primary key not found, terminate this thread!!");
            finish();
            return;
        }

        // requestWindowFeature must run before content is set, which happens later in showAdView
        // or showVideoView; Android throws if a feature is requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // A controller of neither type gets no content view, so the activity stays blank.
        if (controller instanceof VponAdController) {
            VponAdController vponAdController = (VponAdController)controller;
            vponAdController.setDataListener(dataListener);
            showAdView();
        } else if (controller instanceof VideoAdController) {
            showVideoView();
        }

    }

    @Override
    public void onStart() {
        VponLog.debug("VponAdActivity", "onStart invoked!!");
        super.onStart();

        if (controller instanceof VideoAdController) {
            bindVideoView();
        }
    }

    @Override
    public void onRestart() {
        VponLog.debug("VponAdActivity", "onRestart invoked!!");
        super.onRestart();
    }

    @Override
    public void onResume() {
        VponLog.debug("VponAdActivity", "onResume invoked!!");
        super.onResume();

        if (controller instanceof VponAdController) {
            VponAdController vponAdController = (VponAdController)controller;
            vponAdController.resume();

            // A pending action stored in the display parameters runs right after the controller
            // resumes; a null or empty action is skipped.
            if ((vponAdController.getAdParams().getPendingAction() != null) &&
                    (!vponAdController.getAdParams().getPendingAction().isEmpty())) {
                vponAdController.runPendingAction();
            }
        } else if (controller instanceof VideoAdController) {
            if (videoView != null) {
                videoView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        VponLog.debug("VponAdActivity", "onPause invoked!!");

        // Only display controllers are paused here; a video view gets no pause call from this
        // activity.
        if (controller instanceof VponAdController) {
            controller.pause();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VponLog.debug("VponAdActivity", "onConfigurationChanged invoked!!");
        super.onConfigurationChanged(newConfig);
        VponLog.debug("VponAdActivity", "orientation : " + newConfig.orientation);

        // Video ads are bound again with the video provider's config after every configuration
        // change, the same way as in onStart.
        if (controller instanceof VideoAdController) {
            bindVideoView();
        }
    }

    @Override
    public void onBackPressed() {
        VponLog.debug("VponAdActivity", "onBackPressed invoked!!");

        if (controller instanceof VponAdController) {
            VponAdController vponAdController = (VponAdController)controller;
            // When the controller disables back, returning early swallows the press and the
            // activity stays open. Otherwise the controller is closed before the default handling
            // finishes the activity.
            if (vponAdController.isBackEnabled() == false) {
                return;
            }

            controller.close();
        } else if (controller instanceof VideoAdController) {
            // Video ads pass the press to the video controller taken from ControllerStore, and the
            // activity then still finishes through the default handling.
            ControllerStore.getVideoController(controller).handleBackPressed();
        }
        super.onBackPressed();
    }

    public final void showVideoView() {
        videoView = ControllerStore.getVideoView(controller);
        setContentView(videoView);
    }

    public final void showAdView() {
        // A view can have only one parent, and setContentView throws on a view that is still
        // attached, so the ad view is first detached from any earlier container.
        ViewParent parent = contentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(contentView);
        }

        setContentView(contentView);
        AdDisplayParams params = ((VponAdController) controller).getAdParams();

        hideCloseButton(params.isCloseButtonHidden());
        applyOrientation(params.getOrientation());
    }

    /**
     * This method only hides the button: false leaves it as it is. The visibility change runs on
     * the UI thread whichever thread calls it.
     */
    public final void hideCloseButton(boolean enable) {
        if (enable) {
            View adViewContainer = controller.getAdView();

            if (adViewContainer != null) {
                final View closeButton = adViewContainer.findViewById(R.id.vpon_interstitial_default_close_btn);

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
        // to landscape, and other values leave whatever orientation was requested before.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            VponLog.debug("VponAdActivity", "Activity.getResources().getConfiguration().orientation : "
                    + getResources().getConfiguration().orientation);

            switch (orientation) {
                case CLOSE_TO_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                default:
                    break;
            }
        }
    }

    public final void bindVideoView() {
        if ((controller instanceof VideoAdController) &&
                (videoView != null)) {
            VideoProvider videoProvider = VideoProvider.getInstance(getBaseContext());
            VideoAdController videoController = (VideoAdController)controller;
            videoController.bindVideoView(videoView, videoProvider.getVideoConfig());
        }
    }

    /**
     * Registered on display controllers in onCreate. Each parameter change reapplies close-button
     * hiding and orientation, just as showAdView does when the ad is first shown.
     */
    public VponAdController.DataListener dataListener = new VponAdController.DataListener() {
        @Override
        public void onDataChanged(AdDisplayParams params) {
            hideCloseButton(params.isCloseButtonHidden());

            applyOrientation(params.getOrientation());
        }
    };
}
