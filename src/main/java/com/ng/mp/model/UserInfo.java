/*
 * A row of the account table, built from query results in DBHelper and from a finished login in
 * MainActivity.
 */
package com.ng.mp.model;

/** A stored account: passport, md5 password hash, name, head image and whether it is logged in (1). */
public class UserInfo {
	private String passport;
	private String password;
	private String name;
	private String head_url;
	private int login_state;

	/**
	 * The empty constructor leaves every field null and login_state 0.
	 */
	public UserInfo() {
	}

	/**
	 * The argument order follows the columns selected in DBHelper.getUserInfos.
	 */
	public UserInfo(String passport, String password, String name, String head_url, int login_state) {
		this.passport = passport;
		this.password = password;
		this.name = name;
		this.head_url = head_url;
		this.login_state = login_state;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getHead_url() {
		return head_url;
	}

	public int getLogin_state() {
		return login_state;
	}
}
