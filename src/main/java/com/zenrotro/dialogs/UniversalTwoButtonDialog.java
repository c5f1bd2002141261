package com.zenrotro.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Yes / no question shown at once; yes calls okPress(), no calls noPress(). A null title shows
 * the message alone.
 */
public class UniversalTwoButtonDialog {
	public UniversalTwoButtonDialog(Context parent, String title, String message, final DialogCallback callback) {
		AlertDialog.Builder alert = new AlertDialog.Builder(parent)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.okPress();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.noPress();
			}
		});
		// Only the two buttons answer the question.
		alert.setCancelable(false);
		alert.show();
	}
}
