/*
 * Builds a two-button alert dialog from texts and listeners; the caller shows it.
 */
package com.ng.mp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialog extends AlertDialog {

	protected BaseDialog(Context context) {
		super(context);
	}

	public static BaseDialog getDialog(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		// A null listener leaves that button only closing the dialog.
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(BUTTON_POSITIVE, okText, okListener);
		dialog.setButton(BUTTON_NEGATIVE, cancelText, cancelListener);
		return dialog;
	}
}
