/*
 * Base for callbacks that receive raw response bytes from HttpHelper's getData and getDataByUrl,
 * with a cache flag those methods read to serve bytes from, and save bytes to, FileUtils storage.
 */
package com.ng.mp.net;

import android.content.Context;

public abstract class HttpBinaryDataHandler extends HttpDataHandler{
	private boolean isCache = false;
	public HttpBinaryDataHandler(Context context) {
		super(context);
	}
	
	public HttpBinaryDataHandler(Context context,boolean isCache) {
		super(context);
		this.isCache = isCache;
	}
	
	public abstract void recvData(byte[] data,Object backCode);
	
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onFailure(String content, Throwable error) {
	}
	
	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
}
