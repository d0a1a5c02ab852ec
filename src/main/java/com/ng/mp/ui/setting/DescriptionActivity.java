/*
 * Shows the signed-in account's details from the application-wide UserDetail and displays its
 * avatar and QR code, which are first removed from the image caches. It also offers sharing,
 * saving the QR code and opening the bound microblog address. onCreate reads the detail before
 * binding views, and initData fills nothing when that detail is null. The title bar's right button
 * starts a share. Taps on the QR and microblog rows open a confirm dialog whose positive button
 * does the work.
 */
package com.ng.mp.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ng.mp.MPApplication;
import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.dialog.BaseDialog;
import com.ng.mp.model.UserDetail;
import com.ng.mp.ui.common.WebActivity;
import com.ng.mp.util.FileUtils;
import com.ng.mp.widget.TitleBar;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * @Title: DescriptionActivity.java
 * @Package: com.ng.mp.ui.setting
 * @Description: {账号说明界面  }
 */
public class DescriptionActivity extends BaseActivity implements TitleBar.OnTitleBarClickListener,View.OnClickListener{

	private TitleBar titleBar;
	
	private ImageView mImgHead;
	private ImageView mImgQRCode;
	private TextView mTextArea;
	private TextView mTextName;
	private TextView mTextPassport;
	private TextView mTextSignature;
	private TextView mTextType;
	private TextView mTextWeibo;
	private LinearLayout mLayoutPassport;
	private LinearLayout mLayoutQrcode;
	private LinearLayout mLayoutWeibo;
	
	
	/**
	 * Read once in onCreate and possibly null; initData and onRightClick both check it before use.
	 */
	private UserDetail userMpInfo;
	/**
	 * Holds the dialog most recently built by onClick; each tap on a handled row replaces it.
	 */
	private BaseDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_description);
		this.userMpInfo = MPApplication.getInstance().getUserDetail();
		findView();
		addListener();
		initData();
	}	
	
	@Override
	protected void findView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		mImgHead = (ImageView)findViewById(R.id.img_head);
		mImgQRCode = (ImageView)findViewById(R.id.img_qrcode);
		mTextArea = (TextView)findViewById(R.id.txt_area);
		mTextName = (TextView)findViewById(R.id.txt_name);
		mTextPassport = (TextView)findViewById(R.id.txt_passport);
		mTextSignature = (TextView)findViewById(R.id.txt_signature);
		mTextType = (TextView)findViewById(R.id.txt_type);
		mTextWeibo = (TextView)findViewById(R.id.txt_weibo);
		
		mLayoutPassport = (LinearLayout)findViewById(R.id.layout_passport);
		mLayoutQrcode = (LinearLayout)findViewById(R.id.layout_qrcode);
		mLayoutWeibo = (LinearLayout)findViewById(R.id.layout_weibo);
	}
	
	private void addListener(){
		titleBar.setOnTitleBarClickListener(this);
		
		mLayoutPassport.setOnClickListener(this);
		mLayoutQrcode.setOnClickListener(this);
		mLayoutWeibo.setOnClickListener(this);		
	}
	
	private void initData(){
		if(userMpInfo != null){
			mTextArea.setText(userMpInfo.getUaddress());
			mTextName.setText(userMpInfo.getUname());
			mTextPassport.setText(userMpInfo.getUpassPort());
			mTextSignature.setText(userMpInfo.getUsignature());
			mTextType.setText(userMpInfo.getUtype());
			mTextWeibo.setText(userMpInfo.getUweibo());
			
			// Both image URLs are removed from the disk and memory caches before display. A
			// changed avatar or QR code served under the same URL is then downloaded again instead
			// of shown from cache.
			DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
			DiskCacheUtils.removeFromCache(userMpInfo.getUheadUrl(), diskCache);
			DiskCacheUtils.removeFromCache(userMpInfo.getUqrcodeUrl(), diskCache);
			
			MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
			MemoryCacheUtils.removeFromCache(userMpInfo.getUheadUrl(), memoryCache);
			MemoryCacheUtils.removeFromCache(userMpInfo.getUqrcodeUrl(), memoryCache);
			
			ImageLoader.getInstance().displayImage(userMpInfo.getUheadUrl(), mImgHead);
			ImageLoader.getInstance().displayImage(userMpInfo.getUqrcodeUrl(), mImgQRCode);
		}
	}
	
	@Override
	public void onTitleClick() {
		
	}

	@Override
	public void onLeftClick() {
		
	}

	@Override
	public void onRightClick() {
		// Sharing runs only when the details are loaded, since showShare reads their fields
		// without a check.
		if (userMpInfo != null)
			showShare();
	}
	
	private void showShare() {
        // ShareSDK is initialised on every share, before the OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
        oks.setTitle(userMpInfo.getUname());
        // The share text is the name, a space, then the share URL; for the name "A" and the URL
        // "u" it is "A u".
        oks.setText(userMpInfo.getUname() + " " + userMpInfo.getUshareUrl());
        oks.setUrl(userMpInfo.getUshareUrl());
        oks.setImageUrl(userMpInfo.getUheadUrl());
        oks.show(this);
	}

	@Override
	public void onClick(View v) {
		// One cancel listener serves both dialogs; it only cancels the dialog.
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		
		switch (v.getId()) {
			case R.id.layout_qrcode:
				dialog = BaseDialog.getDialog(context, "保存二维码", "是否保存二维码", "保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Saves whatever drawable the QR image view currently holds. If
								// nothing has loaded yet, the drawable is null, nothing is saved
								// and the dialog just closes.
								Drawable drawable = mImgQRCode.getDrawable();
								if (drawable != null) {
									FileUtils fileUtils = FileUtils.getInstance(context);
									fileUtils.saveBitmap2System(
											context,
											fileUtils.drawable2Bitmap(drawable));
								}
								dialog.cancel();
							}
						}, "取消", cancelClick);
				dialog.show();
					break;
		case R.id.layout_weibo:
			dialog = BaseDialog.getDialog(context, "打开微博", "是否打开微博", "打开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The address comes from the displayed text, trimmed. Empty text or the exact
					// label compared here shows a toast instead of opening the web screen.
					String weibo = mTextWeibo.getText().toString().trim();
					if(weibo != null && weibo.length()!=0 && !weibo.equals("未绑定")){
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("key_url", weibo);
						intent.putExtra("key_title","微博");
						startActivity(intent);
					}else{
						showShortToast("微博未绑定");
					}
					dialog.cancel();
				}
			}, "取消",cancelClick);
			dialog.show();
			break;
		}
	}
}
