/*
 * Builds three text views in code: a left arrow, a title that takes the spare width, and a right
 * label. All three share one click handler that tells them apart by identity.
 */
package com.ng.mp.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar: a back arrow on the left that closes the screen, the title (attribute "title") and a
 * button on the right (attribute "right"). Clicks also go to the OnTitleBarClickListener.
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {
	private TextView mLeft, mTitle, mRight;
	private OnTitleBarClickListener mListener;

	public interface OnTitleBarClickListener {
		void onTitleClick();

		void onLeftClick();

		void onRightClick();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mLeft = addText("<", 0);
		// Both attributes are read as resource ids with no namespace. A missing one gives id 0,
		// which getString cannot resolve, so the layout must set both.
		mTitle = addText(context.getString(attrs.getAttributeResourceValue(null, "title", 0)), 1);
		mRight = addText(context.getString(attrs.getAttributeResourceValue(null, "right", 0)), 0);
	}

	private TextView addText(String text, float weight) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setPadding(24, 0, 24, 0);
		view.setOnClickListener(this);
		// Weight 0 wraps the text. Weight 1 gets width 0 plus all the leftover space, which pushes
		// the right label to the edge.
		addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The arrow closes the screen even without a listener, and before the listener hears of
		// it; the context must be an Activity.
		if (v == mLeft)
			((Activity) getContext()).finish();
		if (mListener == null)
			return;
		if (v == mLeft)
			mListener.onLeftClick();
		else if (v == mRight)
			mListener.onRightClick();
		else
			mListener.onTitleClick();
	}
}
