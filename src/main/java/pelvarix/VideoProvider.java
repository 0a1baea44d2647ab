/*
 * Process-wide singleton that keeps the application context and returns that context's current
 * resource Configuration, including orientation. The first caller's context fixes the instance,
 * and later arguments are ignored.
 */
package pelvarix;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 提供影音版面所需的設定
 */
public final class VideoProvider
{
	public static VideoProvider instance = null;

	public final Context context;

	public VideoProvider(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public static synchronized VideoProvider getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new VideoProvider(context);
		}

		return instance;
	}

	/**
	 * 目前的設定(含螢幕方向)
	 */
	public Configuration getVideoConfig()
	{
		return context.getResources().getConfiguration();
	}
}
