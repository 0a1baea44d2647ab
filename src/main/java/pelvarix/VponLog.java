/*
 * Static wrappers over android.util.Log at four levels. Each prefixes the tag with
 * BuildConfig.PRE_FIX, so the logcat tag for HttpTask is PRE_FIX followed by HttpTask.
 */
package pelvarix;

import android.util.Log;

import com.evrerio.ads.BuildConfig;

/**
 * Log輸出, tag前加上BuildConfig.PRE_FIX
 */
public final class VponLog
{
	public static void verbose(String tag, String message)
	{
		Log.v(BuildConfig.PRE_FIX + tag, message);
	}

	public static void debug(String tag, String message)
	{
		Log.d(BuildConfig.PRE_FIX + tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(BuildConfig.PRE_FIX + tag, message);
	}

	public static void error(String tag, String message)
	{
		Log.e(BuildConfig.PRE_FIX + tag, message);
	}
}
