/*
 * Shows a translucent language picker whose spinner lists the entries of the recording-language
 * string array. Cancel closes the dialog. Save reads the selected text and acts only when it
 * matches English, ignoring case. In that case it switches the app locale, stores the choice and
 * confirms with a toast.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class ChooseLanguageDialog {
	private Context mContext;
	private Dialog myDialog;
	
	public ChooseLanguageDialog(Context context){
		mContext = context;
		
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.choose_language_dialog);	
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		final Spinner spinner = (Spinner) myDialog.findViewById(R.id.language_holder_spinner);
				
		// The same spinner_item layout serves both the closed spinner and its drop-down rows.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
		        mContext, R.layout.spinner_item, context.getResources().getStringArray(R.array.pref_recording_language_entries)); 
		
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(spinnerArrayAdapter);
		
		Button cancel = (Button)myDialog.findViewById(R.id.language_select_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		
		Button save = (Button)myDialog.findViewById(R.id.language_select_save);
		save.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				String sel = spinner.getSelectedItem().toString();
				// Only English is handled here; any other selection falls through to the dismiss
				// below without changing the locale or the stored setting.
				if (sel.equalsIgnoreCase("English")){
					AppUtil.setLocale(mContext, "en");					
					// Stores the code under LOCALE in the app-wide settings, alongside applying it
					// to the current context.
					UStarApp.gSettings.saveSetting("LOCALE", "en");
					Toast.makeText(mContext, "Language configured", Toast.LENGTH_SHORT).show();
				}
				
				// Reached for every selection, so Save always closes the dialog.
				myDialog.dismiss();
			}
		});
				
		myDialog.show();
	}
}
