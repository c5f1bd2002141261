/*
 * Builds and shows a one-button alert as soon as it is constructed; the button calls okPress
 * whenever a callback was given.
 */
package com.zenrotro.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UniversalDialog {
	public UniversalDialog(Context parent, String title, String message, String ok, final DialogCallback callback, boolean isModal) {
		AlertDialog.Builder alert = new AlertDialog.Builder(parent)
		.setTitle(title)
		.setMessage(message)
				
		.setNegativeButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	 if (callback != null) callback.okPress();
			}
		});
		// A modal dialog cannot be cancelled with the back key, so only the button closes it.
		alert.setCancelable(!isModal);
		alert.show();
	}
}
