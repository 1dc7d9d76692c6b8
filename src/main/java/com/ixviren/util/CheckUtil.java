/*
 * Static input checks for empty text and mobile numbers.
 */
package com.ixviren.util;

/**
 * 输入校验
 */
public class CheckUtil {

	/**
	 * null 或空串都算空
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isCellphone(String str) {
		// The whole string must match: 1, a digit 3-9, then nine digits, so 13000000000 passes and
		// 12000000000 fails.
		return str != null && str.matches("1[3-9][0-9]{9}");
	}
}
