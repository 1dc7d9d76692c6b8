/*
 * Bitmap disk cache over the library's DiskLruCache. openCache builds one or returns null on
 * failure. put compresses a bitmap to PNG under the url's MD5, get decodes it back, and clear
 * wipes the store and reopens it in place.
 */
package com.ixviren.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixviren.util.MD5Tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片的磁盘缓存，存取 Bitmap；以 url 的 MD5 为 key，存放在 com.jakewharton.disklrucache.DiskLruCache 里
 */
public class DiskLruCache {

	private static final String TAG = "DiskLruCache";
	private final File directory;
	private final long maxSize;
	private com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(File directory, long maxSize) throws IOException {
		this.directory = directory;
		this.maxSize = maxSize;
		// App version 1 and one value per entry, so each key maps to a single stream at index 0.
		cache = com.jakewharton.disklrucache.DiskLruCache.open(directory, 1, 1, maxSize);
	}

	/**
	 * 打开（没有时创建）目录下的磁盘缓存，最多 maxSize 字节；打不开时返回 null
	 */
	public static DiskLruCache openCache(Context context, File directory, long maxSize) {
		try {
			return new DiskLruCache(directory, maxSize);
		} catch (IOException e) {
			Log.e(TAG, "打开磁盘缓存失败", e);
			return null;
		}
	}

	public void putDiskLruCache(String url, Bitmap bitmap) {
		try {
			// The MD5 is a fixed 32-character lowercase hex key, whatever the url's length or
			// characters.
			com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(MD5Tools.MD5(url));
			if (editor == null) {
				// 同一个 key 正在被写入
				return;
			}
			OutputStream out = editor.newOutputStream(0);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Only a fully written image is committed; a failed compress aborts so no partial
			// entry is kept.
			if (ok) {
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(TAG, "写入磁盘缓存失败", e);
		}
	}

	/**
	 * 没有缓存时返回 null
	 */
	public Bitmap getDiskLruCache(String url) {
		try {
			com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(MD5Tools.MD5(url));
			if (snapshot == null) {
				return null;
			}
			// The snapshot is closed only after decoding, since the stream belongs to it.
			Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			snapshot.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(TAG, "读取磁盘缓存失败", e);
			return null;
		}
	}

	/**
	 * 删除全部缓存的图片，然后重新打开一个空的缓存
	 */
	public void clearDiskLruCache() {
		try {
			// delete closes the cache and removes its files, so the reopen is needed before any
			// further get or put.
			cache.delete();
			cache = com.jakewharton.disklrucache.DiskLruCache.open(directory, 1, 1, maxSize);
		} catch (IOException e) {
			Log.e(TAG, "清除磁盘缓存失败", e);
		}
	}
}
