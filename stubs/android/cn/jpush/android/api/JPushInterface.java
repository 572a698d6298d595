// Stand-in for JPush's JPushInterface: there is no push service here, so setAliasAndTags records
// nothing and answers its callback with code 0 (success) on the main looper, as the real SDK does
// once the alias is set; the real push SDK is not served by Maven Central.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
