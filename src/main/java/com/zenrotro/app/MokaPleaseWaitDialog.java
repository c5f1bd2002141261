package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.zenrotro.tv.R;

/**
 * Dialog that asks the user to wait
 * 
 * */
@SuppressWarnings("deprecation")
public class MokaPleaseWaitDialog {

	private Context mContext;
	/**
	 * Not static, so each instance owns and dismisses its own dialog.
	 */
	private Dialog myPleaseWaitDialog;
	/**
	 * class constructor
	 * 
	 * */
	public MokaPleaseWaitDialog(Context context) {
		mContext = context;
		myPleaseWaitDialog = new Dialog(mContext,
			android.R.style.Theme_Translucent_NoTitleBar);
		myPleaseWaitDialog.setContentView(R.layout.pleasewait_dialog);
		myPleaseWaitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Shown from the constructor, so the caller must keep the instance to call DismissWindow
		// when the work ends.
		ShowWindow();
	}

	/**
	 * Function that dismiss the window
	 * */
	public void DismissWindow() {
		myPleaseWaitDialog.dismiss();
	}

	/**
	 * Function that shows the window
	 * */
	public void ShowWindow() {
		myPleaseWaitDialog.show();
	}
}
