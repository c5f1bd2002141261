/*
 * Wraps a Dialog whose header title is chosen by an int content type, with a back image and a back
 * text that both dismiss it. The constructor only builds the dialog; ShowWindow must be called to
 * display it, and DismissWindow hides it.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotro.tv.R;

public class EditsettingsGeneralDialog {
	protected static final String TAG = "US " + EditsettingsGeneralDialog.class.getName();
	
	private Dialog myDialog;
	private Activity mContext;
	
	public EditsettingsGeneralDialog(Activity context, int contentType) {
		mContext = context;
		// Theme_Translucent_NoTitleBar gives the dialog a see-through background and no title bar;
		// the layout supplies its own header.
		myDialog = new Dialog(context,	android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.editsettings_general_dialog);

		ImageView backButton = (ImageView) myDialog.findViewById(R.id.general_dialog_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { DismissWindow();}; });
		
		TextView general_dialog_header_back_text = (TextView) myDialog.findViewById(R.id.general_dialog_header_back_text);
		general_dialog_header_back_text.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { DismissWindow();}; });
		
		TextView title = (TextView) myDialog.findViewById(R.id.general_dialog_header_text);
		// Values outside 0 to 3 match no case, so the title keeps whatever text the layout gives
		// it.
		switch( contentType ) {
		case 0:
			title.setText("Rules of the game");
			break;
		case 1:
			title.setText("Privacy policy");
			break;
		case 2:
			title.setText("User agreement");
			break;
		case 3:
			title.setText("Content Policy");
			break;
		}
	}
	
	public void DismissWindow() {
		myDialog.dismiss();
	}
	
	public void ShowWindow() {
		myDialog.show();
	}
	
}
