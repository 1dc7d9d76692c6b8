// Stand-in for the Easemob SDK's FileUtils: opens a file in the app that views its type.
package com.easemob.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
