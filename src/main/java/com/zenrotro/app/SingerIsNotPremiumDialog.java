/*
 * Shows a full-screen notice from the moka_singer_is_not_premium layout as soon as it is
 * constructed, and its OK button closes it. The dialog sits in a static field, so DismissWindow
 * and ShowWindow on any instance act on the most recently built dialog.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;

public class SingerIsNotPremiumDialog {
	protected static final String TAG = "US " + SingerIsNotPremiumDialog.class.getName();

	private static Dialog myDialog;
	private Context mContext;

	public SingerIsNotPremiumDialog(Context context) {
		mContext = context;

		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_singer_is_not_premium);

		Button okBtn = (Button) myDialog.findViewById(R.id.singer_is_nor_premium_OK_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DismissWindow();
			}
		});

		ShowWindow();
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
