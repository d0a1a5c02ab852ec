/*
 * Fetches the image code for a passport as raw bytes through HttpHelper.getData at
 * /user/imageCode; the bytes go to the binary handler.
 */
package com.ng.mp.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.net.HttpBinaryDataHandler;
import com.ng.mp.net.HttpHelper;

public class APIStream {

	public static void getImageCode(String pass_port, HttpBinaryDataHandler handler) {
		RequestParams params = new RequestParams();
		params.add("pass_port", pass_port);
		HttpHelper.getInstance(handler.getContext()).getData(handler, null, "/user/imageCode", params);
	}
}
