/*
 * Base controller for ads shown in an ad view. It holds the display parameters a page can change,
 * tells a DataListener when they change, and opens clicked urls outside the app. While paused,
 * openUrl only stores the url in adParams.pendingAction, each new url replacing the previous one.
 * runPendingAction clears that field and then opens the url.
 */
package pelvarix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 以ad view顯示廣告的Controller: 顯示參數, 資料變更通知, 返回鍵
 */
public abstract class VponAdController extends BaseAdController
{
	/**
	 * 廣告要求的螢幕方向
	 */
	public enum Orientation
	{
		NONE,
		CLOSE_TO_LANDSCAPE
	}

	/**
	 * 顯示參數變更時的Listener
	 */
	public interface DataListener
	{
		void onDataChanged(AdDisplayParams params);
	}

	public AdDisplayParams adParams = new AdDisplayParams();

	public DataListener dataListener = null;

	/**
	 * 顯示廣告的Activity是否暫停中
	 */
	public boolean paused = false;

	public VponAdController(Context context, String licenseKey)
	{
		super(context, licenseKey);
	}

	public AdDisplayParams getAdParams()
	{
		return adParams;
	}

	public void setDataListener(DataListener dataListener)
	{
		this.dataListener = dataListener;
	}

	/**
	 * 廣告自備關閉按鈕時, 返回鍵不關閉廣告
	 */
	public boolean isBackEnabled()
	{
		return !adParams.isCloseButtonHidden();
	}

	@Override
	public void pause()
	{
		super.pause();
		paused = true;
	}

	@Override
	public void resume()
	{
		super.resume();
		paused = false;
	}

	/**
	 * 執行Activity暫停時被延後的開啟動作
	 */
	public void runPendingAction()
	{
		String url = adParams.pendingAction;
		// Clearing the field first means a later call does not reopen the same url. If the
		// controller is still paused, openUrl stores the url again.
		adParams.pendingAction = null;
		openUrl(url);
	}

	/**
	 * 在app外開啟url並發送click tracking; Activity暫停中則延後到resume
	 */
	public void openUrl(String url)
	{
		if (paused)
		{
			adParams.pendingAction = url;
			return;
		}

		try
		{
			// FLAG_ACTIVITY_NEW_TASK lets the view intent start from a context that is not an
			// Activity.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (ActivityNotFoundException e)
		{
			VponLog.error("VponAdController", "no app opens " + url);
		}

		// Click trackings fire even when no app could open the url, but not while the url is only
		// deferred.
		fireTracking(adData.clickTrackings);
	}

	/**
	 * 廣告頁面變更了顯示參數
	 */
	public void notifyDataChanged()
	{
		if (dataListener != null)
		{
			dataListener.onDataChanged(adParams);
		}
	}
}
