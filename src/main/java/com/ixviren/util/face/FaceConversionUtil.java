/*
 * One shared instance: the loader does nothing, and the conversion wraps the text unchanged in a
 * SpannableString, with null becoming empty text.
 */
package com.ixviren.util.face;

import android.content.Context;
import android.text.SpannableString;

/**
 * 表情转换：应用没有表情图片资源，文字原样显示
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance = new FaceConversionUtil();

	public static FaceConversionUtil getInstace() {
		return instance;
	}

	/**
	 * 读取表情配置；没有表情资源时无需读取
	 */
	public void getFileText(Context context) {
	}

	public SpannableString getExpressionString(Context context, String str) {
		return new SpannableString(str == null ? "" : str);
	}
}
