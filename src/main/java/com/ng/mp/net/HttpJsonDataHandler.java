/*
 * Receives JSON object replies from HttpHelper's JSON postUrl and uploadDataByUrl. Every method is
 * an empty default, so a subclass overrides only what it needs. Exceptions thrown by recvData are
 * turned into onFailure by HttpHelper.
 */
package com.ng.mp.net;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonDataHandler extends HttpDataHandler{
	public HttpJsonDataHandler(Context context) {
		super(context);
	}

	public void recvData(JSONObject jsonObject,Object backCode) throws JSONException,
			JsonParseException, JsonMappingException, IOException{
		
	};
	
	@Override
	public void onFinish() {
		
	}

	@Override
	public void onFailure(String content, Throwable error) {
	}
	
}
