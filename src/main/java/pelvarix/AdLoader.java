/*
 * Builds the ad request URL in the background from the controller and the request's targeting,
 * fetches it through HttpTask, and on the main thread turns the response into AdData. Results go
 * to the controller: any failure becomes one error code passed to handleError; success calls
 * onAdReceived and then the listener's onAdLoaded.
 */
package pelvarix;

import android.location.Location;
import android.net.Uri;
import android.provider.Settings;

import com.evrerio.ads.VponAdRequest;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * 在背景向廣告伺服器要求一則廣告, 並在main thread把結果交給Controller
 */
public final class AdLoader extends HttpTask
{
	/**
	 * 呼叫者的廣告狀態Listener
	 */
	public interface Listener
	{
		void onAdLoaded();

		void onAdFailedToLoad(VponAdRequest.VponErrorCode errorCode);

		void onAdOpened();

		void onAdClosed();
	}

	/**
	 * 廣告伺服器位址, 由app或測試設定
	 */
	public static String serverUrl = "https://m.adsdk.example/sdk/ad";

	/**
	 * Shared with the tracking requests sent by BaseAdController.fireTracking.
	 */
	public static final HttpOptions HTTP_OPTIONS = new HttpOptions(10000, 10000);

	public final BaseAdController controller;

	public final AdRequestInfo request;

	public AdLoader(BaseAdController controller, AdRequestInfo request)
	{
		super(controller.getContext(), HTTP_OPTIONS);

		this.controller = controller;
		this.request = request;
	}

	/**
	 * 組出廣告請求: license key, 格式, placement type與request的targeting
	 */
	@Override
	public Boolean doInBackground(Object... params)
	{
		AdRequestParams targeting = request.request.params;
		// appendQueryParameter URL-encodes each value, so keywords and content URLs can hold
		// reserved characters.
		Uri.Builder uri = Uri.parse(serverUrl).buildUpon()
				.appendQueryParameter("key", controller.licenseKey)
				.appendQueryParameter("format", controller.getFormat())
				.appendQueryParameter("placement", controller.getPlacementType());

		if (!targeting.keywords.isEmpty())
		{
			// A set of {"coffee"} sends keywords=coffee. With several keywords the HashSet decides
			// their order.
			uri.appendQueryParameter("keywords", String.join(",", targeting.keywords));
		}
		if (targeting.gender != null)
		{
			uri.appendQueryParameter("gender", String.valueOf(targeting.gender.getValue()));
		}
		if (targeting.birthday != null)
		{
			// Locale.US keeps the digits ASCII whatever the device locale.
			uri.appendQueryParameter("birthday", new SimpleDateFormat("yyyyMMdd", Locale.US).format(targeting.birthday));
		}
		Location location = targeting.location;
		if (location != null)
		{
			uri.appendQueryParameter("lat", String.valueOf(location.getLatitude()));
			uri.appendQueryParameter("lon", String.valueOf(location.getLongitude()));
		}
		// -1 means unset, so the parameter is left out; any other value is sent as it is.
		if (targeting.tagForChildDirectedTreatment != -1)
		{
			uri.appendQueryParameter("child_directed", String.valueOf(targeting.tagForChildDirectedTreatment));
		}
		if (targeting.tagForUnderAgeOfConsent != -1)
		{
			uri.appendQueryParameter("under_age", String.valueOf(targeting.tagForUnderAgeOfConsent));
		}
		if (targeting.maxAdContentRating != null)
		{
			uri.appendQueryParameter("max_rating", targeting.maxAdContentRating);
		}
		if (targeting.contentUrl != null)
		{
			uri.appendQueryParameter("content_url", targeting.contentUrl);
		}
		for (Map.Entry<String, Object> entry : targeting.contentData.entrySet())
		{
			// Each entry gets a "cd_" prefix: ("genre", "news") becomes cd_genre=news. A null
			// value is sent as the text "null".
			uri.appendQueryParameter("cd_" + entry.getKey(), String.valueOf(entry.getValue()));
		}

		// The device's ANDROID_ID is checked against the test devices listed in the request.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (request.request.isTestDevice(deviceId))
		{
			uri.appendQueryParameter("test", "1");
		}

		return super.doInBackground(uri.build().toString());
	}

	@Override
	public void onPostExecute(Boolean result)
	{
		// The fetch failed, so no body is parsed.
		if (!result)
		{
			controller.handleError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
			return;
		}

		// An empty body means the server has no ad.
		if (data.length == 0)
		{
			controller.handleError(VponAdRequest.VponErrorCode.NO_FILL);
			return;
		}

		AdData adData;
		try
		{
			// A body that is not valid JSON, or a tracking item without "url", ends up as
			// INTERNAL_ERROR.
			adData = AdData.parse(new String(data, StandardCharsets.UTF_8));
		}
		catch (JSONException e)
		{
			VponLog.error("AdLoader", "bad ad response : " + e);
			controller.handleError(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
			return;
		}

		// A video controller can show only a video ad, and the others only a web ad.
		if ((controller instanceof VideoAdController) != adData.isVideo())
		{
			controller.handleError(VponAdRequest.VponErrorCode.NO_FILL);
			return;
		}

		// The controller gets the ad before the listener hears of it, so a listener that shows the
		// ad in onAdLoaded, as HostActivity does, finds it ready.
		controller.onAdReceived(adData);

		VponLog.debug("VPON-AD-LIFECYCLE", "onAdLoaded invoked!!");
		// Holds the same lock as requestAd, so a listener swap cannot happen while it is being
		// called.
		synchronized (controller.listenerLock)
		{
			if (controller.adListener != null)
			{
				controller.adListener.onAdLoaded();
			}
		}
	}
}
