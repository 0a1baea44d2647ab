/*
 * Process-wide singleton that keeps the application context, so it never holds an Activity, and
 * reads display metrics from its resources. The first caller's context fixes the instance, and
 * later getInstance arguments are ignored.
 */
package pelvarix;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 裝置資訊
 */
public final class DeviceInfo
{
	public static DeviceInfo instance = null;

	public final Context context;

	public DeviceInfo(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfo getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DeviceInfo(context);
		}

		return instance;
	}

	public DisplayMetrics getDisplayMetrics()
	{
		return context.getResources().getDisplayMetrics();
	}
}
