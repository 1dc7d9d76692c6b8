// Stand-in for xUtils 2's BitmapUtils: loads an image from an http(s) URL or a local file on a worker thread, keeps it in a small memory cache by URI, and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	/** Shared by all instances, as xUtils shares the cache of the default cache path. */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(40);
	/** The URI each view is waiting for (main thread only), so a recycled view keeps its latest image. */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

	private int loadingImage;
	private int failedImage;
	private int connectTimeout = 15 * 1000;
	private boolean memoryCacheEnabled = true;

	public BitmapUtils(Context context) {
	}

	/** The disk cache path and memory size are not used (only the dead BitmapHelp calls this). */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void configDefaultConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	public void clearCache() {
		// Only memory is cleared, as this stub keeps no disk cache; xUtils's clearCache empties
		// its disk cache too.
		MEMORY.evictAll();
	}

	public void display(final View view, final String uri) {
		Bitmap hit = uri == null || !memoryCacheEnabled ? null : MEMORY.get(uri);
		if (uri == null || uri.isEmpty() || hit != null) {
			PENDING.remove(view);
			show(view, hit, failedImage);
			return;
		}
		PENDING.put(view, uri);
		show(view, null, loadingImage);
		final int timeout = connectTimeout;
		final int failed = failedImage;
		final boolean cache = memoryCacheEnabled;
		HttpUtils.EXECUTOR.execute(() -> {
			final Bitmap bitmap = load(uri, timeout);
			HttpUtils.onMain(() -> {
				if (bitmap != null && cache) {
					MEMORY.put(uri, bitmap);
				}
				if (uri.equals(PENDING.get(view))) {
					PENDING.remove(view);
					show(view, bitmap, failed);
				}
			});
		});
	}

	private static Bitmap load(String uri, int timeout) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			try {
				// Decoded at full size, whereas xUtils scales images down to a maximum size.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void show(View view, Bitmap bitmap, int resId) {
		if (bitmap != null) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}
		} else if (resId != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(resId);
			} else {
				view.setBackgroundResource(resId);
			}
		}
	}
}
