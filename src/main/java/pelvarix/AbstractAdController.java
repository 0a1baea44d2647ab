package pelvarix;

import android.content.Context;

import com.evrerio.ads.BuildConfig;

/**
 * Banner與Interstitial的共同基底: 以VponWebView顯示廣告頁面
 */
public abstract class AbstractAdController extends VponAdController
{
	/**
	 * 廣告顯示前的callback
	 */
	public interface BeforeShowCallback
	{
		void onBeforeShow();
	}

	/**
	 * Made for the first ad and reused for every later one.
	 */
	public VponWebView vponWebView = null;

	/**
	 * 載入逾時, 也是banner自動更新的間隔(ms)
	 */
	public long loadTimeout = 30000;

	/**
	 * 收到廣告後才可顯示
	 */
	public boolean canShow = false;

	public BeforeShowCallback beforeShowCallback = null;

	public AbstractAdController(Context context, String licenseKey)
	{
		super(context, licenseKey);
	}

	@Override
	public void onAdReceived(AdData adData)
	{
		super.onAdReceived(adData);

		// The last ad's exposure checks stop; the caller starts new ones for this ad.
		setViewable(false);
		adParams = adData.displayParams;

		if (vponWebView == null)
		{
			vponWebView = new VponWebView(getContext(), this);
		}
		// A page that is not inline loads without network images until it is shown.
		vponWebView.setBlockLoadImage(!"mraid.PLACEMENT_TYPE.INLINE".equals(getPlacementType()));

		// Set last, after the web view exists.
		canShow = true;
	}

	/**
	 * 載入廣告HTML, 附上MRAID script與placement type
	 */
	public void loadAdContent(VponWebView webView, AdData adData)
	{
		// The MRAID script and placement type come before the ad's markup, so the ad can read both
		// while parsing.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<script src=\"" + BuildConfig.URL_MRAID_SERVICE + "\"></script>"
				+ "<script>window.MRAID_PLACEMENT_TYPE = \"" + getPlacementType() + "\";</script>"
				+ "</head><body style=\"margin:0\">" + adData.html + "</body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * 廣告曝光: 發送impression tracking, OM開啟時開始量測
	 */
	public void handleVisible()
	{
		VponLog.debug("AbstractAdController", "handleVisible invoked!!");

		// Impression trackings fire on every call. The OM impression is sent at most once per
		// AdViewController.
		fireTracking(adData.impressionTrackings);

		if (isOmEnabled())
		{
			AdViewController adViewController = getAdViewController();
			// initSession must come first: send drops scripts until it sets active.
			adViewController.initSession();
			adViewController.registerAdView(containerView);
			adViewController.startSession();
			adViewController.fireImpression();
		}
	}
}
