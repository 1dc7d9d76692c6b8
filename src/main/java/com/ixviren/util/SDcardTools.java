/*
 * Reports the bytes the app can use on the partition that holds the application's files directory.
 */
package com.ixviren.util;

import cn.ixviren.app.application.IxviRenApplication;

/**
 * 存储空间检查
 */
public class SDcardTools {

	/**
	 * 内部存储上应用可用的字节数（应用文件所在的分区）
	 */
	public static long getAvailableInternalMemorySize() {
		return IxviRenApplication.getInstance().getFilesDir().getUsableSpace();
	}
}
