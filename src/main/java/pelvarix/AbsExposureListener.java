/*
 * Samples what fraction of a view is on screen at a fixed interval on the main looper, and reports
 * every sample to onExposureChanged. onExposed fires once, after enough consecutive samples at or
 * above the threshold. start schedules the first sample, and each run reschedules itself until
 * stop removes it.
 */
package pelvarix;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrerio.ads.BuildConfig;

/**
 * 每INTERVAL_VISIBILITY_CHECK ms量測一次view的可見比例;
 * 連續MINIMUM_EXPOSURE_CHECK_COUNTS次達MINIMUM_EXPOSURE_PERCENT以上時呼叫一次onExposed
 */
public abstract class AbsExposureListener implements Runnable
{
	public final View view;

	/**
	 * Bound to the main looper, so the view is measured on the UI thread even if start is called
	 * elsewhere.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public double exposurePercent = 0;

	public Rect lastRect = null;

	public int exposedCount = 0;

	public boolean exposed = false;

	public AbsExposureListener(View view)
	{
		this.view = view;
	}

	public abstract void onExposureChanged(double percent, Rect rect);

	public abstract void onExposed();

	public void start()
	{
		// Removing first keeps repeated start calls from stacking several sampling loops.
		handler.removeCallbacks(this);
		handler.postDelayed(this, BuildConfig.INTERVAL_VISIBILITY_CHECK);
	}

	public void stop()
	{
		handler.removeCallbacks(this);
	}

	@Override
	public void run()
	{
		Rect rect = new Rect();
		// A hidden, zero-sized or fully clipped view counts as 0% with no rectangle, which also
		// avoids dividing by zero.
		if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(rect))
		{
			// Visible area over full area: a 320×50 view showing 320×25 gives 50.0.
			exposurePercent = 100.0 * rect.width() * rect.height() / ((double) view.getWidth() * view.getHeight());
			lastRect = rect;
		}
		else
		{
			exposurePercent = 0;
			lastRect = null;
		}

		onExposureChanged(exposurePercent, lastRect);

		if (!exposed)
		{
			// Any sample below the threshold resets the count, so only consecutive samples add up.
			exposedCount = (exposurePercent >= BuildConfig.MINIMUM_EXPOSURE_PERCENT) ? exposedCount + 1 : 0;
			if (exposedCount >= BuildConfig.MINIMUM_EXPOSURE_CHECK_COUNTS)
			{
				// Latched so onExposed fires at most once per instance; stop and start do not
				// reset it.
				exposed = true;
				onExposed();
			}
		}

		// Keeps sampling after exposure, so onExposureChanged goes on receiving updates until
		// stop.
		handler.postDelayed(this, BuildConfig.INTERVAL_VISIBILITY_CHECK);
	}

	public double getExposurePercent()
	{
		return exposurePercent;
	}

	public Rect getLastRect()
	{
		return lastRect;
	}
}
