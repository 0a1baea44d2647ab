/*
 * Runs a measurement session by sending JavaScript calls to a WebView. Subclasses supply how the
 * script is loaded. Calls must go initSession, registerAdView, startSession, fireImpression, then
 * finishSession: send drops everything while the session is inactive.
 */
package pelvarix;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.evrerio.ads.BuildConfig;

/**
 * 廣告量測(OM) session: 事件以JavaScript呼叫送給URL_OM_SERVICE的量測script
 */
public abstract class AdViewController
{
	/**
	 * 影音播放事件
	 */
	public interface MediaEvents
	{
		void fireMediaEvent(String event);
	}

	/**
	 * Every script is evaluated in this view on the main thread.
	 */
	public final WebView webView;

	/**
	 * partner name與版本
	 */
	public final String option;

	/**
	 * Passed to omSession.init to mark the session as video.
	 */
	public final boolean video;

	/**
	 * initSession後, finishSession前為true
	 */
	public boolean active = false;

	/**
	 * Never reset, so an instance reports one impression at most, even across sessions.
	 */
	public boolean impressed = false;

	public AdViewController(WebView webView, String option, boolean video)
	{
		this.webView = webView;
		this.option = option;
		this.video = video;
	}

	public static String getDefaultOption()
	{
		return BuildConfig.NAME_PARTNER + "/" + BuildConfig.VERSION_NAME;
	}

	/**
	 * InRead controller全螢幕時註冊用的key
	 */
	public static String getControllerKey()
	{
		return "k3y_vp0n_inread_full_screen";
	}

	/**
	 * 量測script的載入方式
	 */
	public abstract void loadScript();

	public void initSession()
	{
		// The order matters: active must be true before send, or the init call would be dropped.
		loadScript();
		active = true;
		send("omSession.init('" + option + "', " + video + ")");
	}

	public void registerAdView(View view)
	{
		// Sends the size in pixels at call time; a view that has not been laid out yet reports
		// 0×0.
		send("omSession.registerAdView(" + view.getWidth() + ", " + view.getHeight() + ")");
	}

	public void startSession()
	{
		send("omSession.start()");
	}

	public void fireImpression()
	{
		if (active && !impressed)
		{
			impressed = true;
			send("omSession.impression()");
		}
	}

	public void finishSession()
	{
		// Sent before active is cleared, so the finish call still goes out; later sends are
		// dropped.
		send("omSession.finish()");
		active = false;
	}

	/**
	 * 在main thread執行; session開始前與結束後不送出
	 */
	public void send(final String script)
	{
		// active is checked when send is called, not when the posted script runs.
		if (active)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					// evaluateJavascript must run on the UI thread, so the call is posted to the
					// main looper.
					webView.evaluateJavascript(script, null);
				}
			});
		}
	}
}
