/*
 * Measurement controller that reuses the ad's own VponWebView with the default option. It loads
 * the measurement service script by appending a script element to the page already shown.
 */
package pelvarix;

import android.content.Context;

import com.evrerio.ads.BuildConfig;

/**
 * 在廣告自己的VponWebView中量測
 */
public class WebAdViewController extends AdViewController
{
	public WebAdViewController(Context context, VponWebView webView, boolean video)
	{
		super(webView, getDefaultOption(), video);
	}

	@Override
	public void loadScript()
	{
		webView.evaluateJavascript("var s = document.createElement('script'); s.src = '"
				+ BuildConfig.URL_OM_SERVICE + "'; document.head.appendChild(s);", null);
	}
}
