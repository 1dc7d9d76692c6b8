// Stand-in for JPush's JPushInterface: no push service here; it keeps the debug flag, the start and the alias.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean debugMode;
	private static boolean initialized;
	private static String alias;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
	}

	/** Keeps the alias and reports it with result code 0 (success). */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		// Answers 0 at once; JPush answers later, after its server.
		callback.gotResult(0, alias, null);
	}
}
