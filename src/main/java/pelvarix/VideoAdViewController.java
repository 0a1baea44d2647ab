/*
 * Measurement controller for video ads that owns a new WebView with JavaScript enabled. It loads
 * the measurement service script into an otherwise empty page and forwards each media event as an
 * omSession.mediaEvent call.
 */
package pelvarix;

import android.content.Context;
import android.webkit.WebView;

import com.evrerio.ads.BuildConfig;

/**
 * 影音廣告的量測, 在自己的WebView中執行量測script, 並接收播放事件
 */
public class VideoAdViewController extends AdViewController implements AdViewController.MediaEvents
{
	public VideoAdViewController(Context context, String option, boolean video)
	{
		super(new WebView(context), option, video);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void loadScript()
	{
		webView.loadDataWithBaseURL(null, "<html><head><script src=\"" + BuildConfig.URL_OM_SERVICE
				+ "\"></script></head></html>", "text/html", "UTF-8", null);
	}

	@Override
	public void fireMediaEvent(String event)
	{
		// The event name is placed in a single-quoted JS string, so play becomes
		// omSession.mediaEvent('play').
		send("omSession.mediaEvent('" + event + "')");
	}
}
