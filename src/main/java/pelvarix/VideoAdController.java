/*
 * Abstract base for video ad controllers. Subclasses supply opening and closing full screen, close
 * requests and panel layout. This class routes a back press to closeFullScreen, and close to
 * requestClose followed by release.
 */
package pelvarix;

import android.content.Context;
import android.content.res.Configuration;

import com.evrerio.view.VponVideoView;

/**
 * 影音廣告Controller: 全螢幕開啟與關閉
 */
public abstract class VideoAdController extends BaseAdController
{
	public VideoAdController(Context context, String licenseKey)
	{
		super(context, licenseKey);
	}

	/**
	 * 依目前設定的方向調整全螢幕影音版面
	 */
	public void bindVideoView(VponVideoView view, Configuration config)
	{
		// Only the orientation field of the configuration is passed on.
		adjustFullScreenVideoPanel(view, config.orientation);
	}

	public void handleBackPressed()
	{
		closeFullScreen();
	}

	public abstract void openFullScreen();

	public abstract void closeFullScreen();

	public abstract void requestClose();

	public abstract void adjustFullScreenVideoPanel(VponVideoView view, int orientation);

	@Override
	public void close()
	{
		requestClose();
		release();
	}
}
