/*
 * Controls an in-read video ad inside a VponInReadAd view, including an optional full-screen mode.
 * For each ad, onAdReceived replaces the earlier video container, player and measurement session,
 * inflates a new container, connects the viewership listener and starts measurement. The exposure
 * listener plays the video at 50% visibility or more and pauses it below that. openFullScreen
 * registers this controller and starts an activity, and createFullScreenView moves the inline
 * player into the full-screen view. closeFullScreen gives the player back to the inline view.
 * While full screen is open, the app lifecycle calls are ignored and release is put off until
 * close when requestClose has been called.
 */
package pelvarix;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.view.VponVideoView;

import java.io.IOException;

/**
 * InRead ad的Controller，繼承至{@linkplain InReadBaseController}
 */
public final class InReadAdController extends InReadBaseController
{
	/**
	 * vpon viewership listener
	 */
	public ViewershipListener viewershipListener = null;

	/**
	 * Assigned in onAdReceived from getAdView, and used there as the parent of the video
	 * container.
	 */
	public VponInReadAd adView = null;
	/**
	 * 用來處理影音廣告顯示的物件, 初次取用時建立
	 */
	public AdViewController adController = null;

	/**
	 * media player
	 */
	public VideoPlayer mediaPlayer = null;

	/**
	 * full screen open
	 */
	public boolean fullScreenOpen = false;

	/**
	 * pending close
	 */
	public boolean pendingClose = false;

	public InReadAdController(VponInReadAd adView)
	{
		super(adView.getContext(), adView.getLicenseKey());

		// The overridden attachAdView also installs an InReadExposureListener on the view.
		attachAdView(adView);
	}

	public ViewershipListener getViewershipListener()
	{
		return viewershipListener;
	}

	@Override
	public void onAdReceived(final VideoAdData adData)
	{
		// Each ad gets its own exposure check, so that its impression is counted too.
		setViewable(false);
		exposureListener = new InReadExposureListener(getAdView());

		super.onAdReceived(adData);

		// 設置VponAdView
		if (getAdView() instanceof VponInReadAd)
		{
			adView = (VponInReadAd) getAdView();
		}

		// The previous ad's container, player and measurement session make way for this ad's.
		if (videoView != null)
		{
			videoView.stopPlayback();
			adView.removeView(videoView);
		}
		if (adController != null)
		{
			adController.finishSession();
			// Clearing it makes getAdViewController build a new video controller that is connected
			// to the new viewership listener.
			adController = null;
		}

		// 產生InRead影音容器
		videoView = (VponVideoView) LayoutInflater.from(getContext()).inflate(R.layout.vpon_inread_ad_container, adView, false);

		adView.addView(videoView);

		adView.setVisibility(View.VISIBLE);

		// 設定VponVideoView
		try
		{
			// The viewership listener has to exist before getAdViewController runs below, because
			// getAdViewController passes it the media events.
			viewershipListener = new ViewershipListener(this, adData);

			videoView.setVideoViewershipListener(viewershipListener);

			videoView.setVideoPath(adData.getVideoSource().getUrl());
		}
		catch (IOException e)
		{
			// If setting the video path fails, the error is only printed and the container stays
			// in the ad view without a video source.
			e.printStackTrace();
		}

		// 設置OM
		if (isOmEnabled())
		{
			AdViewController adController = getAdViewController();
			adController.initSession();

			// Without a container view the session is set up but never started, and no impression
			// is fired.
			if (containerView != null)
			{
				adController.registerAdView(containerView);
				adController.startSession();
				adController.fireImpression();
			}
		}
	}

	@Override
	public void attachAdView(View view)
	{
		super.attachAdView(view);

		exposureListener = new InReadExposureListener(view);
	}

	/**
	 * InRead影音曝光狀態的Listener
	 */
	public class InReadExposureListener extends AbsExposureListener
	{
		public final InReadAdController owner = InReadAdController.this;

		// Methods

		/**
		 * Constructor
		 */
		public InReadExposureListener(View view)
		{
			super(view);
		}

		@Override
		public void onExposureChanged(double viewablePercent, Rect rectInView)
		{
			VponLog.debug("VponInReadAdController", "viewablePercent : " + viewablePercent);

			owner.viewablePercent = viewablePercent;

			if (owner.videoView != null)
			{
				// Visibility is a percentage: 50 or more plays the video and 49.9 pauses it.
				if (viewablePercent >= 50f)
				{
					owner.videoView.play();
				}
				else
				{
					owner.videoView.pause();
				}
			}
		}

		@Override
		public void onExposed()
		{
			owner.handleVideoVisible();
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * 回傳adController, 每則廣告初次呼叫時會建立, 之後不會<br>
	 * 再建立.
	 */
	@Override
	public AdViewController getAdViewController()
	{
		if (adController == null)
		{
			// The cast to MediaEvents assumes VideoAdViewController implements that interface.
			// viewershipListener must already be set by onAdReceived.
			adController = new VideoAdViewController(getContext(), AdViewController.getDefaultOption(), true);
			// om listener
			viewershipListener.setMediaEvents((AdViewController.MediaEvents) adController);
		}

		return adController;
	}

	@Override
	public void handleReturnToApplication()
	{
		// While full screen is open, the video plays in the full-screen activity, so the inline
		// view is not paused or resumed.
		if (fullScreenOpen)
		{
			// do nothing

		}
		else
		{
			if (videoView != null)
			{
				videoView.resume();
			}
		}
	}

	@Override
	public void handleLeftApplication()
	{
		if (fullScreenOpen)
		{
			// do nothing

		}
		else
		{
			if (videoView != null)
			{
				videoView.pause();
			}
		}
	}

	@Override
	public void release()
	{
		// While full screen is open, release is skipped. closeFullScreen calls it later if
		// requestClose set pendingClose.
		if (fullScreenOpen)
		{
			// do nothing

		}
		else
		{
			// om close
			if (isOmEnabled())
			{
				getAdViewController().finishSession();
			}

			if (videoView != null)
			{
				videoView.stopPlayback();
			}

			super.release();
		}
	}

	@Override
	public void setViewable(boolean viewable)
	{
		super.setViewable(viewable);
	}

	public VponVideoView createFullScreenView()
	{
		// Passing adView with attachToRoot false gives the layout its parameters without adding
		// the view to the ad.
		VponVideoView view = (VponVideoView) LayoutInflater.from(getContext()).inflate(R.layout.vpon_inread_ad_container_full, adView, false);

		// 設定MediaPlayer
		if (this.videoView != null && this.videoView.getVponMediaPlayer() != null)
		{
			// The inline player is kept in mediaPlayer and shared with the full-screen view, so
			// closeFullScreen can hand the same player back.
			mediaPlayer = this.videoView.getVponMediaPlayer();
			view.setVponMediaPlayer(mediaPlayer);
		}

		if (viewershipListener != null)
		{
			view.setVideoViewershipListener(viewershipListener);
		}

		return view;
	}

	/**
	 * 依據目前方向調整影音版面的大小(若有旋轉行為存在)
	 * 
	 * @param orientation 螢幕旋轉方向(橫螢幕或直螢幕)
	 */
	@Override
	public void adjustFullScreenVideoPanel(VponVideoView view, int orientation)
	{
		VponLog.debug("VponInReadAdController", "adjustFullScreenVideoPanelByDirection(" + orientation + ") invoked!!");

		// Nothing is resized until createFullScreenView has captured a player.
		if (view != null && mediaPlayer != null)
		{
			RelativeLayout.LayoutParams layoutParameters;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				DisplayMetrics displayMetrics = DeviceInfo.getInstance(contextRef.get()).getDisplayMetrics();

				int videoPanelWidth = displayMetrics.widthPixels;
				// Height keeps the video aspect at screen width, e.g. 1280x720 on a 1080 wide
				// screen gives 607; while the video size is unknown the panel is square.
				int videoPanelHeight = (int) (mediaPlayer.getAspectRatio() * displayMetrics.widthPixels);

				layoutParameters = new RelativeLayout.LayoutParams(videoPanelWidth, videoPanelHeight);

				layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			else
			{
				// In landscape the panel fills the width and wraps its content height.
				layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}

			view.setVideoPanelLayout(layoutParameters);
		}
	}

	@Override
	public void openFullScreen()
	{
		if (fullScreenOpen)
		{
			// do nothing

		}
		else
		{
			// The activity reads this key from the intent extra to find this controller.
			registerController(AdViewController.getControllerKey(), this);

			// 啟動新activity(fullscreen)
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 這邊用putExtra()傳遞string(id)去讓sdk可以辨別是哪一個adController的物件
			intent.putExtra("k3y_vp0n_controller_", AdViewController.getControllerKey());
			intent.setClass(getContext(), VponAdActivity.class);
			getContext().startActivity(intent);

			// fullScreenOpen is false here, so it becomes true and further calls do nothing until
			// close.
			fullScreenOpen = !fullScreenOpen;
		}
	}

	@Override
	public void closeFullScreen()
	{
		if (fullScreenOpen)
		{
			if (activity != null)
			{
				activity.finish();
			}

			// 還原全螢幕至影音pane
			if (videoView != null)
			{
				if (viewershipListener != null)
				{
					videoView.setVideoViewershipListener(viewershipListener);
				}

				if (mediaPlayer != null)
				{
					videoView.setVponMediaPlayer(mediaPlayer);
				}
			}

			// The flag is cleared before the pending release so that release's full-screen guard
			// lets it through.
			fullScreenOpen = !fullScreenOpen;

			if (pendingClose)
			{
				release();
			}
		}
	}

	@Override
	public void requestClose()
	{
		// Only records the request. The release happens when closeFullScreen runs.
		pendingClose = true;
	}
}
