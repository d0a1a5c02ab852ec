/*
 * Lists the accounts saved in the local database and lets the user switch to, delete, add or sign
 * out of an account. Tapping a row whose login state is 0 logs out the current session, then logs
 * in again with that row's stored passport and password. The server's result code then decides
 * which screen opens next. A long press on such a row asks for confirmation, then removes the
 * account from the database and from the in-memory list before the adapter is refreshed.
 */
package com.ng.mp.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.base.BaseObjectAdapter;
import com.ng.mp.base.ViewHolder;
import com.ng.mp.db.DBHelper;
import com.ng.mp.define.Config;
import com.ng.mp.dialog.BaseDialog;
import com.ng.mp.model.UserInfo;
import com.ng.mp.net.HttpJsonDataHandler;
import com.ng.mp.net.api.APICommon;
import com.ng.mp.ui.main.MainActivity;
import com.ng.mp.ui.start.AddAccountActivity;
import com.ng.mp.ui.start.LoginActivity;
import com.ng.mp.ui.start.QrcodeActivity;
import com.ng.mp.ui.start.SmsActivity;
import com.ng.mp.util.BeJsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ChangeAccountActivity.java
 * @Package: com.ng.mp.ui.setting
 * @Description: {切换账号界面 }
 */
public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ScrollView mScrollView;
	
	private LinearLayout mBtnAddAccount;
	private BootstrapButton mBtnExitAccount;
	
	/**
	 * Created in onCreate and used again by the delete dialog to remove the chosen account's row.
	 */
	private DBHelper dbHelper = null;
	private AccountAdapter mAdapter = null;
	/**
	 * Replaced in onCreate by the list read from the database; the delete handler removes entries
	 * from it and hands it back to the adapter.
	 */
	private List<UserInfo> infos = new ArrayList<UserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_account);
		findView();
		
		// Listeners can only be attached after findView, because the button fields are null until
		// then.
		mBtnAddAccount.setOnClickListener(this);
		mBtnExitAccount.setOnClickListener(this);
		
		dbHelper = new DBHelper(this);
		infos = dbHelper.getUserInfos();
		
		mAdapter = new AccountAdapter(context,infos);
		mListView.setAdapter(mAdapter);
			
		//设置进来后滚动到上面
		mScrollView.smoothScrollTo(0, 0);
		
		//切换账号事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo info = mAdapter.getItem(position);
				// Only rows with login state 0 react; a tap on a row with any other state does
				// nothing.
				if(info.getLogin_state() == 0){
					// The current session is ended first, and then the login request is sent with
					// the credentials stored for the chosen row.
					APICommon.logout(context);
					// 登录
					ChangeAccountActivity.this.login(info.getPassport(), info.getPassword());
				}	
			}
		});
	
		//删除账号事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final UserInfo info = mAdapter.getItem(position);
				// Uses the same state check as a tap, so only rows with login state 0 can be
				// deleted.
				if(info.getLogin_state() == 0){
					BaseDialog.getDialog(ChangeAccountActivity.this.context, "删除账号", "确认删除吗？", "确定", new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The database row is removed first and then the in-memory entry, and
							// the adapter is given the list again and notified, so the row
							// disappears without a new database query.
							dbHelper.removeUserInfo(info);
							infos.remove(info);
							mAdapter.setDataList(infos);
							mAdapter.notifyDataSetChanged();
						}
					},"取消",new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				// Returns true, so the long press is consumed and no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void findView() {
		mListView = (ListView)findViewById(R.id.list_account);
		mScrollView = (ScrollView)findViewById(R.id.layout_scroll);
		mBtnAddAccount = (LinearLayout)findViewById(R.id.btn_add_account);
		mBtnExitAccount = (BootstrapButton)findViewById(R.id.btn_exit_account);
	}

	/**
	 * Shows a loading dialog and sends the login request with an empty third argument; recvData
	 * branches on the ret code, and onFinish closes the dialog.
	 */
	private void login(final String passport,final String password) {
		showLoadingDialog("登录中...");
		APICommon.login(passport, password, "",
				new HttpJsonDataHandler(context) {
					@Override
					public void recvData(JSONObject data, Object backCode)
							throws JSONException {
						int ret = BeJsonUtil.getRet(data);
						// On ret 0, setJPushInfo is called with false and the main screen opens
						// with the credentials. FLAG_ACTIVITY_SINGLE_TOP reuses an existing
						// instance on top, and finish removes this screen from the back stack.
						if (ret == 0) {
							APICommon.setJPushInfo(context, false);
							Intent intent = new Intent();
							intent.setClass(context, MainActivity.class);
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果存在就不建立新的
							startActivity(intent);
							finish();
						} else if (ret == -1002 || ret == -1006) {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.putExtra("type", -1000);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果存在就不建立新的
							startActivity(intent);
							finish();
						} else if (ret == -1036) {
							Toast.makeText(
									getContext(),
									data.getString("msg"),
									Toast.LENGTH_LONG).show();// 提示
							Intent intent = new Intent();
							intent.setClass(context, QrcodeActivity.class);
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							intent.putExtra("alias",
									data.getString("bindalias"));
							context.startActivity(intent);
						}
						else if (ret == -1000) {
							Toast.makeText(
									getContext(),
									data.getString("msg"),
									Toast.LENGTH_LONG).show();// 提示
							Intent intent = new Intent();
							intent.setClass(context, SmsActivity.class);
							intent.putExtra("phone_num", data.getString("phone"));
							intent.putExtra("passport", passport);
							intent.putExtra("password", password);
							context.startActivity(intent);
						}else {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果存在就不建立新的
							startActivity(intent);
							finish();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(String content, Throwable error) {
						// Failure only shows a toast; dismissing the loading dialog is left to
						// onFinish.
						showShortToast("登录失败，请检查网络");
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_account:
				Intent intent = new Intent(this.context, AddAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_exit_account:
				// Signing out logs out, opens the login screen and finishes, so Back cannot return
				// to the account list.
				APICommon.logout(context);
				intent = new Intent(this.context, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * Each row shows name, passport and avatar, plus a marker image that is visible only on the
	 * first row.
	 */
	private class AccountAdapter extends BaseObjectAdapter<UserInfo> {

		public AccountAdapter(Context context, List<UserInfo> dataList) {
			super(context, dataList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row view is inflated only when no recycled view is offered; ViewHolder.get
				// then looks up the row's children.
				convertView = inflater.inflate(R.layout.item_account, parent,false);
			}
			TextView txtName = ViewHolder.get(convertView, R.id.txt_name);
			TextView txtPassport = ViewHolder.get(convertView, R.id.txt_passport);
			ImageView imgHead = ViewHolder.get(convertView, R.id.iv_headimage);
			ImageView imageView = ViewHolder.get(convertView, R.id.img);
			final UserInfo info = getItem(position);
			txtName.setText(info.getName());
			txtPassport.setText(info.getPassport());
			// The else branch is needed because a recycled view may still carry VISIBLE from row
			// 0.
			if(position == 0){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
			// The avatar loads asynchronously with Config.options. The listener sets the bitmap
			// only when both the bitmap and the view are non-null.
			ImageLoader.getInstance().displayImage(
			info.getHead_url(), imgHead, Config.options,
			new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(
			String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view,loadedImage);
					if (loadedImage != null && view != null) {
					((ImageView) view).setImageBitmap(loadedImage);
						}
					}
				});
			return convertView;
		}
	}
}
