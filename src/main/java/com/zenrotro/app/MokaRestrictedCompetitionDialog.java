package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;

/**
 * Dialog shown for a restricted competition
 * 
 * */
public class MokaRestrictedCompetitionDialog {
	
	protected static final String TAG = "US " + MokaRestrictedCompetitionDialog.class.getName();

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
	public MokaRestrictedCompetitionDialog(Context context) {
		mContext = context;
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_restricted_comp);
		
		Button closeBtn = (Button) myDialog.findViewById(R.id.upgrade_close_btn);
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DismissWindow();
			}
		});

		// Shown as soon as it is constructed; the close button dismisses it.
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
