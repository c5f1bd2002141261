/*
 * Builds and immediately shows a translucent share popup for one URL, logging a screen event on
 * creation. The close button dismisses it; the Facebook button logs an event and hands the URL to
 * the app-wide Facebook controller, while the other three buttons all go through share(). The
 * dialog lives in a static field, so each new instance replaces the dialog that every instance's
 * DismissWindow and ShowWindow act on.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

@SuppressWarnings("unused")
public class MokaShareDialog{
	

	protected static final String TAG = "US " + MokaShareDialog.class.getName();
	private static Dialog myDialog;
	private Context mContext;


	public MokaShareDialog(final Context context, final String share_url)
	{
		mContext = context;	
		
		Log.d(TAG, "Share url : " + share_url);
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		myDialog.setContentView(R.layout.moka_share_dialog);
		// The window background is made transparent so only the layout's own drawing shows around
		// the content.
		myDialog.getWindow().setBackgroundDrawable(new  ColorDrawable(Color.TRANSPARENT));
		
		AppUtil.sendGAScreenEvent("Sharing");
		
		ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.moka_player_comment_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DismissWindow();
			}
		});
		
		ImageView faceBtn = (ImageView) myDialog.findViewById(R.id.share_facebook);
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.sendGAEvent("Facebook sharing button","press",share_url );
				// mContext is cast to Activity here, so the dialog must be built with an Activity
				// context or this click throws ClassCastException.
				UStarApp.gFacebookController.share((Activity) mContext , share_url);
			}
		});
		
		ImageView twitterBtn = (ImageView) myDialog.findViewById(R.id.share_twitter);
		twitterBtn.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	share(share_url);
		    }
		});
		
		
		ImageView emailBtn = (ImageView) myDialog.findViewById(R.id.share_email);
		emailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(share_url);
			}
		});
		
		
		ImageView messageShareBtn = (ImageView) myDialog.findViewById(R.id.share_message);
		messageShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(share_url);
			}
		});
		
		ShowWindow();
	}

	
	/**
	 * Sends an ACTION_SEND intent carrying the URL as text/plain extra text and lets the system
	 * resolve the receiving app; the Twitter, email and message buttons all take this same path.
	 */
	private void share(final String share_url) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, share_url);
		sendIntent.setType("text/plain");
		mContext.startActivity(sendIntent);
	}



	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow()
	{
		myDialog.show();
	}
}
