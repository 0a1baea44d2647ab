package pelvarix;

/**
 * HttpTask的連線設定
 */
public class HttpOptions
{
	/**
	 * Connect timeout (ms)
	 */
	public final int connectTimeout;

	/**
	 * Read timeout (ms)
	 */
	public final int readTimeout;

	/**
	 * Both values are in milliseconds and are passed to OkHttp unchanged.
	 */
	public HttpOptions(int connectTimeout, int readTimeout)
	{
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
}
