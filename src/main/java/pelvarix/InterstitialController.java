/*
 * Shows an interstitial ad in a full-screen activity. Each received ad gets a new container with a
 * close button, and the shared web view is moved into that container. showInterstitialAd launches
 * the activity at most once while canShow is true, and registers this controller under the ad's
 * key so the activity can find it. Becoming visible reports onAdOpened. release, which is also
 * reached from the close button, finishes the activity and reports onAdClosed under listenerLock.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvarix.widget.PelvarixActivity;
import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;

/**
 * Interstitial ad的Controller，繼承至{@linkplain AbstractAdController}
 */
public final class InterstitialController extends AbstractAdController
{
	/**
	 * 用來處理Interstitial Ad顯示的物件, 初次取用時建立
	 */
	public AdViewController adController = null;

	public InterstitialController(Context context, String licenseKey)
	{
		super(context, licenseKey);
	}

	@Override
	public void requestAd(AdRequestInfo request, AdLoader.Listener listener)
	{
		super.requestAd(request, listener);

		// Each request clears the per-ad view controller, so the next ad gets a new one.
		adController = null;
	}

	@Override
	public AdViewController getAdViewController()
	{
		if (adController == null)
		{
			// adData must already have been set by onAdReceived, because its video flag is read
			// here.
			adController = new WebAdViewController(getContext(), vponWebView, adData.isVideo());
		}

		return adController;
	}

	@Override
	public void release()
	{
		// The activity is finished first, then the listener is told the ad closed, and only after
		// that does the base class release.
		if (activity != null)
		{
			activity.finish();
		}

		synchronized (listenerLock)
		{
			if (adListener != null)
			{
				VponLog.debug("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!");
				adListener.onAdClosed();
			}
		}

		super.release();
	}

	@Override
	public String getFormat()
	{
		return "mi";
	}

	@Override
	public String getPlacementType()
	{
		return "mraid.PLACEMENT_TYPE.INTERSTITIAL";
	}

	@Override
	public void onAdReceived(AdData adData)
	{
		super.onAdReceived(adData);

		// A new container is inflated for every ad, and it becomes the attached ad view.
		ViewGroup anchor = createContainerLayout();

		attachAdView(anchor);

		if (vponWebView != null)
		{
			loadAdContent(vponWebView, adData);

			ViewParent viewParent = vponWebView.getParent();

			VponLog.error("VponInterstitialController", "viewParent instanceOf ViewGroup ? " + (viewParent instanceof ViewGroup));
			// The web view may still be inside an earlier container, and Android throws if a view
			// that already has a parent is added again.
			if (viewParent instanceof ViewGroup)
			{
				((ViewGroup) viewParent).removeView(vponWebView);
			}

			// Index 0 draws the web view first, so the close button in the container stays on top
			// of it.
			anchor.addView(vponWebView, 0);
		}

		// Visibility is measured on the container that holds both the web view and the close
		// button.
		exposureListener = new InterstitialExposureListener(anchor);

		setViewable(true);
	}

	/**
	 * 顯示Interstitial ad
	 * 
	 * @param usePelvarixSdk
	 *            是否以PelvarixActivity顯示
	 */
	public void showInterstitialAd(boolean usePelvarixSdk)
	{
		VponLog.debug("VponInterstitialController", "showInterstitialAd(" + usePelvarixSdk + ") invoked!!");

		if (canShow)
		{
			/** 擋掉第二次的顯示動作 */
			canShow = false;

			// 還原自動載入圖片行為
			if (vponWebView != null)
			{
				// Web view calls must run on the main thread, so calls made from other threads
				// post the change there.
				if (Looper.myLooper() != Looper.getMainLooper())
				{
					Handler mainThreadHandler = new Handler(Looper.getMainLooper());
					mainThreadHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							vponWebView.setBlockLoadImage(false);
						}
					});
				}
				else
				{
					vponWebView.setBlockLoadImage(false);
				}
			}

			// 在廣告被顯示前將要被發送的訊息
			if (beforeShowCallback != null)
			{
				beforeShowCallback.onBeforeShow();
			}

			// The key is registered before the activity starts, because the activity looks the
			// controller up by the same key sent as an extra.
			registerController(adData.getControllerKey(), this);

			// 啟動新activity(fullscreen)
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("k3y_vp0n_controller_", adData.getControllerKey());
			// The flag chooses which of the two activity classes hosts the ad.
			if (usePelvarixSdk)
			{
				intent.setClass(getContext(), PelvarixActivity.class);
			}
			else
			{
				intent.setClass(getContext(), VponAdActivity.class);
			}

			getContext().startActivity(intent);
		}
		else
		{
			VponLog.error("VponInterstitialController", "InterstitialAd had been fired only once");
		}
	}

	@Override
	public void handleVisible()
	{
		super.handleVisible();

		VponLog.debug("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!");
		synchronized (listenerLock)
		{
			if (adListener != null)
			{
				adListener.onAdOpened();
			}
		}
	}

	/**
	 * 產生Interstitial ad容器
	 * 
	 * @return 含關閉按鈕的容器
	 */
	public final ViewGroup createContainerLayout()
	{
		// The layout is inflated without a parent. Its close button calls release on this
		// controller.
		RelativeLayout containerLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.vpon_interstitial_ad_container, null, false);

		View closeBtn = containerLayout.findViewById(R.id.vpon_interstitial_default_close_btn);

		closeBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				VponLog.debug("VponInterstitialController", "close clicked!!");

				release();
			}
		});

		return containerLayout;
	}

	/**
	 * Interstitial ad曝光狀態的Listener
	 */
	public class InterstitialExposureListener extends AbsExposureListener
	{
		// Fields

		/**
		 * A controller instance.
		 */
		public final InterstitialController owner = InterstitialController.this;

		// Methods

		/**
		 * Constructor
		 * 
		 * @param view The view to watch.
		 */
		public InterstitialExposureListener(View view)
		{
			super(view);
		}

		@Override
		public void onExposureChanged(double viewablePercent, Rect rectInView)
		{
			owner.viewablePercent = viewablePercent;
			owner.visibleRect = rectInView;
		}

		@Override
		public void onExposed()
		{
			VponLog.debug("VponInterstitialController", "onAdViewVisible invoked!!");

			// The final values come from the listener's base class and are stored before
			// handleVisible reports onAdOpened.
			owner.viewablePercent = getExposurePercent();
			owner.visibleRect = getLastRect();

			owner.handleVisible();
		}
	}
}
