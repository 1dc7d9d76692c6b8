/*
 * Hands out one lazily created BitmapUtils that caches under an ixviren/cache folder on external
 * storage, with a size argument of 6 * 1024 * 1024 = 6,291,456.
 */
package com.ixviren.util;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static String dirChacePath = Environment
			.getExternalStorageDirectory().getPath()
			+ "/ixviren" + "/cache/";
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		System.out.println(dirChacePath + "  ==//SDcard路径....");
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, dirChacePath,
					6 * 1024 * 1024);
		}

		return bitmapUtils;
	}

	/**
	 * Shares the same field as getBitmapUtils. Whichever is called first creates the instance, and
	 * the context passed on later calls is ignored.
	 */
	public static BitmapUtils getBitmapUtils2(Context appContext) {
		System.out.println(dirChacePath + "  ==//SDcard路径....");
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, dirChacePath,
					6 * 1024 * 1024);
		}

		return bitmapUtils;
	}

}
