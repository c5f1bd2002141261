package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;

/**
 * Dialog that shows the purchase packages
 * 
 * */
public class MokaPurchaseVoteDialog {

	protected static final String TAG = "US " + MokaPurchaseVoteDialog.class.getName();

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Static, so a new instance replaces the dialog that DismissWindow and ShowWindow act on.
	 */
	private static Dialog myDialog;

	/**
	 * class constructor
	 *
	 * @param context
	 *            - every dialog requires a context
	 *
	 * */
	public MokaPurchaseVoteDialog(Context context) {
		mContext = context;

		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_purchase_packages);

        Button btn_30 = (Button) myDialog.findViewById(R.id.purchase_30_package);
        btn_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

		// Shown straight from the constructor; this is the same call ShowWindow makes.
		myDialog.show();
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
