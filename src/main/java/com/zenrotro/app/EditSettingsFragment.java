/*
 * Builds the settings page: buttons that open the language and recording-quality choosers, a
 * logout button, and four rows that each open the same general dialog with a different content
 * type. Every handler uses the static EditInformationActivity instance as its context, so that
 * activity must be set while this page is shown. Each tap creates a new dialog object and stores
 * it in the matching field, replacing the previous one.
 */
package com.zenrotro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrotro.activity.EditInformationActivity;
import com.zenrotro.activity.LoginActivity;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class EditSettingsFragment extends Fragment {

	protected final String TAG = "US " + EditGeneralFragment.class.getName();
	
	private ChooseLanguageDialog mLangDialog;
	private ChooseRecordQualityDialog mRecQualityDialog;

	private EditsettingsGeneralDialog mGeneralPageDialog;
	
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_edit_settings, container, false);

		
		Button langChange = (Button) mView.findViewById(R.id.change_lang_btn);
		langChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only constructs the dialog with the host activity and keeps it in mLangDialog;
				// this handler makes no further call on it. The quality button below does the same
				// with mRecQualityDialog.
				mLangDialog = new ChooseLanguageDialog(EditInformationActivity.mEditInformationActivity);
			}
		});

		Button recQualityChange = (Button) mView.findViewById(R.id.change_quality_btn);
		recQualityChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRecQualityDialog = new ChooseRecordQualityDialog(EditInformationActivity.mEditInformationActivity);
			}
		});
		
		
		Button logout_from_app = (Button) mView.findViewById(R.id.logout_from_app);
		logout_from_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Logout state is cleared first. Then LoginActivity is started and the host
		        // activity is finished, so pressing back from the login screen does not return to
		        // it.
		        AppUtil.logoutFromApplication();
		        
		        Intent intent = new Intent(EditInformationActivity.mEditInformationActivity, LoginActivity.class);
		        startActivity(intent);
		        EditInformationActivity.mEditInformationActivity.finish();
			}
		});
		
		LinearLayout rules_of_the_game = (LinearLayout) mView.findViewById(R.id.profile_rules_game);
		rules_of_the_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The int selects the dialog title: 0 is rules of the game, 1 privacy policy, 2
				// user agreement and 3 content policy. The four row handlers differ only in this
				// value and the row they are bound to.
				mGeneralPageDialog = new EditsettingsGeneralDialog(EditInformationActivity.mEditInformationActivity, 0);
				mGeneralPageDialog.ShowWindow();
			}
		});
	
		LinearLayout profile_privacy_policy = (LinearLayout) mView.findViewById(R.id.profile_privacy_policy);
		profile_privacy_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGeneralPageDialog = new EditsettingsGeneralDialog(EditInformationActivity.mEditInformationActivity, 1);
				mGeneralPageDialog.ShowWindow();
			}
		});
		
	
		LinearLayout profile_user_agreement = (LinearLayout) mView.findViewById(R.id.profile_user_agreement);
		profile_user_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGeneralPageDialog = new EditsettingsGeneralDialog(EditInformationActivity.mEditInformationActivity, 2);
				mGeneralPageDialog.ShowWindow();
			}
		});
		
		
		LinearLayout profile_content_policy = (LinearLayout) mView.findViewById(R.id.profile_content_policy);
		profile_content_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGeneralPageDialog = new EditsettingsGeneralDialog(EditInformationActivity.mEditInformationActivity, 3);
				mGeneralPageDialog.ShowWindow();
			}
		});
		
		
		
		return mView;
	}
	
}
