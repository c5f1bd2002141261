package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrotro.dialogs.PromoCodeDialogCallback;
import com.zenrotro.tv.R;

/**
 * Dialog that asks for the promo code
 * 
 * */
@SuppressWarnings("deprecation")
public class MokaPromoCodeDialog {
	
	protected static final String TAG = "US " + MokaPromoCodeDialog.class.getName();

	private Context mContext;
	/**
	 * Static, so each new instance replaces the dialog that every instance's DismissWindow acts
	 * on.
	 */
	private static Dialog myDialog;

	/**
	 * class constructor
	 * 
	 * @param context
	 *            - every dialog requires a context
	 * @param callback
	 *            - receives the entered promo code, or an empty string
	 * 
	 * */
	public MokaPromoCodeDialog(Context context, final PromoCodeDialogCallback callback) {
		// Builds the dialog without showing it; call ShowWindow.
		mContext = context;
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_promo_dialog);
		

		// Continue
		TextView continueTxt = (TextView) myDialog.findViewById(R.id.promo_continue);
		// ORs in the underline flag so the paint flags already set are kept.
		continueTxt.setPaintFlags(continueTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		continueTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continue reports an empty string. Send with an empty field also reports "", so
				// the callback cannot tell the two apart.
				callback.finished("");
				DismissWindow();
			}
		});
		
		Button promo_send = (Button) myDialog.findViewById(R.id.promo_send);
		
		promo_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText promo_code_input = (EditText) myDialog.findViewById(R.id.promo_code_input);
				// The callback runs before the dialog is dismissed.
				callback.finished(promo_code_input.getText().toString());
				DismissWindow();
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
