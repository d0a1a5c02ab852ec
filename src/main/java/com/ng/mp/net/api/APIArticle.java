/*
 * Static entry points for article requests: each one packs its arguments into RequestParams and
 * posts them through the shared HttpHelper, and the reply goes to the caller's handler. The
 * handler's Context is what creates HttpHelper if it does not exist yet, so handler must not be
 * null.
 */
package com.ng.mp.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.net.HttpHelper;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.HttpStringDataHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class APIArticle {

	/**
	 * type is not sent to the server. It is passed as backCode, so the handler can tell which list
	 * a reply belongs to.
	 */
	public static void getArticles(int page_index,int page_total,int type,HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		
		params.add("page_total", ""+page_total);
		params.add("page_index", ""+page_index);
		
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, type,
				"/article/list", params);		
	}
	
	public static void deleteArticle(String app_msg_id, HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		params.add("app_msg_id", app_msg_id+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/article/delete",params);
	}
	
	public static void getArticle(String app_msg_id, HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		params.add("app_msg_id", app_msg_id+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/article/getArticle",params);
	}
	
	public static void createOrUpdate(String app_msg_id,String jsonArrayString,List<String> contents,HttpJsonDataHandler handler){
		
		RequestParams params = new RequestParams();
		// A null id is sent as the string "-1", so the field is always present.
		if(app_msg_id!=null)
			params.put("app_msg_id", app_msg_id);
		else
			params.put("app_msg_id", "-1");
		params.add("jsonArrayString", jsonArrayString);
		// Each entry is added under the same key "contents[]", which gives a repeated field in
		// list order. contents must not be null.
		for(String content : contents){
			params.add("contents[]", content);
		}
		String paramsString = params.toString();
		System.out.println(paramsString);
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/article/createOrUpdate",params);	
	}
	
	public static void upload(File file,HttpStringDataHandler handler){
		RequestParams params = new RequestParams();
		try {
			params.put("file", file, file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
				"/article/upload", params);	
	}
	
	
}
