/*
 * Shows a translucent notice that competitions are coming soon, and its OK button dismisses it.
 * The constructor shows the dialog at once, so creating an instance is enough to display it.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.zenrotro.tv.R;

public class CompetitionCommingSoonDialog{
	
	private Context mContext;
	private Dialog myDialog;
	
	public CompetitionCommingSoonDialog(Context context){
		mContext = context;
		
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_competition_commingsoon);	
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		Button comming_soon_ok_btn = (Button)myDialog.findViewById(R.id.comming_soon_ok_btn);
		comming_soon_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calls DismissWindow, the same method outside code can use to close the notice.
				DismissWindow();
			}
		});
		
		ShowWindow();
	}
	
	///////////////General function/////////////
	
	public void DismissWindow(){
		myDialog.dismiss();
	}

	public void ShowWindow(){
		myDialog.show();
	}
}
