package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;

/**
 * Shown as soon as it is constructed, on a transparent window background; the Google payment
 * button closes it.
 */
public class MokaPaymentProviderDialog {

	private final String TAG = "US " + MokaPaymentProviderDialog.class.getName();
	private Dialog myDialog;

	private Activity mContext;



	public MokaPaymentProviderDialog(Activity context) {
		mContext = context;

		myDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_payment_provider);
		// The window background is transparent, so the window adds no background of its own.
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		Button google_payment = (Button) myDialog.findViewById(R.id.google_payment_choosen);
		google_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissWindow();
			}
		});

		ShowWindow();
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
