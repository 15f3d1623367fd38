/*
 * Stand-in for the JPush push SDK (not served by any registry): only what the app calls.
 * The push service itself is not rebuilt.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
