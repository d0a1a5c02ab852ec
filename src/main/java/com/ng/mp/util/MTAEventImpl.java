/*
 * Logs login and registration events under the MTA tag; the context is not used.
 */
package com.ng.mp.util;

import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service: each event is only written to the log. */
public class MTAEventImpl {

	public static void login(Context context, String passport) {
		Log.i("MTA", "login " + passport);
	}

	public static void postRegEvent(Context context) {
		Log.i("MTA", "register");
	}
}
