/*
 * Requests the guide list from /guide/get through postUrl with no parameters; the answer goes to
 * the given JSON handler.
 */
package com.ng.mp.net.api;

import com.ng.mp.net.HttpHelper;
import com.ng.mp.net.HttpJsonDataHandler;

public class APIMore {

	public static void getGuide(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/guide/get");
	}
}
