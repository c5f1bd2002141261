/*
 * Shows a full-screen confirmation after a successful purchase, sends an analytics screen event
 * and closes on its button. The constructor requires an Activity but stores it as a plain Context.
 * The dialog sits in a static field that each new instance replaces.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class SuccessFullPaymentDialog {
	protected static final String TAG = "US " + SuccessFullPaymentDialog.class.getName();

	private static Dialog myDialog;
	private Context mContext;

	public SuccessFullPaymentDialog(Activity context) {
		mContext = context;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.successfull_payment_dialog);
		AppUtil.sendGAScreenEvent("Successful purchase dialog");

		Button closeBtn = (Button) myDialog.findViewById(R.id.suc_payment_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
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
