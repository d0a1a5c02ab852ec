/* Stand-in for the share SDK's entry point: sharing goes through Android's own chooser, so there
 * is nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
