/* Stand-in for the push SDK's JPushInterface: it keeps the alias the app gives in the "jpush"
 * preferences instead of registering it with a push service. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void setAlias(Context context, String alias, Object callback) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
	}

	/**
	 * Tags are dropped, unlike JPush, which also sets them.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		setAlias(context, alias, null);
	}
}
