/*
 * Holds bitmaps dropped from the memory cache behind soft references keyed by url, so they can be
 * returned until the garbage collector reclaims them.
 */
package com.ixviren.util.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 软引用，解决刚刚移除的不故意被释放
 */
public class ImageSoftReference
{
	private static Map< String, SoftReference< Bitmap>> mMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 添加到软引用中
	 */
	public static void putSoftReference( String url, Bitmap bitmap)
	{
		mMap.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * 得到软引用的数据
	 */
	public static Bitmap getSoftReference( String url)
	{
		Bitmap mBitmap = null;
		SoftReference< Bitmap> mSoftReference = mMap.get(url);
		if (mSoftReference != null)
		{
			// 软引用去容器的引用
			mBitmap = mSoftReference.get();
		}
		// Null when the url was never stored, or its bitmap was reclaimed or cleared.
		return mBitmap;
	}

	/**
	 * 清理软引用集合
	 */
	public static void cleanSoftReference()
	{
		if (!mMap.isEmpty())
		{
			// 如果集合中有数据
			Set< String> mSet = mMap.keySet(); // 得到Set集合
			for ( String mKey : mSet)
			{
				SoftReference< Bitmap> mSoftReference = mMap.get( mKey);
				// Entries stay in the map with an emptied reference, so getSoftReference returns
				// null for them until they are put again.
				mSoftReference.clear(); // 清除软引用
			}
		}
	}

}
