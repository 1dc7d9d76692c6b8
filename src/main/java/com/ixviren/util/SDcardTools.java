package com.ixviren.util;

import android.os.Environment;

/**
 * 存储空间检查
 */
public class SDcardTools {

	/**
	 * 内部存储（data 目录）上应用可用的字节数
	 */
	public static long getAvailableInternalMemorySize() {
		return Environment.getDataDirectory().getUsableSpace();
	}
}
