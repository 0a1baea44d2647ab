/*
 * Downloads one image resource over HTTP and reports the outcome to an optional callback.
 * openStream takes the URL from the first task parameter and returns the response body's byte
 * stream. onPostExecute chooses a callback method using the result together with the url and
 * source fields that setUrl and setSource assign.
 */
package pelvarix;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import okhttp3.ResponseBody;

/**
 * 影像讀取 Task
 */
public class ImageLoadTask extends HttpTask
{
	/**
	 * Callback
	 */
	public interface Callback
	{
		/**
		 * 影像讀取完成
		 */
		void onLoaded(String url, Source source);

		/**
		 * 影像讀取錯誤
		 */
		void onDownloadFailed();

		/**
		 * 影像資料有缺少
		 */
		void onSourceMissing();
	}

	/**
	 * 檔案來源
	 */
	public enum Source
	{
		/**
		 * Online
		 */
		ONLINE,

		/**
		 * Local
		 */
		LOCAL;
	}

	// Fields

	/**
	 * Resource Url
	 */
	public String url;

	/**
	 * Resource Source
	 */
	public Source source;

	public final Callback callback;

	// Methods

	/**
	 * Constructor
	 */
	public ImageLoadTask(Context context, Callback callback, HttpOptions httpOptions)
	{
		super(context, httpOptions);

		this.callback = callback;
	}

	/**
	 * The resource url setter
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * The resource source setter
	 */
	public void setSource(Source source)
	{
		this.source = source;
	}

	@Override
	public void onPostExecute(Boolean result)
	{
		if (result)
		{
			if (callback != null)
			{
				// A successful download still reports onSourceMissing when the url or source field
				// was never set. For example, a task that succeeds without setSource gets
				// onSourceMissing, not onLoaded.
				if (source == null || url == null)
				{
					callback.onSourceMissing();
				}
				else
				{
					callback.onLoaded(url, source);
				}
			}
		}
		else
		{
			if (callback != null)
			{
				callback.onDownloadFailed();
			}
		}
	}

	@Override
	public InputStream openStream(Object... params) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException
	{
		// The first parameter must be the URL string, and that value is separate from the url
		// field reported in onLoaded.
		String url = (String) params[0];
		ResponseBody responseBody = this.getResponseBody(url);
		if (responseBody != null)
		{
			return responseBody.byteStream();
		}
		else
		{
			// A null body is turned into an IOException so that the task counts as failed.
			throw new IOException("Obtained null response from image url: " + url);
		}
	}
}
