/*
 * Registers the logout receiver before the detail request starts and unregisters it in onDestroy,
 * so the screen closes on logout whether or not the request has answered. A successful answer
 * follows a fixed order. First comes the memory copy in MPApplication, then the detail row, then
 * the account row, then the name on screen, and the broadcast comes last, so listeners find the
 * stored data ready.
 */
package com.ng.mp.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.MPApplication;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserDetail;
import com.ng.mp.model.UserInfo;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.ui.setting.AboutMeActivity;
import com.ng.mp.ui.setting.ChangeAccountActivity;
import com.ng.mp.ui.setting.DescriptionActivity;
import com.ng.mp.util.BeJsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen after a login (extras passport and password): fetches the account's detail, stores
 * the account and tells the other screens with the login_success broadcast. Closes on action_logout.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTextName;
	private LogoutReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		findViewById(R.id.btn_description).setOnClickListener(this);
		findViewById(R.id.btn_change_account).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);

		receiver = new LogoutReceiver();
		registerReceiver(receiver, new IntentFilter("action_logout"));
		loadUserDetail(getIntent().getStringExtra("passport"), getIntent().getStringExtra("password"));
	}

	@Override
	protected void findView() {
		mTextName = (TextView) findViewById(R.id.txt_name);
	}

	/**
	 * passport and password come from the intent, and password is stored exactly as received. The
	 * account's name and head come from the answer.
	 */
	private void loadUserDetail(final String passport, final String password) {
		APICommon.getUserDetail(new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JSONException, IOException {
				// A non-zero ret ends here silently: nothing is stored and no broadcast is sent.
				if (BeJsonUtil.getRet(jsonObject) != 0)
					return;
				UserDetail detail = mapper.readValue(jsonObject.getJSONObject("detail").toString(), UserDetail.class);
				MPApplication.getInstance().setUserDetail(detail);
				DBHelper dbHelper = new DBHelper(context);
				// An IOException from writing the detail skips the account row, the name and the
				// broadcast.
				dbHelper.saveUserDetail(detail);
				// Saving with state 1 makes this the current account, listed first by DBHelper.
				dbHelper.saveUserInfo(new UserInfo(passport, password, detail.getUname(), detail.getUheadUrl(), 1));
				mTextName.setText(detail.getUname());
				sendBroadcast(new Intent("login_success"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_description:
			startActivity(new Intent(context, DescriptionActivity.class));
			break;
		case R.id.btn_change_account:
			startActivity(new Intent(context, ChangeAccountActivity.class));
			break;
		case R.id.btn_about:
			startActivity(new Intent(context, AboutMeActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action_logout broadcast closes this screen.
			MainActivity.this.finish();
		}
	}
}
