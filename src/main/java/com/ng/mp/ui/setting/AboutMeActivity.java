/*
 * Shows the installed app version and opens two fixed pages in the in-app web screen when their
 * text views are tapped. onCreate binds the views first, then attaches listeners and fills the
 * version text, because both later steps use the fields that findView sets.
 */
package com.ng.mp.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ng.mp.R;
import com.ng.mp.base.BaseActivity;
import com.ng.mp.ui.common.WebActivity;
import com.ng.mp.util.AppUtil;

/**
 * @Title: AboutMeActivity.java
 * @Package: com.ng.mp.ui.setting
 * @Description: {关于我们界面}
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTextVersion;
	private TextView mTextWebsite;
	private TextView mTextWeibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_about_me);
		findView();
		addListener();
		initData();
	}	
	
	@Override
	protected void findView() {
		mTextVersion = (TextView)findViewById(R.id.txt_version);
		mTextWebsite = (TextView)findViewById(R.id.txt_website);
		mTextWeibo = (TextView)findViewById(R.id.txt_weibo);
	}
	
	private void addListener(){
		mTextWebsite.setOnClickListener(this);
		mTextWeibo.setOnClickListener(this);
	}
	
	private void initData(){
		// The version from AppUtil gets a "V " prefix, so a version of 1.2 is shown as "V 1.2".
		mTextVersion.setText("V " + AppUtil.getVersion(context));
	}

	@Override
	public void onClick(View v) {
		// The target is picked by the clicked view's resource id, so both text views share this
		// one handler.
		Intent intent = new Intent(context, WebActivity.class);
		switch (v.getId()) {
			case R.id.txt_website:		
				// The title and address go under the keys key_title and key_url, the same keys the
				// other screens here use when they open WebActivity.
				intent.putExtra("key_title", "官网");
				intent.putExtra("key_url", "http://app.example");
				break;
			case R.id.txt_weibo:	
				intent.putExtra("key_title", "微博");
				intent.putExtra("key_url", "http://weibo.com/u/1000000000");
				break;
		}
		startActivity(intent);
	}
}
