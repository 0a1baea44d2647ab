/*
 * Drives a banner ad view: it requests ads, shows each one in the shared web view and reports how
 * much of the banner is visible. requestAd rejects a banner with no ad size, then passes the
 * request up and clears the per-ad view controller. When refresh is enabled it schedules a
 * one-shot task that closes the current measurement session and calls requestAd again.
 * onAdReceived loads the content, adds the web view to the banner once and installs a new exposure
 * listener. Leaving the app or release cancels the refresh timer under the same lock that
 * requestAd uses for scheduling.
 */
package pelvarix;

import android.graphics.Rect;
import android.view.View;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponBanner;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner ad的Controller，繼承至{@linkplain AbstractAdController}
 */
public final class BannerController extends AbstractAdController
{
	// Fields

	/**
	 * 持有一個VponBanner的strong reference
	 */
	public VponBanner banner;

	/**
	 * Refresh timer.
	 */
	public Timer refreshTimer = new Timer();

	/**
	 * 用來處理廣告顯示的物件, 初次取用時建立
	 */
	public AdViewController adController = null;

	// Method

	/**
	 * Constructor
	 */
	public BannerController(VponBanner banner)
	{
		// The context and license key both come from the banner, so the banner passed in must not
		// be null.
		super(banner.getContext(), banner.getLicenseKey());

		this.banner = banner;

		this.attachAdView(banner);
	}

	@Override
	public void handleLeftApplication()
	{
		// 離開app時若banner尚在做refresh,須一併停止

		this.cancelRefreshTimer();
		super.handleLeftApplication();
	}

	@Override
	public void release()
	{
		this.cancelRefreshTimer();
		super.release();
	}

	@Override
	public void requestAd(final AdRequestInfo request, final AdLoader.Listener listener)
	{
		// The listener is stored before the size check, so it is already in place when the request
		// is rejected at once.
		adListener = listener;
		if (banner.getAdSize() == null)
		{
			VponLog.error("VponBannerController", "VponAdSize is null, fail to requestAd");

			this.reportError(VponAdRequest.VponErrorCode.INVALID_REQUEST);
			return;
		}

		super.requestAd(request, listener);

		// Clearing the per-ad controller makes getAdViewController build a new
		// WebAdViewController, which uses the new ad's video flag.
		adController = null;

		VponLog.debug("VponBannerController", "refreshAdTimer is null ? " + (refreshTimer == null));
		// The refresh timer is checked and used under the lock that cancelRefreshTimer takes, since
		// the refresh runs on the timer's thread while release comes from the app.
		synchronized (this)
		{
			if (request.isRefreshEnabled() && refreshTimer != null)
			{
				// The task runs once, after loadTimeout milliseconds, and its call to requestAd
				// schedules the next one, so refreshes chain until cancelRefreshTimer sets the
				// timer to null.
				refreshTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						AdViewController adController = getAdViewController();
						if (adController != null)
						{
							// The shown ad's measurement session is closed before the replacement
							// ad is requested.
							adController.finishSession();
						}

						requestAd(request, listener);
					}
				}, loadTimeout);
			}
		}
	}

	@Override
	public void onAdReceived(AdData adData)
	{
		VponLog.debug("VPON-AD-LIFECYCLE", "onReceived invoked!!");
		super.onAdReceived(adData);

		if (vponWebView != null)
		{
			loadAdContent(vponWebView, adData);

			// 尚未加入vponWebView時才加入
			if (!(banner.getChildAt(0) instanceof VponWebView))
			{
				// On a refresh the web view is already the banner's first child, and Android
				// throws if a view that already has a parent is added again.
				banner.addView(vponWebView);
			}

			banner.setVisibility(View.VISIBLE);
		}
		else
		{
			VponLog.error("VponBannerController", "vponWebView is null");
		}

		// Each received ad gets a new listener that watches containerView.
		exposureListener = new BannerExposureListener(containerView);

		setViewable(true);
	}

	@Override
	public void handleError(VponAdRequest.VponErrorCode errorCode)
	{
		super.handleError(errorCode);
		// A failed request hides the banner completely, so it takes no layout space.
		banner.setVisibility(View.GONE);
	}

	@Override
	public String getFormat()
	{
		if (banner != null && banner.getAdSize() != null)
		{
			return banner.getAdSize().toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * 回傳adController, 初次呼叫時會建立, 之後不會<br>
	 * 再建立.
	 */
	@Override
	public AdViewController getAdViewController()
	{
		if (adController == null)
		{
			adController = new WebAdViewController(getContext(), vponWebView, adData != null && adData.isVideo());
		}

		return adController;
	}

	/**
	 * Cancel refresh timer.
	 */
	public final synchronized void cancelRefreshTimer()
	{
		// Timer.cancel drops any pending refresh, and a cancelled Timer throws if it is scheduled
		// again. Nulling the field makes requestAd skip scheduling from then on.
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}

	// Nested

	/**
	 * Banner曝光狀態的Listener
	 */
	public class BannerExposureListener extends AbsExposureListener
	{
		// Fields

		/**
		 * A controller instance.
		 */
		public final BannerController controller;

		// Methods

		/**
		 * Constructor
		 * 
		 * @param view The view to watch.
		 */
		public BannerExposureListener(View view)
		{
			super(view);
			controller = BannerController.this;
		}

		@Override
		public void onExposureChanged(double viewablePercent, Rect rectInView)
		{
			VponLog.debug("BannerExposureListener", "viewablePercent : " + String.format(Locale.TAIWAN, "%.2f", viewablePercent) + "%");

			// The percentage and rectangle are kept on the controller for later visibility
			// reporting, and rectInView may be null.
			controller.viewablePercent = viewablePercent;
			controller.visibleRect = rectInView;

			if (rectInView != null) {
				VponLog.debug("BannerExposureListener", "rect : (" + rectInView.left + "/"
						+ rectInView.top + "/" + rectInView.right + "/" + rectInView.bottom + ") ");
			}
		}

		@Override
		public void onExposed()
		{
			VponLog.debug("BannerExposureListener", "onAdViewVisible invoked!!");

			// The final values come from the listener's base class, and they are stored before
			// handleVisible runs so that it sees them.
			controller.viewablePercent = getExposurePercent();
			controller.visibleRect = getLastRect();

			controller.handleVisible();
		}
	}
}
