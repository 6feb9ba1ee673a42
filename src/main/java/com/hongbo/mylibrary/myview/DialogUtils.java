/*
 * Builds the loading dialog from layout dialog_loading with an optional title, a message and
 * cancel rules, leaving the caller to show and dismiss it.
 */
package com.hongbo.mylibrary.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.norvilio.qllibcsj.R;

public class DialogUtils {

	/**
	 * A small dialog with a spinning progress bar and the message (TextView loading_text). A null
	 * title leaves the title bar out. Not shown yet.
	 */
	public static Dialog createLoadingDialog(Context context, String title, String message,
			boolean cancelable, boolean cancelOnTouchOutside) {
		Dialog dialog = new Dialog(context);
		if (title == null) {
			// Window features must be requested before setContentView below, or the platform
			// throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		// The layout must hold a TextView with id loading_text for the cast that follows.
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.loading_text)).setText(message);
		// Set before setCancelable: allowing outside touches would otherwise make it cancelable.
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
