/*
 * Static helpers for requests about the user's session and for the session state kept on the
 * device. The request methods build RequestParams and post through the shared HttpHelper. logout,
 * the cookie helpers and setJPushInfo work on device state instead: a broadcast, the stored user
 * row, the cookie store and the push alias. HttpHelper itself calls logout when a reply carries
 * one of the listed session codes.
 */
package com.ng.mp.net.api;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.ng.mp.MPApplication;
import com.ng.mp.db.DBHelper;
import com.ng.mp.net.HttpHelper;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.util.AppUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class APICommon {
	
	public static void login(String pass_port, String pass_word,
			String image_code, HttpJsonDataHandler handler) {
		// The version string must parse as a float; "2.1" is sent as "2.1", while a non-numeric
		// value throws NumberFormatException before any request is made.
		Float localVersion = Float.valueOf(AppUtil.getVersion(handler.getContext()));
		
		RequestParams params = new RequestParams();
		
		params.add("pass_port", pass_port);
		params.add("pass_word", pass_word);
		params.add("image_code", image_code);
		params.add("version", localVersion+"");
		params.add("device", "android");

		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/user/login", params);
		
	}
	
	/**
	 * Broadcasts "action_logout", deletes the stored user detail, clears the in-memory user and
	 * removes the push alias. When isAddAccount is true the cookies are kept, so the current
	 * session stays in the shared cookie store.
	 */
	public static void logout(Context context, boolean isAddAccount) {
		Intent intent = new Intent();
		intent.setAction("action_logout");
		context.sendBroadcast(intent);
		
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.removeUserDetail();
		
		if(!isAddAccount)
			clearCookie();

		MPApplication.getInstance().setUserDetail(null);
		
		setJPushInfo(context, true);
	}
	
	public static void logout(Context context) {
		logout(context, false);
	}
	
	public static void getUserDetail(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/user/getDetail");
	}
	
	public static void getMpAd(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/mpad/get");
	}
	
	public static void createFeedback(String content, String appVersion,
			String device, String systemVersion, String network, HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		
		params.add("content", content);
		params.add("appVersion", appVersion);
		params.add("device", device);
		params.add("systemVersion", systemVersion);
		params.add("network", network);

		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/feedback/create", params);
	}
	
	
	public static void getNotice(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/notice/get");
	}
	
	
	/**
	 * With isClear true, the push alias and tags are removed. Otherwise the alias is set to the
	 * value of the "cookie_user_tag" cookie, which is null if that cookie has not been set.
	 */
	public static void setJPushInfo(Context context, boolean isClear) {
		if (isClear) {
			JPushInterface.setAliasAndTags(context, "", null);
		} else {
			JPushInterface.setAlias(context, getCookieByName("cookie_user_tag"), null);
		}
	}

	
	/**
	 * Looks only at the shared store, so it sees just the cookies set by earlier replies. It
	 * returns the first cookie with a matching name, or null. Passing null to getInstance depends
	 * on HttpHelper already existing.
	 */
	public static String getCookieByName(String name) {
		String value = null;
		List<Cookie> cookies = HttpHelper.getInstance(null).getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name)) {
				value = cookie.getValue();
				break;
			}
		}

		return value;
	}
	
	public static void clearCookie() {
		HttpHelper.getInstance(null).getCookieStore().clear();
	}
	
	
	public static void getMoreList(HttpJsonDataHandler handler) {
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/appdiscover/userList");
	}
	
	public static void getAppVersion(HttpJsonDataHandler handler) {
		RequestParams params = new RequestParams();
		
		
		params.add("type",2+"");
		HttpHelper.getInstance(handler.getContext()).postUrl(
				handler, null,
				"/appversion/get",params);
	}
}
