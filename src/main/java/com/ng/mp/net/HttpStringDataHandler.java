/*
 * Receives text replies from HttpHelper's string postUrl and uploadData; subclasses must implement
 * recvData, while onFinish and onFailure do nothing by default.
 */
package com.ng.mp.net;

import android.content.Context;

public abstract class HttpStringDataHandler extends HttpDataHandler{
	public HttpStringDataHandler(Context context) {
		super(context);
	}

	public abstract void recvData(String string,Object backCode);
	
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onFailure(String content, Throwable error) {
	}
	
}
