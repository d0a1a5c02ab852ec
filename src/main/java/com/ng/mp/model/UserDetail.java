/*
 * A read-only data object for the account's detail, mapped from JSON in MainActivity and written
 * back as JSON by DBHelper.
 */
package com.ng.mp.model;

/** The logged-in account's detail, as /user/getDetail answers it. */
public class UserDetail {
	/**
	 * Field names must match the JSON keys, since the mappers ignore keys they do not know; a
	 * renamed key is silently dropped.
	 */
	private String upassPort;
	private String uname;
	private String uaddress;
	private String usignature;
	private String utype;
	private String uweibo;
	private String uheadUrl;
	private String uqrcodeUrl;
	private String ushareUrl;

	public String getUpassPort() {
		return upassPort;
	}

	public String getUname() {
		return uname;
	}

	public String getUaddress() {
		return uaddress;
	}

	public String getUsignature() {
		return usignature;
	}

	public String getUtype() {
		return utype;
	}

	public String getUweibo() {
		return uweibo;
	}

	public String getUheadUrl() {
		return uheadUrl;
	}

	public String getUqrcodeUrl() {
		return uqrcodeUrl;
	}

	public String getUshareUrl() {
		return ushareUrl;
	}
}
