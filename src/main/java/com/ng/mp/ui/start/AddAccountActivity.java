/*
 * Lets a user sign in to an additional account: the user types a passport and password, may ask
 * for an image code, and the login reply decides where to go next. The password is cut to 16
 * characters and MD5-hashed before login passes it to APICommon.login. The reply's ret value
 * chooses between moving to MainActivity, refreshing the image code, or opening QrcodeActivity or
 * SmsActivity with the credentials. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy closes this screen when a "login_success" broadcast arrives, so registration and
 * removal must stay paired.
 */
package com.ng.mp.ui.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.net.HttpBinaryDataHandler;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.net.api.APIStream;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.util.BeJsonUtil;
import com.ng.mp.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mEditPassport;
	private EditText mEditPassword;
	private EditText mEditImageCode;
	
	private TextView mTextNext;
	private LinearLayout mLayoutImageCode;
	private ImageView mImageImageCode;
	
	private BootstrapButton mBtnLogin;
	/**
	 * Created on the main thread and bound to its looper, so the delayed navigation after a
	 * successful login runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Held so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private LoginSuccessReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		findView();
		
		mTextNext.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		//注册接收登陆成功的receive
		receiver = new LoginSuccessReceiver();
		// Only the "login_success" action reaches the receiver, and any such broadcast finishes
		// this screen, whoever sends it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void findView() {
		mEditPassport = (EditText) findViewById(R.id.et_passport);
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mEditImageCode = (EditText) findViewById(R.id.et_image_code);
		
		mTextNext = (TextView) findViewById(R.id.btn_next);
		mLayoutImageCode = (LinearLayout) findViewById(R.id.layout_image_code);
		mBtnLogin = (BootstrapButton) findViewById(R.id.btn_login);
		mImageImageCode = (ImageView) findViewById(R.id.img_imageCode);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_next:
				//获取验证码
				getImgCode();
				break;
				
			case R.id.btn_login:
				String passport = mEditPassport.getText().toString().trim();
				String password = mEditPassword.getText().toString().trim();
				String imageCode = mEditImageCode.getText().toString().trim();
				
				// Only the first 16 characters are hashed, so two entries that share their first
				// 16 characters produce the same MD5 value.
				if(password.length() > 16) {
					password = password.substring(0, 16);
				}
				password = Utils.md5(password);
				login(passport, password, imageCode);
				break;
		}
	}
	
	private void getImgCode() {
		// 显示验证码
		mLayoutImageCode.setVisibility(View.VISIBLE);
		// The image is fetched for the passport typed at the moment of the click. The row is made
		// visible before the image arrives, and the old bitmap is cleared before the new one is
		// set.
		APIStream.getImageCode(mEditPassport.getText().toString().trim(), new HttpBinaryDataHandler(this) {
			@Override
			public void recvData(byte[] data, Object backCode) {
				Bitmap bitmap = Utils.Bytes2Bitmap(data);
				mImageImageCode.setImageBitmap(null);
				mImageImageCode.setImageBitmap(bitmap);
			}
		});
	}
	
	//登陆
	private void login(final String passport, final String password, String imageCode) {
		showLoadingDialog("登录中...");
		APICommon.login(passport, password, imageCode, new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				try {
					int ret = BeJsonUtil.getRet(jsonObject);
					if(ret == 0) { // 登录成功
						// Before moving on, the current session is logged out through
						// APICommon.logout with true, and push info is set with false.
						// MainActivity then receives the new passport and the hashed password.
						APICommon.logout(context, true);
						APICommon.setJPushInfo(context, false);
						final Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						intent.putExtra("passport", passport);
						intent.putExtra("password", password);
						// With SINGLE_TOP, a MainActivity already at the top of the task receives
						// this intent instead of a new instance being created.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Starting MainActivity and finishing this screen both wait 800 ms and run
						// together in the posted runnable.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
								finish();
							}
						}, 800);
					} else if(ret == -1002) { // 验证码错误
						// Fetching a new image code also makes the code row visible again, so the
						// user can retype the code.
						getImgCode();
					} else if(ret == -1036) {
						// This branch and the next read extra fields (bindalias, phone) from the
						// reply. If one is missing, getString throws after the toast is shown, the
						// catch below only logs it, and no screen opens.
						Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						final Intent intent = new Intent();
						intent.setClass(context, QrcodeActivity.class);
						intent.putExtra("passport", passport);
						intent.putExtra("password", password);
						intent.putExtra("alias", jsonObject.getString("bindalias"));
						context.startActivity(intent);
					} else if (ret == -1000) {
						Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						final Intent intent = new Intent();
						intent.setClass(context, SmsActivity.class);
						intent.putExtra("phone_num", jsonObject.getString("phone"));
						intent.putExtra("passport", passport);
						intent.putExtra("password", password);
						context.startActivity(intent);
					} else {
						Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Hides the dialog shown at the start of login once the request finishes.
				dismissLoadingDialog();
			}
			@Override
			public void onFailure(String content, Throwable error) {
				showShortToast("登录失败，请检查网络");
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
	
	private class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the enclosing activity, not the context passed to the receiver.
			AddAccountActivity.this.finish();
		}
	}
	 

}
