/*
 * A screen whose whole content is one JavaScript-enabled WebView built in code, so findView must
 * run before setContentView.
 */
package com.ng.mp.ui.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ng.mp.base.BaseActivity;

/** Shows the page of extra key_url, with extra key_title as the screen's title. */
public class WebActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setContentView(mWebView);
		String title = getIntent().getStringExtra("key_title");
		if (title != null)
			setTitle(title);
		mWebView.loadUrl(getIntent().getStringExtra("key_url"));
	}

	@Override
	protected void findView() {
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
	}
}
