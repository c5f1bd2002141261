/*
 * Shows a translucent, untitled dialog whose email field is filled from the stored app email, and
 * asks the backend to send a password reset for that address. Back only dismisses the dialog. Send
 * checks the address and the network, then URL-encodes the address and fires an async request. The
 * JSON callbacks hide the progress bar. An "OK" status shows a toast and closes the dialog; any
 * other reply opens a notice dialog on top and leaves this one open.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.ParentRequest;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the backend to send a password reset mail to the given address. Shows itself when built.
 */
public class ForgottenPasswordDialog {
	protected static final String TAG = "US " + ForgottenPasswordDialog.class.getName();

	private Dialog myDialog;
	private Context mContext;
	private EditText mEmailView;
	private ProgressBar mProgressbar;

	public ForgottenPasswordDialog(Context context) {
		mContext = context;

		// The translucent no-title theme plus a transparent window background leave only the
		// layout's own drawing visible.
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.forgotten_password_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		AppUtil.sendGAScreenEvent("Forgotten password");

		mEmailView = (EditText) myDialog.findViewById(R.id.forgotten_pwd_email);
		// Uses the "stored_app_email" setting and falls back to an empty field when that setting
		// is absent.
		mEmailView.setText(UStarApp.gSettings.getSetting("stored_app_email", ""));

		mProgressbar = (ProgressBar) myDialog.findViewById(R.id.forgotten_pwd_pbar);

		Button sendBtn = (Button) myDialog.findViewById(R.id.forgotten_pwd_send_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtil.sendGAEvent("Send button", "press", "Forgotten password");
				SendResetRequest();
			}
		});

		Button backBtn = (Button) myDialog.findViewById(R.id.forgotten_pwd_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
			}
		});

		myDialog.show();
	}

	/**
	 * Checks the address as the login dialog does, then sends it to the user API's
	 * "forgotpassword" action; an "OK" status closes the dialog.
	 */
	private void SendResetRequest() {
		// Clears an earlier error first, so a corrected address does not keep showing the old
		// message.
		mEmailView.setError(null);
		String email = mEmailView.getText().toString().trim();

		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(mContext.getString(R.string.error_field_required));
			mEmailView.requestFocus();
			return;
		}
		// This is the only format check, so an address such as "a@" passes and is left for the
		// server to judge.
		if (!email.contains("@")) {
			mEmailView.setError(mContext.getString(R.string.error_invalid_email));
			mEmailView.requestFocus();
			return;
		}
		if (!Connectivity.hasNet(mContext)) {
			new UniversalDialog(mContext, mContext.getString(R.string.NO_CONNECTION),
					mContext.getString(R.string.PLEASE_CONNECT_TO_THE_INTERNET), "Ok", null, false);
			return;
		}

		String encodedEmail = "";
		try {
			encodedEmail = URLEncoder.encode(email, "UTF-8");
		} catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}

		// The bar stays visible until one of the JSON callbacks below hides it.
		mProgressbar.setVisibility(View.VISIBLE);

		// USER_SEND_USER_ABOUT is the bare user API address ("user.php?action="), to which
		// UserService appends its action names the same way.
		new ParentRequest().sendHTTPMessageAsync(USSettings.USER_SEND_USER_ABOUT + "forgotpassword&email=" + encodedEmail,
				new JsonDataCallback() {
					@Override
					public void processJSONResponse(JSONArray response, String result) {
						mProgressbar.setVisibility(View.INVISIBLE);
						new UniversalDialog(mContext, mContext.getString(R.string.NOTIFICATION),
								mContext.getString(R.string.SERVER_ERROR), "Ok", null, false);
					}

					@Override
					public void processJSONResponse(JSONObject response, String result) {
						Log.d(TAG, result);
						mProgressbar.setVisibility(View.INVISIBLE);

						// The status is compared case-insensitively, so "ok" also succeeds. Any
						// other or absent status gets the no-account message.
						String status = AppUtil.getAJSONValue(response, "status");
						if ("OK".equalsIgnoreCase(status)) {
							Toast.makeText(mContext, "Please check your mailbox, we have sent you an email to reset your password.",
									Toast.LENGTH_LONG).show();
							myDialog.dismiss();
						} else {
							new UniversalDialog(mContext, mContext.getString(R.string.NOTIFICATION),
									"No account was found with this email address.", "Ok", null, false);
						}
					}

					@Override
					public void processNormalResponse(String result) {
					}
				}, true);
	}
}
