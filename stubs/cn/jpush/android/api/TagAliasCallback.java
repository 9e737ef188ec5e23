/*
 * Stand-in for the JPush SDK's TagAliasCallback: the answer to JPushInterface.setAlias. Own code;
 * replaces the old JPush SDK, which is not in the build.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0: set */
	void gotResult(int code, String alias, Set<String> tags);
}
