/*
 * Names the bitmap cache folder under external cache, or under internal cache when that is null;
 * the folder is not created here.
 */
package com.ixviren.util.cache;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheUtils {

	/**
	 * 图片磁盘缓存的目录：外部存储的应用缓存目录下的 bitmap，没有外部存储时用内部缓存目录
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return new File(dir != null ? dir : context.getCacheDir(), "bitmap");
	}
}
