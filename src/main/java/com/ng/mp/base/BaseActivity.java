/*
 * Base for the app's screens. It keeps the activity as context and owns one reusable loading
 * dialog. It closes the screen on a rightward fling, which is checked on every touch before the
 * views see it. Subclasses bind their views in findView.
 */
package com.ng.mp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {
	protected Context context;
	private ProgressDialog loadingDialog;
	private boolean swipeBackEnable = true;
	private GestureDetector swipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 右滑返回
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling counts as swipe-back when it moves right and its horizontal travel is
				// more than twice the vertical. For example, dx 300 with dy 100 qualifies, but dy
				// 160 does not; e1 is checked because the gesture's start may be missing.
				if (swipeBackEnable && e1 != null && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY()) * 2
						&& velocityX > 0) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event that completes a swipe-back is not passed on, so it never also reaches the
		// buttons or lists beneath.
		if (swipeDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	protected abstract void findView();

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	public void showLoadingDialog(String message) {
		if (loadingDialog == null)
			loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
