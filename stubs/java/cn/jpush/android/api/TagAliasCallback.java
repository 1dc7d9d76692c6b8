// Stand-in for JPush's TagAliasCallback: the result of setting a push alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
