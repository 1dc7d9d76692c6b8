/*
 * Caches bitmaps by url in three tiers: an in-memory LRU limited by bytes, a soft-reference map
 * that receives bitmaps the LRU evicts, and a disk cache. The shared instance is built on the
 * first getInstance call, which also opens the disk cache. Puts go to memory and disk, and gets
 * fall back tier by tier.
 */
package com.ixviren.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.io.File;

/**
 * Lru缓存（单例），内存缓存 + 软引用 + 磁盘缓存。
 */
public class ImageLruCache
{
	// 内存缓存，得到运行程序的最大内存除以4
	public static final int MAXSIZE = (int) Runtime.getRuntime().maxMemory()/4;
	// 磁盘缓存
	private static DiskLruCache mDiskLruCache;
	// 最大缓存
	public static final long MAXBYTESIZE = 1024*1024*5;
	// 单例
	private static ImageLruCache mImageLruCache = null;

	// LruCache
	private LruCache< String, Bitmap> mLruCache = null;

	// 单例形式
	private ImageLruCache(Context mContext)
	{
		mLruCache = new LruCache<String, Bitmap>(MAXSIZE)
		{

			// 按图片占用的字节数计算缓存大小
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Counts each bitmap's bytes, so the MAXSIZE limit is in bytes; a bitmap of 100
				// rows at 400 bytes per row costs 40,000.
				return value.getHeight() * value.getRowBytes();
			}

			// 当缓存满了，移除的时候使用软引用，可能后期用得着
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
				super.entryRemoved(evicted, key, oldValue, newValue);
				// Only entries pushed out for space or by evictAll move to the soft map; a value
				// replaced by put under the same key does not.
				if (evicted)
				{
					// 将移除的值转到软引用
					ImageSoftReference.putSoftReference( key, oldValue);
				}
			}
		};

		// 初始化磁盘缓存
		File diskCachePath = CacheUtils.getExternalCacheDir(mContext);

 		mDiskLruCache = DiskLruCache.openCache( mContext, diskCachePath, MAXSIZE);
		Log.i("TAG", "磁盘缓存创建成功，路径为：" + diskCachePath.getPath());
	}

	// 获取单例
	public static ImageLruCache getInstance(Context mContext)
	{
		if (mImageLruCache == null)
		{
			mImageLruCache = new ImageLruCache(mContext);
		}
		return mImageLruCache;

	}

	/**
	 * 添加缓存
	 */
	public void putLruCache(String url, Bitmap bitmap)
	{
		mLruCache.put(url, bitmap);
		mDiskLruCache.putDiskLruCache( url, bitmap);
	}

	/**
	 * 得到缓存
	 */
	public Bitmap getLruCache(String url)
	{
		Bitmap mBitmap = mLruCache.get( url);
		if (mBitmap == null)
		{
			// A hit from the soft map or from disk is returned without being put back into the
			// memory cache.
			mBitmap = ImageSoftReference.getSoftReference(url);
			if (mBitmap == null)
				mBitmap = mDiskLruCache.getDiskLruCache(url);
		}
		return mBitmap;
	}

	/**
	 * 清除缓存
	 */
	public void clearLruCache()
	{
		// evictAll reports every entry as evicted, so these bitmaps pass into the soft reference
		// map, which is cleared next.
		mLruCache.evictAll();
		ImageSoftReference.cleanSoftReference();
		mDiskLruCache.clearDiskLruCache();
	}

	/**
	 * 通过url得到文件名
	 */
	public static String getFileName(String url)
	{
		// 截取 /后面的字符串为  文件名
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
