/*
 * Static wrappers for statistics requests. Each one posts to a fixed path through the shared
 * HttpHelper, using the handler's Context and a null backCode, so replies can be told apart only
 * by the handler that receives them.
 */
package com.ng.mp.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.net.HttpHelper;
import com.ng.mp.net.HttpJsonDataHandler;

public class APICount {
	
	public static void getUserCount(HttpJsonDataHandler handler){
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null, "/count/getUserCount");
	}
	
	public static void getUserAttrCount(HttpJsonDataHandler handler){
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null, "/count/getUserAttrCount");
	}
	
	/**
	 * The ranking request uses the keys pageSize and pageIndex, unlike the page_index key that
	 * getArticleAnaly sends.
	 */
	public static void getRank(int pageSize, int pageIndex, int type, HttpJsonDataHandler handler){
		RequestParams params = new RequestParams();
		
		params.add("pageSize", pageSize+"");
		params.add("pageIndex", pageIndex+"");
		params.add("type", type+"");
		
		
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null, "/ranking/get", params);
	}
	
	public static void getArticleAnaly(int pageIndex, HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		params.add("page_index", pageIndex + "");
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null, "/count/getArticleAnaly", params);
	}
	
}
