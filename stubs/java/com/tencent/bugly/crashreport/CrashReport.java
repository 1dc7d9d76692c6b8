// Stand-in for Bugly's CrashReport: no crash reporting here; it only notes that it was started.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	private static boolean initialized;

	public static void initCrashReport(Context context, String appId, boolean debug) {
		initialized = true;
	}
}
