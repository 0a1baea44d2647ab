/*
 * Base for every controller. requestAd starts an AdLoader, and the loader's result comes back
 * through onAdReceived or handleError to a listener guarded by listenerLock. The exposure checks
 * are started and stopped through setViewable, and this is tied to the owning Activity's pause and
 * resume through lifecycle callbacks registered in the constructor. release undoes the
 * registration and removes the controller from ControllerStore.
 */
package pelvarix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evrerio.ads.VponAdRequest;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 所有廣告Controller的基底: 載入廣告, 曝光檢查, 生命週期
 */
public abstract class BaseAdController
{
	/**
	 * A weak reference, so getContext can return null once the context has been collected.
	 */
	public final WeakReference<Context> contextRef;

	public final String licenseKey;

	/**
	 * 顯示廣告的view
	 */
	public View containerView = null;

	/**
	 * 全螢幕顯示廣告的Activity
	 */
	public Activity activity = null;

	public AdData adData = null;

	/**
	 * Guards adListener between requestAd on the caller's thread and the callbacks from AdLoader.
	 */
	public final Object listenerLock = new Object();

	public AdLoader.Listener adListener = null;

	public AbsExposureListener exposureListener = null;

	/**
	 * Declared here but not written by the shown methods.
	 */
	public double viewablePercent = 0;

	public Rect visibleRect = null;

	/**
	 * 顯示ad view的Activity暫停/恢復時通知Controller
	 */
	public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
	{
		@Override
		public void onActivityResumed(Activity a)
		{
			// Only the Activity this controller was built with counts; other activities in the app
			// are ignored.
			if (a == getContext())
			{
				handleReturnToApplication();
				// The return is handled first; then resume restarts the exposure checks.
				resume();
			}
		}

		@Override
		public void onActivityPaused(Activity a)
		{
			if (a == getContext())
			{
				// The exposure checks stop while the app is away, whatever the subclass does.
				pause();
				handleLeftApplication();
			}
		}

		@Override
		public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

		@Override
		public void onActivityStarted(Activity a) {}

		@Override
		public void onActivityStopped(Activity a) {}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

		@Override
		public void onActivityDestroyed(Activity a) {}
	};

	public BaseAdController(Context context, String licenseKey)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.licenseKey = licenseKey;

		// Callbacks are registered only for an Activity context; release unregisters them on the
		// same condition.
		if (context instanceof Activity)
		{
			((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	public Context getContext()
	{
		return contextRef.get();
	}

	public void requestAd(AdRequestInfo request, AdLoader.Listener listener)
	{
		synchronized (listenerLock)
		{
			// A later request replaces the listener, so results of an earlier request still in
			// flight go to the new one.
			adListener = listener;
		}

		// Each call starts a separate background load on the shared pool.
		new AdLoader(this, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onAdReceived(AdData adData)
	{
		this.adData = adData;
	}

	public void handleError(VponAdRequest.VponErrorCode errorCode)
	{
		// Subclasses can override this hook; the base version only reports the error.
		reportError(errorCode);
	}

	public void reportError(VponAdRequest.VponErrorCode errorCode)
	{
		VponLog.debug("VPON-AD-LIFECYCLE", "onAdFailedToLoad(" + errorCode.getErrorDescription() + ") invoked!!");
		synchronized (listenerLock)
		{
			if (adListener != null)
			{
				adListener.onAdFailedToLoad(errorCode);
			}
		}
	}

	/**
	 * 送給廣告伺服器的廣告格式
	 */
	public abstract String getFormat();

	public String getPlacementType()
	{
		// The default placement. AbstractAdController blocks network images for any other
		// placement until the ad is shown.
		return "mraid.PLACEMENT_TYPE.INLINE";
	}

	public abstract AdViewController getAdViewController();

	public boolean isOmEnabled()
	{
		// False until an ad has been received.
		return adData != null && adData.omEnabled;
	}

	public void attachAdView(View view)
	{
		containerView = view;
	}

	public View getAdView()
	{
		return containerView;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void registerController(String key, BaseAdController controller)
	{
		ControllerStore.put(key, controller);
	}

	/**
	 * 開始/停止曝光檢查
	 */
	public void setViewable(boolean viewable)
	{
		// Without an exposure listener both directions do nothing.
		if (exposureListener != null)
		{
			if (viewable)
			{
				exposureListener.start();
			}
			else
			{
				exposureListener.stop();
			}
		}
	}

	public void pause()
	{
		setViewable(false);
	}

	public void resume()
	{
		setViewable(true);
	}

	public void handleLeftApplication()
	{
		VponLog.debug("BaseAdController", "handleLeftApplication invoked!!");
	}

	public void handleReturnToApplication()
	{
		VponLog.debug("BaseAdController", "handleReturnToApplication invoked!!");
	}

	public void close()
	{
		release();
	}

	public void release()
	{
		setViewable(false);
		// Removes every key that maps to this controller.
		ControllerStore.remove(this);

		Context context = getContext();
		if (context instanceof Activity)
		{
			((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	/**
	 * 發送已啟用的tracking url
	 */
	public void fireTracking(List<TrackingInfo> trackings)
	{
		for (TrackingInfo tracking : trackings)
		{
			// Disabled trackings are skipped; each enabled URL is requested separately with the
			// same HTTP options as ad loads.
			if (tracking.isEnabled())
			{
				new ImageLoadTask(getContext(), null, AdLoader.HTTP_OPTIONS).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tracking.getUrl());
			}
		}
	}
}
