/*
 * Lets the user pick a camera recording quality from a spinner of quality names. It preselects the
 * stored CAMERA_QUALITY setting. On save, it maps the chosen name back to a CamcorderProfile
 * constant and stores it. Cancel just closes the dialog.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.CamcorderProfile;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrotro.tv.R;

public class ChooseRecordQualityDialog {
	private Context mContext;
	private Dialog myDialog;
	
	
	public ChooseRecordQualityDialog(Context context){
		mContext = context;
		
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.choose_rec_quality_dialog);	
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		final Spinner spinner = (Spinner) myDialog.findViewById(R.id.quality_holder_spinner);
				
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
		        mContext, R.layout.spinner_item, context.getResources().getStringArray(R.array.pref_recording_quality_entries)); 
		
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(spinnerArrayAdapter);
		
		// With no stored value the default is QUALITY_HIGH, so first use preselects the first
		// entry.
		int curQuality = UStarApp.gSettings.getSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_HIGH);		
		
		// Maps stored constants to spinner positions: HIGH to 0, 480P to 1, LOW to 2. Any other
		// stored value leaves the spinner at its default first position.
		switch(curQuality){
		case CamcorderProfile.QUALITY_HIGH: spinner.setSelection(0);
											break;
		case CamcorderProfile.QUALITY_480P: spinner.setSelection(1);
										break;
		case CamcorderProfile.QUALITY_LOW: spinner.setSelection(2);
		}

		Button cancel = (Button)myDialog.findViewById(R.id.quality_select_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});
		
		Button save = (Button)myDialog.findViewById(R.id.quality_select_save);
		save.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				String sel = spinner.getSelectedItem().toString();
				// Matching is on the exact displayed text, so the array entries must read High,
				// Medium and Low. Any other text saves nothing, yet the toast below still reports
				// a saved configuration.
				switch(sel){
				case "High" : UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_HIGH);					
							  Log.i("DEBUG", "quality high");
							  break;
							  
				// Medium is stored as QUALITY_480P, not as a separate medium profile.
				case "Medium" : UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_480P);
									  Log.i("DEBUG", "quality medium");
									  break;
				
				case "Low" : UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_LOW);					
							 Log.i("DEBUG", "quality low");
							 break;
				}
				
				Toast.makeText(mContext, "New configuration saved", Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
			}
		});
				
		myDialog.show();
	}
	
}
