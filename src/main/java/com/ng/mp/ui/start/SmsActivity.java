/*
 * Runs the final login call. On success it opens the main screen with the same passport and
 * password, closes the login screen if it is still open, and then closes itself. Subclasses reuse
 * onClick with their own view setup.
 */
package com.ng.mp.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.util.BeJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS check of a login (extras phone_num, passport, password): the code sent to the phone is
 * typed in and sent with the login as its image_code.
 */
public class SmsActivity extends BaseActivity implements View.OnClickListener {
	protected TextView mTextPhone;
	protected EditText mEditCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		findView();
		mTextPhone.setText(getIntent().getStringExtra("phone_num"));
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	protected void findView() {
		mTextPhone = (TextView) findViewById(R.id.txt_phone);
		mEditCode = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void onClick(View v) {
		// Read from the intent on each click, so the credentials are exactly those the previous
		// screen passed in.
		final String passport = getIntent().getStringExtra("passport");
		final String password = getIntent().getStringExtra("password");
		showLoadingDialog("登录中...");
		// The typed code is trimmed, and an empty field sends an empty code.
		APICommon.login(passport, password, mEditCode.getText().toString().trim(), new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) throws JSONException {
				if (BeJsonUtil.getRet(jsonObject) == 0) {
					APICommon.setJPushInfo(context, false);
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("passport", passport);
					intent.putExtra("password", password);
					// SINGLE_TOP reuses a MainActivity already at the top instead of stacking a
					// second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					if (LoginActivity.getInstance() != null)
						LoginActivity.getInstance().finish();
					finish();
				} else {
					// A refused login keeps this screen open and shows the server's msg text.
					showShortToast(jsonObject.getString("msg"));
				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				showShortToast("登录失败，请检查网络");
			}
		});
	}
}
