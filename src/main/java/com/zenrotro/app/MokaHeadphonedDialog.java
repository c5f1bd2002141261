package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.tv.R;

/**
 * Dialog that asks the user to use headphones
 * 
 * */
public class MokaHeadphonedDialog {
	
	protected static final String TAG = "US " + MokaHeadphonedDialog.class.getName();

	private Context mContext;
	/**
	 * Static, so each new instance replaces the dialog that every instance's DismissWindow and
	 * ShowWindow act on.
	 */
	private static Dialog myDialog;

	/**
	 * class constructor
	 * 
	 * @param context
	 *            - every dialog requires a context
	 * @param callback
	 *            - called when the OK button is pressed
	 * 
	 * */
	public MokaHeadphonedDialog(Context context, final DialogCallback callback) {
		// Builds the dialog but does not show it; call ShowWindow.
		mContext = context;
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_use_headphones);
		
		// OK button
		TextView lets_sing_start = (TextView) myDialog.findViewById(R.id.headphones_ok_btn);
		// The dialog is dismissed before okPress runs, so the callback finds it already closed.
		lets_sing_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DismissWindow();
				callback.okPress();
			}
		});
	}

	
	
	/**
	 * Function that dismiss the window
	 * */
	public void DismissWindow() {
		myDialog.dismiss();
	}

	/**
	 * Function that shows the window
	 * */
	public void ShowWindow() {
		myDialog.show();
	}
}
