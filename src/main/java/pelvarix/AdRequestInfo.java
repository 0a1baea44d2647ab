/*
 * Wraps the app's VponAdRequest in the form that controllers and AdLoader read.
 */
package pelvarix;

import com.evrerio.ads.VponAdRequest;

/**
 * Controller送出廣告請求時所用的資訊
 */
public final class AdRequestInfo
{
	public final VponAdRequest request;

	public AdRequestInfo(VponAdRequest request)
	{
		this.request = request;
	}

	/**
	 * 是否自動更新廣告
	 */
	public boolean isRefreshEnabled()
	{
		// Reads the auto-refresh flag set on the app's request.
		return request.isAutoRefresh();
	}
}
