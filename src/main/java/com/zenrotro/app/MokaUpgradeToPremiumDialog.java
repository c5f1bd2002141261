/*
 * Prepares, without showing, a translucent popup asking the user to go premium; callers must call
 * ShowWindow to display it. Upgrade opens the current user's own profile screen with the purchase
 * flow requested, and close dismisses the popup. The dialog sits in a static field shared by every
 * instance.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.tv.R;

public class MokaUpgradeToPremiumDialog {

	protected static final String TAG = "US "
			+ MokaUpgradeToPremiumDialog.class.getName();

	private static Dialog myDialog;

	private Context mContext;

	public MokaUpgradeToPremiumDialog(final Context context) {

		mContext = context;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_need_to_be_premium);
		
		Button upgradeBtn = (Button) myDialog.findViewById(R.id.upgrade_btn);
		upgradeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen receives the signed-in user's id plus own_profile and
				// openpurchase both true; this click does not dismiss the popup.
				Intent intent = new Intent(mContext, MokaProfileActivity.class);
				intent.putExtra("user_id", UStarApp.gMokaUser.userid);
				intent.putExtra("own_profile", true);
				intent.putExtra("openpurchase", true);
				mContext.startActivity(intent);			
			}
		});

		Button closeBtn = (Button) myDialog.findViewById(R.id.upgrade_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissWindow();
			}
		});
		
		
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
