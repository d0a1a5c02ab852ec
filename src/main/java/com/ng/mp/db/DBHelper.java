/*
 * Stores accounts and the current account's detail in a local SQLite database at version 1. The
 * account table, keyed by passport, keeps one row per account with a login flag and the last login
 * time. user_detail keeps a single row holding the detail as JSON. getUserInfos puts the logged-in
 * account first and then the most recent logins, and getLastLoginUserInfo relies on that order.
 */
package com.ng.mp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ng.mp.model.UserDetail;
import com.ng.mp.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The stored accounts, newest login first, and the logged-in account's detail. */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Unknown JSON fields are ignored, so a stored detail with extra keys still loads.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public DBHelper(Context context) {
		super(context, "mp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE account (passport TEXT PRIMARY KEY, password TEXT, name TEXT, head_url TEXT,"
				+ " login_state INTEGER, last_login INTEGER)");
		db.execSQL("CREATE TABLE user_detail (id INTEGER PRIMARY KEY, detail TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<UserInfo> getUserInfos() {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT passport, password, name, head_url, login_state FROM account ORDER BY login_state DESC, last_login DESC", null);
		while (cursor.moveToNext()) {
			infos.add(new UserInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4)));
		}
		cursor.close();
		return infos;
	}

	public UserInfo getLastLoginUserInfo() {
		List<UserInfo> infos = getUserInfos();
		// Null when no account is stored; otherwise the first row, which is the logged-in account
		// or else the latest login.
		return infos.isEmpty() ? null : infos.get(0);
	}

	/** Stores the account that has just logged in as the current one. */
	public void saveUserInfo(UserInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Clears the flag on every row first. Reusing the same values then overwrites login_state
		// with 1 for the new row, so at most one row is flagged afterwards.
		values.put("login_state", 0);
		db.update("account", values, null, null);
		values.put("passport", info.getPassport());
		values.put("password", info.getPassword());
		values.put("name", info.getName());
		values.put("head_url", info.getHead_url());
		values.put("login_state", 1);
		values.put("last_login", System.currentTimeMillis());
		// replace removes any row with the same passport before inserting, so a repeat login
		// refreshes the name, head and time.
		db.replace("account", null, values);
	}

	public void removeUserInfo(UserInfo info) {
		getWritableDatabase().delete("account", "passport = ?", new String[] { info.getPassport() });
	}

	public void saveUserDetail(UserDetail detail) throws IOException {
		ContentValues values = new ContentValues();
		// Always id 1, so replace keeps a single detail row.
		values.put("id", 1);
		values.put("detail", mapper.writeValueAsString(detail));
		getWritableDatabase().replace("user_detail", null, values);
	}

	public UserDetail getUserDetail() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT detail FROM user_detail", null);
		try {
			return cursor.moveToFirst() ? mapper.readValue(cursor.getString(0), UserDetail.class) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			cursor.close();
		}
	}

	public void removeUserDetail() {
		getWritableDatabase().delete("user_detail", null, null);
	}
}
