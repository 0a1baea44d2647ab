/*
 * Turns one JSON ad response into the fields the controllers use: markup, the measurement flag,
 * display parameters and two tracking lists. parse picks VideoAdData when the response has a
 * "video" key. Every instance gets a random UUID as its key.
 */
package pelvarix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 廣告伺服器回傳的一則廣告
 */
public class AdData
{
	/**
	 * 這則廣告在ControllerStore中的key
	 */
	public final String controllerKey = UUID.randomUUID().toString();

	/**
	 * Defaults to an empty string when the response has no "html".
	 */
	public String html;

	public boolean omEnabled;

	public final AdDisplayParams displayParams = new AdDisplayParams();

	public List<TrackingInfo> impressionTrackings;

	public List<TrackingInfo> clickTrackings;

	public AdData(JSONObject json) throws JSONException
	{
		html = json.optString("html", "");
		omEnabled = json.optBoolean("om", false);
		displayParams.closeButtonHidden = json.optBoolean("close_button_hidden", false);
		// Only "landscape" changes orientation; any other value or a missing key leaves the NONE
		// default from AdDisplayParams.
		if ("landscape".equals(json.optString("orientation")))
		{
			displayParams.orientation = VponAdController.Orientation.CLOSE_TO_LANDSCAPE;
		}
		impressionTrackings = parseTrackings(json.optJSONArray("impression"));
		clickTrackings = parseTrackings(json.optJSONArray("click"));
	}

	/**
	 * 解析伺服器的回應; 含video的是影音廣告
	 */
	public static AdData parse(String body) throws JSONException
	{
		JSONObject json = new JSONObject(body);
		// Presence alone decides the type, whatever the "video" value is.
		return json.has("video") ? new VideoAdData(json) : new AdData(json);
	}

	public static List<TrackingInfo> parseTrackings(JSONArray array) throws JSONException
	{
		List<TrackingInfo> trackings = new ArrayList<TrackingInfo>();
		// A missing array gives an empty list. An item without "url" throws JSONException, and
		// "enabled" defaults to true.
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject item = array.getJSONObject(i);
			trackings.add(new TrackingInfo(item.getString("url"), item.optBoolean("enabled", true)));
		}

		return trackings;
	}

	public boolean isVideo()
	{
		// VideoAdData overrides this; AdLoader compares it with the controller's type.
		return false;
	}

	public String getControllerKey()
	{
		return controllerKey;
	}
}
