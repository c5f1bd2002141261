/*
 * Shows the subscription status dialog when constructed, with the next auto-renewal date derived
 * from the stored premium purchase time. The store button flags the profile activity, closes the
 * dialog and opens the Play Store account page. The OK button only closes the dialog. The dialog
 * sits in a static field that each new instance replaces.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class SubscriptionDialog {
	protected static final String TAG = "US " + SubscriptionDialog.class.getName();

	private static Dialog myDialog;
	private Context mContext;

	public SubscriptionDialog(Context context) {
		mContext = context;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_subscription_status);

		Button btn_gotostore = (Button) myDialog.findViewById(R.id.subscription_go_to_playstore_btn);
		btn_gotostore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Relies on the static MokaProfileActivity.mProfileActivity being set when the
				// button is pressed.
				MokaProfileActivity.mProfileActivity.mFromGooglePlay = true;
				DismissWindow();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/account"));
				mContext.startActivity(browserIntent);
			}
		});

		Button btn_ok = (Button) myDialog.findViewById(R.id.subscription_ok_btn);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DismissWindow();
			}
		});

		/* next auto renewal date */
		Pair<String, String> finaldate = AppUtil.calculateSubscriptionEndDate(KarakoPaymentController.mPremiumPurchaseTime);
		TextView renewalDate = (TextView) myDialog.findViewById(R.id.autorenew_next_date);
		renewalDate.setText(finaldate.second);

		myDialog.show();
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
