/*
 * Forwards each onSizeChanged to one optional listener after the superclass has handled it; a
 * later setOnResizeListener replaces the earlier listener.
 */
package com.ng.mp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that reports its size changes, such as when the soft keyboard shows or hides. */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, only LinearLayout handles the change.
		if (mListener != null)
			mListener.OnResize(w, h, oldw, oldh);
	}
}
