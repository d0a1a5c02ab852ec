/*
 * Reads the result code shared by server answers; a missing ret throws JSONException.
 */
package com.ng.mp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BeJsonUtil {

	/** The server's answer code: 0 is success. */
	public static int getRet(JSONObject jsonObject) throws JSONException {
		return jsonObject.getInt("ret");
	}
}
