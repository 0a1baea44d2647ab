/*
 * WebView for ad pages that runs JavaScript and sends every navigation through handleUrl instead
 * of loading it. Urls outside the mraid scheme go to controller.openUrl. mraid commands close the
 * ad, open a url, or change the close button or orientation parameters. Only the parameter changes
 * end with notifyDataChanged.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 顯示廣告頁面的WebView; 把連結點擊與頁面的MRAID要求(mraid://指令)交給Controller
 */
@SuppressLint("SetJavaScriptEnabled")
public class VponWebView extends WebView
{
	public final VponAdController controller;

	public VponWebView(Context context, VponAdController controller)
	{
		super(context);
		this.controller = controller;

		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				handleUrl(url);
				// Returning true stops the WebView from loading the url itself.
				return true;
			}
		});
	}

	/**
	 * 是否停止載入網路圖片
	 */
	public void setBlockLoadImage(boolean block)
	{
		getSettings().setBlockNetworkImage(block);
	}

	/**
	 * mraid://close, mraid://open?url=, mraid://useCustomClose?useCustomClose=,
	 * mraid://setOrientationProperties?forceOrientation=; 其他url為點擊的連結
	 */
	public void handleUrl(String url)
	{
		VponLog.debug("VponWebView", "handleUrl(" + url + ") invoked!!");
		Uri uri = Uri.parse(url);
		if (!"mraid".equals(uri.getScheme()))
		{
			controller.openUrl(url);
			return;
		}

		AdDisplayParams params = controller.getAdParams();
		// String.valueOf turns a missing host into "null", so it falls to the default branch
		// rather than throwing in the switch.
		switch (String.valueOf(uri.getHost()))
		{
			case "close":
				controller.close();
				return;

			case "open":
				controller.openUrl(uri.getQueryParameter("url"));
				return;

			case "useCustomClose":
				// parseBoolean is true only for "true", ignoring case, so a missing or other value
				// keeps the close button shown.
				params.closeButtonHidden = Boolean.parseBoolean(uri.getQueryParameter("useCustomClose"));
				break;

			case "setOrientationProperties":
				// Only exactly "landscape" gives CLOSE_TO_LANDSCAPE. Any other value, or a missing
				// one, gives NONE.
				params.orientation = "landscape".equals(uri.getQueryParameter("forceOrientation"))
						? VponAdController.Orientation.CLOSE_TO_LANDSCAPE : VponAdController.Orientation.NONE;
				break;

			default:
				VponLog.warn("VponWebView", "unknown mraid command : " + url);
				return;
		}

		controller.notifyDataChanged();
	}
}
