/*
 * Parses a video ad from JSON. After AdData reads its own fields, the required video object and
 * its url become the VideoSource. Each key of the optional events object then maps to the tracking
 * list parsed from that key's array.
 */
package pelvarix;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 影音廣告: 影片來源與各播放事件的tracking
 */
public class VideoAdData extends AdData
{
	public final VideoSource videoSource;

	/**
	 * 播放事件名稱(如play, pause, complete) -> tracking
	 */
	public final Map<String, List<TrackingInfo>> eventTrackings = new HashMap<String, List<TrackingInfo>>();

	public VideoAdData(JSONObject json) throws JSONException
	{
		super(json);

		JSONObject video = json.getJSONObject("video");
		videoSource = new VideoSource(video.getString("url"));

		JSONObject events = video.optJSONObject("events");
		// A missing events object leaves eventTrackings empty. A key whose value isn't an array
		// makes getJSONArray throw JSONException out of the constructor.
		for (Iterator<String> names = (events != null) ? events.keys() : null; names != null && names.hasNext(); )
		{
			String name = names.next();
			eventTrackings.put(name, parseTrackings(events.getJSONArray(name)));
		}
	}

	@Override
	public boolean isVideo()
	{
		return true;
	}

	public VideoSource getVideoSource()
	{
		return videoSource;
	}

	public static class VideoSource
	{
		public final String url;

		public VideoSource(String url)
		{
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}
	}
}
