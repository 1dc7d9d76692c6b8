// Stand-in for xUtils 2's HttpUtils: real HTTP over HttpURLConnection on a worker pool, results delivered on the main thread, successful GETs kept in one static cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
	/** Worker pool shared by HttpUtils and BitmapUtils. */
	static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "xutils-worker");
				t.setDaemon(true);
				return t;
			});
	/** GET url -> {response text, expiry time in ms}. */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
	/**
	 * Zero leaves GET responses uncached until an expiry is configured, whereas xUtils caches them
	 * for 60 seconds by default.
	 */
	private static long defaultExpiry = 0;

	private final int timeout;
	private long currentExpiry = defaultExpiry;
	private String charset = "UTF-8";

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	public static void clearCache() {
		synchronized (CACHE) {
			CACHE.clear();
		}
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
		defaultExpiry = expiry;
	}

	public void configRequestThreadPoolSize(int size) {
		synchronized (EXECUTOR) {
			if (size > EXECUTOR.getMaximumPoolSize()) {
				EXECUTOR.setMaximumPoolSize(size);
				EXECUTOR.setCorePoolSize(size);
			} else {
				EXECUTOR.setCorePoolSize(size);
				EXECUTOR.setMaximumPoolSize(size);
			}
		}
	}

	public void configResponseTextCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Both overloads return nothing, whereas xUtils's send returns an HttpHandler that can cancel
	 * the request.
	 */
	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, String url, final RequestParams params, final RequestCallBack<T> callBack) {
		final String fullUrl = params == null ? url : params.appendQuery(url);
		final long expiry = currentExpiry;
		final String textCharset = charset;
		callBack.onStart();
		EXECUTOR.execute(() -> {
			try {
				String text = method == HttpMethod.GET ? cached(fullUrl) : null;
				if (text == null) {
					text = request(method, fullUrl, params, textCharset, callBack);
					if (method == HttpMethod.GET && expiry > 0) {
						synchronized (CACHE) {
							CACHE.put(fullUrl, new Object[] { text, System.currentTimeMillis() + expiry });
						}
					}
				}
				final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
				onMain(() -> callBack.onSuccess(info));
			} catch (final HttpException e) {
				onMain(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	private static String cached(String url) {
		synchronized (CACHE) {
			Object[] hit = CACHE.get(url);
			if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
				return (String) hit[0];
			}
			CACHE.remove(url);
			return null;
		}
	}

	private String request(HttpMethod method, String url, RequestParams params, String textCharset,
			final RequestCallBack<?> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				final long sent = (params == null ? new RequestParams() : params).writeTo(conn);
				// Progress is reported once, after the whole body is written, whereas xUtils
				// reports upload progress repeatedly while sending.
				onMain(() -> callBack.onLoading(sent, sent, true));
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString(textCharset);
		} catch (IOException | RuntimeException e) {
			HttpException he = new HttpException(0, e.toString());
			he.initCause(e);
			throw he;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
