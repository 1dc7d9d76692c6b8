/*
 * Static helpers that read a path string, walk a folder tree and format byte counts.
 */
package com.ixviren.util;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File helpers: a path's extension, the size of a folder, and a size as short text ("12.5KB").
 */
public class FileUtils {

	/**
	 * The extension after the last dot of the file name, without the dot; "" when there is none.
	 */
	public static String getFileFormat(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		// A dot before the last slash belongs to a folder name: "a.b/c" gives point 1, below the
		// slash at 3, so "" is returned.
		int point = fileName.lastIndexOf('.');
		if (point < fileName.lastIndexOf('/')) {
			return "";
		}
		return fileName.substring(point + 1);
	}

	/**
	 * The bytes of every file under dir, counted recursively; 0 for a missing folder.
	 */
	public static long getDirSize(File dir) {
		File[] files = dir.listFiles();
		// listFiles is null for a plain file or a missing path; a plain file counts its own length
		// and a missing path counts 0.
		if (files == null) {
			return dir.isFile() ? dir.length() : 0;
		}
		long size = 0;
		for (File file : files) {
			// Subfolders recurse, so the total covers the whole tree.
			size += file.isDirectory() ? getDirSize(file) : file.length();
		}
		return size;
	}

	/**
	 * Bytes as B, KB, MB or GB with up to two decimals, e.g. "512B", "12.5KB", "3MB".
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.##");
		// The limits are 1024, 1048576 and 1073741824 bytes; "#.##" drops trailing zeros, so 1536
		// gives "1.5KB" and 1048576 gives "1MB".
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format(fileS / 1024.0) + "KB";
		} else if (fileS < 1073741824) {
			return df.format(fileS / 1048576.0) + "MB";
		}
		return df.format(fileS / 1073741824.0) + "GB";
	}
}
