/*
 * Runs an HTTP GET on an AsyncTask background thread and keeps the whole response body in memory
 * for the caller. doInBackground asks openStream for a stream, copies it into data in 8 KB chunks
 * and returns true. By default openStream does a GET of params[0] through getResponseBody. Any
 * exception is logged and yields false, with data left null. Subclasses can override openStream to
 * read from another source.
 */
package pelvarix;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 在背景執行緒讀取openStream的資料, 讀完後保留bytes給呼叫者
 */
public abstract class HttpTask extends AsyncTask<Object, Void, Boolean>
{
	public final Context context;

	public final HttpOptions httpOptions;

	/**
	 * 讀取到的資料, 失敗時為null
	 */
	public byte[] data = null;

	public HttpTask(Context context, HttpOptions httpOptions)
	{
		this.context = context;
		this.httpOptions = httpOptions;
	}

	@Override
	public Boolean doInBackground(Object... params)
	{
		// The try-with-resources closes the stream on both the success and the failure path.
		try (InputStream in = openStream(params))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 only at end of stream, so the copy stops at the end of the body
			// whatever its size.
			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
			return true;
		}
		catch (Exception e)
		{
			VponLog.warn("HttpTask", "request failed : " + e);
			return false;
		}
	}

	/**
	 * 預設以GET讀取params[0]的url
	 */
	public InputStream openStream(Object... params) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException
	{
		return getResponseBody((String) params[0]).byteStream();
	}

	/**
	 * GET url, 非2xx的回應視為IOException
	 */
	public ResponseBody getResponseBody(String url) throws IOException
	{
		// A new client is built on each call and given the connect and read timeouts from
		// httpOptions, both in milliseconds.
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(httpOptions.connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(httpOptions.readTimeout, TimeUnit.MILLISECONDS)
				.build();
		Response response = client.newCall(new Request.Builder().url(url).build()).execute();
		// A non-2xx status closes the response before throwing, so no body is handed to the
		// caller, and doInBackground reports false.
		if (!response.isSuccessful())
		{
			response.close();
			throw new IOException("HTTP " + response.code() + " from " + url);
		}

		return response.body();
	}
}
