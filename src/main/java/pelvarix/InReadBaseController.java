/*
 * Base for in-read video ad controllers: it reports the format "ir", narrows any received ad to
 * VideoAdData, stores it and turns on viewability checks. When the video becomes visible it fires
 * that ad's impression trackings.
 */
package pelvarix;

import android.content.Context;

import com.evrerio.view.VponVideoView;

/**
 * InRead影音廣告的基底
 */
public abstract class InReadBaseController extends VideoAdController
{
	public VponVideoView videoView = null;

	public InReadBaseController(Context context, String licenseKey)
	{
		super(context, licenseKey);
	}

	@Override
	public String getFormat()
	{
		return "ir";
	}

	/**
	 * AdLoader只把影音廣告交給影音Controller
	 */
	@Override
	public void onAdReceived(AdData adData)
	{
		// A non-video AdData would make this cast throw ClassCastException.
		onAdReceived((VideoAdData) adData);
	}

	/**
	 * 收到影音廣告後開始曝光檢查
	 */
	public void onAdReceived(VideoAdData adData)
	{
		this.adData = adData;

		setViewable(true);
	}

	/**
	 * 影音廣告曝光: 發送impression tracking
	 */
	public void handleVideoVisible()
	{
		VponLog.debug("InReadBaseController", "handleVideoVisible invoked!!");

		fireTracking(adData.impressionTrackings);
	}
}
