/*
 * Holds the process-wide application object and the logged-in account's detail. The detail is kept
 * in memory and filled lazily from DBHelper. onCreate also sets up the shared image loader before
 * any screen can use it.
 */
package com.ng.mp;

import android.app.Application;

import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserDetail;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MPApplication extends Application {
	private static MPApplication instance = null;
	private UserDetail userDetail = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MPApplication getInstance() {
		return instance;
	}

	/** The logged-in account's detail; after a restart it is read back from the database. */
	public UserDetail getUserDetail() {
		// A null from the database is not kept, so each call queries again until a detail has been
		// stored.
		if (userDetail == null)
			userDetail = new DBHelper(this).getUserDetail();
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}
}
