/*
 * Holds the close-button, orientation and pending-url settings for one ad, filled from AdData and
 * later changed by the ad page.
 */
package pelvarix;

/**
 * 廣告顯示參數, 由廣告資料帶入, 之後由廣告頁面(MRAID)變更
 */
public final class AdDisplayParams
{
	public boolean closeButtonHidden = false;

	/**
	 * NONE unless the ad data asks for landscape.
	 */
	public VponAdController.Orientation orientation = VponAdController.Orientation.NONE;

	/**
	 * Activity暫停時要求開啟的url, 待resume時執行
	 */
	public String pendingAction = null;

	public boolean isCloseButtonHidden()
	{
		return closeButtonHidden;
	}

	public VponAdController.Orientation getOrientation()
	{
		return orientation;
	}

	public String getPendingAction()
	{
		return pendingAction;
	}
}
