/*
 * Runs the main login screen: it fills in the last account stored by DBHelper, lets the user pick
 * another account or ask for an image code, and signs in. It then routes on the server's ret value
 * the same way as adding an account. For a remembered account, the password field shows a row of
 * spaces while info keeps the stored password. isFirst stays true until the password text changes,
 * and while both hold, the stored value is sent as is instead of hashing the field text. A
 * ResizeLayout listener, attached 2 seconds after creation, posts messages to InputHandler, which
 * moves the logo up or down as the layout shrinks or grows.
 */
package com.ng.mp.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.db.DBHelper;
import com.ng.mp.model.UserInfo;
import com.ng.mp.net.HttpBinaryDataHandler;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.net.api.APIStream;
import com.ng.mp.ui.common.WebActivity;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.ui.setting.FAQActivity;
import com.ng.mp.util.BeJsonUtil;
import com.ng.mp.util.MTAEventImpl;
import com.ng.mp.util.Utils;
import com.ng.mp.widget.ResizeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no login
	 * screen is alive.
	 */
	private static LoginActivity instance = null;

	protected EditText mEditPassport;
	protected EditText mEditPassword;
	protected EditText mEditImageCode;
	protected TextView mTxtProblem, mTxtRegister, mTxtAnnouncement;			//常见问题，注册，通告

	protected RelativeLayout mLayoutImageCode;

	protected ImageView mImageArrow;
	protected ImageView mImageCode;
	private ImageView mImageLogo;

	protected Button mBtnLogin;

	/**
	 * Holds the account whose stored password is sent while isFirst is true; it comes from the
	 * database or from the account picker.
	 */
	private UserInfo info;
	private DBHelper dbHelper = null;
	
	private LinearLayout.LayoutParams logoLayoutParams;

	private static final int MSG_RESIZE = 1;// 监听软件盘显示隐藏

	private InputHandler mHandler = new InputHandler();
	/**
	 * True while the password field still holds the spaces placeholder. Any text change sets it to
	 * false through the watcher added in init.
	 */
	private boolean isFirst = true;

	/**
	 * Values carried in msg.arg1 of MSG_RESIZE messages.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	// 点击事件实现
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 获取验证码
			case R.id.img_imageCode:
				getImgCode();
				break;

			// 登录
			case R.id.btn_login:
				String passport = mEditPassport.getText().toString().trim();
				String password = mEditPassword.getText().toString().trim();
				String imageCode = mEditImageCode.getText().toString().trim();

				// A remembered account with an untouched placeholder sends info's password
				// unchanged. Otherwise the typed text is cut to 16 characters and MD5-hashed, so
				// an 18-character entry is hashed from its first 16.
				if (info != null && isFirst) {
					password = info.getPassword();
				} else {
					if (password.length() > 16) {
						password = password.substring(0, 16);
					}
					password = Utils.md5(password);
				}
				login(passport, password, imageCode);
				// Called as soon as the request is started, whatever the login outcome turns out
				// to be.
				MTAEventImpl.login(context, passport);
				break;
			// 账号选择
			case R.id.img_arrow:
				Intent intent = new Intent(context, SelectAccountActivity.class);
				// Request code 1004 is matched in onActivityResult to load the picked account.
				startActivityForResult(intent, 1004);
				break;

			// 注册
			case R.id.btn_register:
				MTAEventImpl.postRegEvent(context);
				intent = new Intent();
				intent.setClass(context, WebActivity.class);
				intent.putExtra("key_url", "http://mp-service.example/userpage/postReg");
				startActivity(intent);
				break;
			// 常见问题
			case R.id.btn_problem:
				intent = new Intent(context, FAQActivity.class);
				startActivity(intent);
				break;
			// 公告
			case R.id.btn_announcement:
				intent = new Intent(context, NoticeActivity.class);
				startActivity(intent);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);
		setSwipeBackEnable(false);
		final ResizeLayout layout = (ResizeLayout) findViewById(R.id.root_layout);
		// The resize listener is attached only after 2000 ms, so size changes before then never
		// move the logo.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						int change = BIGGER;
						// A shrinking height maps to SMALLER; an equal or growing height maps to
						// BIGGER.
						if (h < oldh) {
							change = SMALLER;
						}

						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
						mHandler.sendMessage(msg);
					}
				});
			}
		}, 2000);
		findView();
		init();
	}

	@Override
	protected void findView() {
		mEditPassport = (EditText) findViewById(R.id.et_passport);
		mEditPassword = (EditText) findViewById(R.id.et_password);
		mEditImageCode = (EditText) findViewById(R.id.et_image_code);
		mImageCode = (ImageView) findViewById(R.id.img_imageCode);

		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTxtProblem = (TextView) findViewById(R.id.btn_problem);
		mTxtRegister = (TextView) findViewById(R.id.btn_register);
		mTxtAnnouncement = (TextView) findViewById(R.id.btn_announcement);

		mLayoutImageCode = (RelativeLayout) findViewById(R.id.layout_image_code);
		mImageArrow = (ImageView) findViewById(R.id.img_arrow);
		mImageLogo = (ImageView) findViewById(R.id.img_logo);
	}

	private void init() {
		// Kept so that InputHandler can change the top margin on this same params object and apply
		// it again.
		logoLayoutParams = (LinearLayout.LayoutParams) mImageLogo.getLayoutParams();

		mBtnLogin.setOnClickListener(mClickListener);
		mTxtAnnouncement.setOnClickListener(mClickListener);
		mTxtProblem.setOnClickListener(mClickListener);
		mTxtRegister.setOnClickListener(mClickListener);
		mImageArrow.setOnClickListener(mClickListener);
		mImageCode.setOnClickListener(mClickListener);

		dbHelper = new DBHelper(this);
		info = dbHelper.getLastLoginUserInfo();
		if (info != null) {
			mEditPassport.setText(info.getPassport());
			// The spaces are a placeholder, not the password. This setText runs before the watcher
			// is added, so isFirst stays true.
			mEditPassword.setText("        ");
		}

		mEditPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change, including a setText from code, clears isFirst. After that the field
				// text is hashed instead of the stored password being sent.
				isFirst = false;
			}
		});
	}

	// 获取验证码
	private void getImgCode() {
		// 显示验证码
		mLayoutImageCode.setVisibility(View.VISIBLE);
		// Uses the passport typed at the moment of the call. The row is shown before the image
		// arrives, and the previous bitmap is cleared before the new one is set.
		APIStream.getImageCode(mEditPassport.getText().toString().trim(), new HttpBinaryDataHandler(this) {
			@Override
			public void recvData(byte[] data, Object backCode) {
				Bitmap bitmap = Utils.Bytes2Bitmap(data);
				mImageCode.setImageBitmap(null);
				mImageCode.setImageBitmap(bitmap);
			}
		});
	}

	private void login(final String passport, final String password, String imageCode) {
		showLoadingDialog("登录中...");
		APICommon.login(passport, password, imageCode, new HttpJsonDataHandler(context) {
			@Override
			public void recvData(JSONObject jsonObject, Object backCode) {
				try {
					int ret = BeJsonUtil.getRet(jsonObject);
					if (ret == 0) { // 登录成功
						// Unlike adding an account, no logout happens here, and MainActivity
						// starts at once with no delay.
						APICommon.setJPushInfo(context, false);
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						intent.putExtra("passport", passport);
						intent.putExtra("password", password);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					} else if (ret == -1002) { // 验证码错误
						// A wrong image code fetches a new image for the same passport and makes
						// the code row visible.
						getImgCode();
					} else if (ret == -1036) {
						Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
						final Intent intent = new Intent();
						intent.setClass(context, QrcodeActivity.class);
						intent.putExtra("passport", passport);
						intent.putExtra("password", password);
						// If bindalias or phone is missing, getString throws after the toast is
						// shown; the catch only logs it and no screen opens.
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
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(String content, Throwable error) {
				showShortToast("登录失败，请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1004:
			// A null result means the picker returned nothing. The screen then falls back to the
			// last stored account, or clears both fields if there is none.
			if (data != null) {
				String passport = data.getStringExtra("passport");
				String password = data.getStringExtra("password");
				if (passport != null && password != null) {
					mEditPassport.setText(passport);
					mEditPassport.setSelection(passport.length());
					// This setText fires the watcher, which sets isFirst to false, so isFirst is
					// set back to true below. Moving that assignment above this line would make
					// the next login hash the field text instead of sending the picked password.
					mEditPassword.setText("       ");
					// The picker's password is kept in info and later sent without hashing.
					info = new UserInfo();
					info.setPassport(passport);
					info.setPassword(password);
					isFirst = true;
				}
			} else {
				info = dbHelper.getLastLoginUserInfo();
				if (info != null) {
					mEditPassport.setText(info.getPassport());
					mEditPassword.setText("        ");
					// Reset after the setText above has fired the watcher, so the stored password
					// is used on the next login.
					isFirst = true;
				} else {
					mEditPassport.setText("");
					mEditPassword.setText("");
				}
			}
			break;
		case RESULT_OK:
			info = dbHelper.getLastLoginUserInfo();
			if (info != null) {
				mEditPassport.setText(info.getPassport());
				mEditPassword.setText("        ");
			} else {
				mEditPassport.setText("");
				mEditPassword.setText("");
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public static LoginActivity getInstance() {
		return instance;
	}

	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					// BIGGER sets the top margin to 80 dp and SMALLER sets it to -25 dp, each
					// converted to pixels by Utils.dip2px; the negative margin shifts the logo
					// upward.
					logoLayoutParams.topMargin = Utils.dip2px(context, 80f);
					mImageLogo.setLayoutParams(logoLayoutParams);
				} else {
					logoLayoutParams.topMargin = Utils.dip2px(context, -25f);
					mImageLogo.setLayoutParams(logoLayoutParams);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
