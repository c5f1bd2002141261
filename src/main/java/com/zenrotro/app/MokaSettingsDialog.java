package com.zenrotro.app;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.tv.R;

/**
 * Settings Dialog
 * 
 * */
@SuppressWarnings("deprecation")
public class MokaSettingsDialog {

	private final String TAG = "US " + MokaSettingsDialog.class.getName();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Static, so a new instance replaces the dialog that DismissWindow and ShowWindow act on.
	 */
	private static Dialog myDialog;
	private SettingsFragmentPreference preference;
	/**
	 * class constructor
	 * 
	 * @param context
	 *            - every dialog requires a context
	 * 
	 * */
	public MokaSettingsDialog(Context context) {
		mContext = context;
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.activity_settings);
		// MokaProfileActivity.mProfileActivity must be non-null; its fragment manager hosts the
		// settings fragment.
		mInflater = LayoutInflater.from(MokaProfileActivity.mProfileActivity);
		ViewGroup container = (ViewGroup) myDialog.findViewById(R.id.moka_settingsInsideFragment);

		// Put the settings preference fragment into its container
		preference = new SettingsFragmentPreference();
		// The container is in the dialog, where the activity's fragment manager cannot find it, so
		// the fragment is added without one and its view is placed in the container once created.
		// The dialog is not shown here; call ShowWindow.
		FragmentTransaction ft = MokaProfileActivity.mProfileActivity.getFragmentManager().beginTransaction();
		ft.add(preference, null).commit();
		MokaProfileActivity.mProfileActivity.getFragmentManager().executePendingTransactions();
		container.addView(preference.getView());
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
