/*
 * Builds and immediately shows a full-screen translucent dialog that displays the karabucks
 * balance passed in by the caller. It offers three exits: a confirm button that shows a short
 * toast, a buy button that opens the payment dialog, and a close icon. Each exit dismisses the
 * dialog.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.dialogs.AfterKarabucksCallback;
import com.zenrotro.tv.R;

public class AddKarabucksDialog {
	/**
	 * Static, so each new instance replaces it, and DismissWindow or ShowWindow on any instance
	 * acts on the most recently built dialog.
	 */
	private static Dialog myDialog;
	protected static final String TAG = "US " + LibrarySingDialog.class.getName();
	
	private Activity mContext;
	
	private TextView karabucks_number;
	
	private String mCurrentBucks;
	
	private Button mAddKarabuckBtn;
	
	
	public AddKarabucksDialog(final Activity context, String current_bucks)
	{
		this.mContext=context;
		this.mCurrentBucks = current_bucks;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.addkarabucks);
		
		karabucks_number = (TextView) myDialog.findViewById(R.id.add_karabucks_number);
		// current_bucks is shown exactly as given; no parsing or formatting happens here.
		karabucks_number.setText(mCurrentBucks);
		
		mAddKarabuckBtn = (Button) myDialog.findViewById(R.id.use_karabucks_confirm_btn);
		
		mAddKarabuckBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Karabucks added", Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
				
			}
		});
		
		Button buy_add_karabucks_btn = (Button) myDialog.findViewById(R.id.buy_add_karabucks_btn);
		
		buy_add_karabucks_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After a successful purchase the callback writes the app-wide user's credits into
				// the count view. This dialog itself is dismissed right after the payment dialog
				// is created.
				new ChoosePaymentBucksDialog(mContext, UStarApp.gMokaUser.credits, new AfterKarabucksCallback() {
					
					@Override
					public void successKarabucksBuy() {
						karabucks_number.setText(UStarApp.gMokaUser.credits);
						
					}
				});
				
				myDialog.dismiss();
				
				
			}
		});
		
		ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.close_karabucks_dialog);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				myDialog.dismiss();
				
			}
		});
		
		// The constructor ends by showing the dialog, so callers need not call ShowWindow
		// themselves.
		ShowWindow();
	}
	
	public void DismissWindow()
	{
		myDialog.dismiss();
	}
	
	public void ShowWindow()
	{
		
		
		myDialog.show();		
		
	}
	
}
