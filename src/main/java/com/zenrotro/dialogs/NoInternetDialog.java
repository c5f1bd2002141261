package com.zenrotro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrotro.tv.R;

/**
 * Tells the user there is no network connection. With finishActivity its OK button also closes
 * the activity that could not load.
 */
public class NoInternetDialog {
	public NoInternetDialog(final Activity activity, final boolean finishActivity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.NO_CONNECTION))
		.setMessage(activity.getString(R.string.PLEASE_CONNECT_TO_THE_INTERNET))
		.setNegativeButton(activity.getString(R.string.ud_ok_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finishActivity) {
					activity.finish();
				}
			}
		});
		alert.setCancelable(!finishActivity);
		alert.show();
	}
}
