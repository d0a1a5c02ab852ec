/*
 * Wraps one shared AsyncHttpClient that has a 20-second timeout, a cached thread pool and a
 * persistent cookie store, and adapts its callbacks to the JSON, text and byte handler types. Most
 * methods take a path that is appended to a fixed server base, while uploadData, uploadDataByUrl
 * and getDataByUrl post to or fetch a full URL. Every request passes the caller's backCode
 * unchanged into recvData, so one handler can tell several requests apart. JSON replies are
 * checked for a return code listed in ServerConfig.reconnectionStateList, and a match opens the
 * login screen and logs out before the data is still delivered. Byte requests can be served from,
 * and saved to, a file cache whose file name is derived from the URL.
 */
package com.ng.mp.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ng.mp.define.ServerConfig;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.ui.start.LoginActivity;
import com.ng.mp.util.BeJsonUtil;
import com.ng.mp.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Set by the first getInstance call and never replaced after that, so every request shares one
	 * client and one cookie jar.
	 */
	private static HttpHelper instance = null;
	private AsyncHttpClient httpClient = null;
	private PersistentCookieStore myCookieStore = null;

	private HttpHelper(Context context) {
		httpClient = new AsyncHttpClient();
		// The timeout is in milliseconds, so 20000 means 20 seconds.
		httpClient.setTimeout(20000);
		myCookieStore = new PersistentCookieStore(context);
		httpClient.setThreadPool(Executors.newCachedThreadPool());
		httpClient.setCookieStore(myCookieStore);
	}

	/**
	 * The context matters only on the first call, where it goes to PersistentCookieStore. Later
	 * calls ignore it, which is what lets APICommon pass null.
	 */
	public static HttpHelper getInstance(Context context) {
		if (instance == null)
			instance = new HttpHelper(context);
		return instance;
	}

	/**
	 * Overload with no parameters; the four-argument version replaces the null with an empty
	 * RequestParams.
	 */
	public void postUrl(final HttpJsonDataHandler handler, final Object backCode, String url) {
		postUrl(handler, backCode, url, null);
	}
	
	public void postUrl(final HttpJsonDataHandler handler, final Object backCode, String url, RequestParams params) {

		if (params == null)
			params = new RequestParams();

		String temp = "http://server.example" + url;
		Log.d("http", "post:" + temp);

		httpClient.post(temp, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("http", "recv:" + response.toString());

				// With no handler the reply is only logged. The failure and finish callbacks below
				// make the same null check.
				if (handler == null)
					return;
				
				try {
					// Exceptions thrown while reading ret here or inside recvData are caught below
					// and reported through onFailure with empty content.
					int ret = BeJsonUtil.getRet(response);
					// session no longer valid: send the user back to login
					if (ServerConfig.reconnectionStateList.contains(ret)) {
						// The login screen is started from the handler's Context with SINGLE_TOP,
						// so an instance already at the top of the stack is reused instead of
						// stacked again.
						Intent intent = new Intent(handler.getContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						handler.getContext().startActivity(intent);
						APICommon.logout(handler.getContext());
					}
					// recvData still runs after a forced logout, so the handler sees the reply in
					// both cases.
					handler.recvData(response,backCode);
				} catch (JsonParseException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (IOException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				}

			}

			// The three failure overloads cover a text body, a JSON array body and a JSON object
			// body. Only the text overload passes the body on; the others pass an empty string.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (handler != null)
					handler.onFailure(responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (handler != null)
					handler.onFailure("", throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (handler != null)
					handler.onFailure("", throwable);
			}

			@Override
			public void onFinish() {
				if (handler != null)
					handler.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});

	}
	
	/**
	 * Sends the file as the multipart field "file" to the fixed upload URL and delivers the reply
	 * as text. handler must not be null, because every path calls it without a check. onFinish is
	 * never forwarded to the handler here.
	 */
	public void uploadData(final HttpStringDataHandler handler,final Object backCode,File file){
		Log.d("http", "uploadFile:" + file.getName());
		RequestParams params = new RequestParams();
		try {
			// put throws FileNotFoundException when the file cannot be opened. In that case no
			// request is sent.
			params.put("file", file, file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.onFailure("", e);
			return;
		}
		httpClient.post("http://server.example/u/upload", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.recvData(responseString,backCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.onFailure(responseString, throwable);
			}
		});
	}
	
	
	/**
	 * Follows the same flow as the JSON postUrl, but url is used as a complete address and the
	 * body is the file in the field "file".
	 */
	public void uploadDataByUrl(final HttpJsonDataHandler handler,final Object backCode,File file,String url){
		Log.d("http", "uploadFile:" + file.getName());
		RequestParams params = new RequestParams();
		try {
			params.put("file", file, file.getName());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Here a missing file ends with both onFailure and onFinish, so the handler sees the
			// same end sequence as it would for a finished request.
			if (handler != null) {
				handler.onFailure("", e);
				handler.onFinish();
			}
			return;
		}
		httpClient.post(url, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("http", "recv:" + response.toString());

				if (handler == null)
					return;
				
				try {
					int ret = BeJsonUtil.getRet(response);
					// session no longer valid: send the user back to login
					if (ServerConfig.reconnectionStateList.contains(ret)) {
						Intent intent = new Intent(handler.getContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						handler.getContext().startActivity(intent);
						APICommon.logout(handler.getContext());
					}
					handler.recvData(response,backCode);
				} catch (JsonParseException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				} catch (IOException e) {
					e.printStackTrace();
					handler.onFailure("", e);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (handler != null)
					handler.onFailure(responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (handler != null)
					handler.onFailure("", throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (handler != null)
					handler.onFailure("", throwable);
			}

			@Override
			public void onFinish() {
				if (handler != null)
					handler.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});
	}
	
	/**
	 * Has no parameters and goes through the caching getData overload below.
	 */
	public void getData(final HttpBinaryDataHandler handler,final Object backCode,String url){
		getData(handler, backCode, url, new RequestParams());
	}
	
	/**
	 * Fetches url by GET as bytes. With caching on, a non-empty cached copy under the name
	 * FileUtils derives from url is passed to recvData at once, on the caller's thread, and no
	 * request is made. In that case onFinish is not called. An empty, missing or unreadable copy
	 * falls through to the network.
	 */
	public void getDataByUrl(final HttpBinaryDataHandler handler,final Object backCode,final String url){
		// handler must not be null, because its Context is needed before any request is made.
		final FileUtils fileUtils = FileUtils.getInstance(handler.getContext());
		final String fileName = fileUtils.getFileName(url);
		if(handler.isCache()){
			try {
				byte[] bytes = fileUtils.getBytes(fileName);
				if(bytes!=null&&bytes.length!=0){
					handler.recvData(bytes,backCode);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		httpClient.get(url,new DataAsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// isCache is read again when the reply arrives, so a setCache call made while the
				// request is in flight decides whether the bytes are saved.
				if(handler.isCache()){
					try {
						// A failed save is only logged, and the bytes are still delivered.
						fileUtils.saveBytes(responseBody, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.recvData(responseBody,backCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String s = new String(responseBody);
					System.out.println(s);
				}
				handler.onFailure("", error);
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}
			});
	}

	/**
	 * Posts params to the base URL plus url and returns the reply as raw bytes.
	 */
	public void getData(final HttpBinaryDataHandler handler,final Object backCode,String url,RequestParams params){
		if (params == null)
			params = new RequestParams();

		String temp = "http://server.example" + url;
		final FileUtils fileUtils = FileUtils.getInstance(handler.getContext());
		// The cache name is built from the full URL followed by params.toString(). The same path
		// with different parameters therefore gets its own cache file, and identical parameters in
		// a different order would not match.
		final String fileName = fileUtils.getFileName(temp+params.toString());
		if(handler.isCache()){
			try {
				byte[] bytes = fileUtils.getBytes(fileName);
				if(bytes!=null&&bytes.length!=0){
					handler.recvData(bytes,backCode);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		Log.d("http", "post:" + temp + params.toString());

		// The request is a POST even though the method is named getData. The params travel in the
		// body.
		httpClient.post(temp, params,new DataAsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(handler.isCache()){
					try {
						fileUtils.saveBytes(responseBody, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.recvData(responseBody,backCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.onFailure("", error);
			}

			@Override
			public void onFinish() {
				handler.onFinish();
			}

		});
	
	}

	/**
	 * Gives access to the same store the client sends with every request. APICommon reads and
	 * clears cookies through it.
	 */
	public PersistentCookieStore getCookieStore() {
		return myCookieStore;
	}

	public AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Text version of postUrl. It uses the same base URL and null-handler handling, but the reply
	 * is passed on as a string without the session-code check.
	 */
	public void postUrl(final HttpStringDataHandler handler, final Object backCode, String url, RequestParams params) {

		if (params == null)
			params = new RequestParams();

		String temp = "http://server.example" + url;
		// The "?" appears only in the log line. The parameters are sent in the POST body.
		Log.d("http", "post:" + temp + "?" + params.toString());

		httpClient.post(temp, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (handler != null)
					handler.onFailure(responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("http", "recv:" + responseString);

				if (handler != null)
					handler.recvData(responseString,backCode);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (handler != null)
					handler.onFinish();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});

	}

}
