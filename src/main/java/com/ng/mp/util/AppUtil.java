/*
 * Reads the installed package's own version name. A missing package is turned into an unchecked
 * exception.
 */
package com.ng.mp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

	/** The manifest's versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
