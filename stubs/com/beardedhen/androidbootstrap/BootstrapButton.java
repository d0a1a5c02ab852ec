/* Stand-in for the Android Bootstrap library's BootstrapButton, which no registry serves in a form
 * this build can use: a plain Button. */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

	/**
	 * Bootstrap styling attributes in attrs have no effect.
	 */
	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
