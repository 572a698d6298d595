// Stand-in for JPush's TagAliasCallback (the answer to JPushInterface.setAliasAndTags);
// the real push SDK is not served by Maven Central.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
