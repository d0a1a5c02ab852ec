/*
 * Reuses the SMS screen's layout and login click. It shows the alias where the phone number goes
 * and hides the code field, so the login sends an empty code.
 */
package com.ng.mp.ui.start;

import android.os.Bundle;
import android.view.View;

/**
 * The bound-phone check of a login (extras passport, password, alias): once the login is confirmed
 * on the phone named by alias, a tap on login sends it again.
 */
public class QrcodeActivity extends SmsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextPhone.setText(getIntent().getStringExtra("alias"));
		mEditCode.setVisibility(View.GONE);
	}
}
