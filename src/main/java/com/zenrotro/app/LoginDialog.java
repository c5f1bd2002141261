/*
 * Shows an email and password login dialog, validates the input and sends an asynchronous login
 * request whose JSON reply fills UStarApp.gMokaUser and the stored settings. The login button
 * checks connectivity first. With a network, attemptLogin validates the fields, closes this dialog
 * and opens LoginActivity's please-wait dialog. The reply callback then closes that wait dialog
 * and either shows an error or saves the user and calls the after-login callback with the premium
 * flag.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.activity.LoginActivity;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.LoginRequest;
import com.zenrotro.tv.R;
import com.zenrotro.user.USAfterLoginCallback;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog {
	protected static final String TAG = "US " + LoginDialog.class.getName();
	/**
	 * Static, so the newest instance replaces the dialog that DismissWindow and ShowWindow act on.
	 */
	private static Dialog myDialog;

	private Context mContext;
	private USAfterLoginCallback mAfterLoginInterface;

	private String mEmail;
	private String mPassword;
	/**
	 * Used to read an email from the host activity's intent; attemptLogin later overwrites mEmail
	 * with the field's text.
	 */
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
	private EditText mEmailView;
	private EditText mPasswordView;
	public ProgressBar mProgressbar;

	public LoginDialog(final Context context,
			USAfterLoginCallback afterLoginInterface) {

		mContext = context;
		mAfterLoginInterface = afterLoginInterface;
		myDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.login_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		AppUtil.sendGAScreenEvent("Login");

		try {
			// Casting the context to Activity throws ClassCastException for other contexts; the
			// catch below logs it, listeners after that point are not set, and the dialog is still
			// shown.
			Intent intent = ((Activity) mContext).getIntent();
			mEmail = intent.getStringExtra(EXTRA_EMAIL);

			mEmailView = (EditText) myDialog.findViewById(R.id.loginEmail);
			mPasswordView = (EditText) myDialog
					.findViewById(R.id.loginPassword);

			Button loginBtn = (Button) myDialog.findViewById(R.id.karako_login_btn);

			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtil.sendGAEvent("Login button", "press", "Login screen");

					// Without a network, attemptLogin is not called; pressing Close also dismisses
					// the login dialog.
					if (!Connectivity.hasNet(context)) {
						new UniversalDialog(mContext, context.getString(R.string.LOGIN_FAILED), context.getString(R.string.NO_CONNECTION), "Close", new DialogCallback() {

							@Override
							public void okPress() {
								myDialog.dismiss();
							}

							@Override
							public void noPress() {
							}
						}, false);
					} else {
						attemptLogin();
					}
				}
			});

			TextView forgotPassword = (TextView) myDialog
					.findViewById(R.id.login_dialog_forgot_password);
			forgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtil.sendGAEvent("Reset password button", "press",
							"Login screen");
					// Kept in a static UStarApp field, and the login dialog stays open behind it.
					UStarApp.mForgottenPwdDialog = new ForgottenPasswordDialog(
							mContext);
				}
			});
		} catch (Exception e) {
			AppUtil.universalException(e, TAG);
		}

		myDialog.show();
	}

	public void attemptLogin() {
		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check if the user entered an email address
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(mContext.getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError(mContext.getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		// The password is checked after the email, so when both fail both fields show errors and
		// focus goes to the password field.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(mContext.getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		}

		// On a validation failure no request is sent and the dialog stays open.
		if (cancel) {
			focusView.requestFocus();
		} else {

			LoginRequest loginService = new LoginRequest();
			// Asynchronous: the dismiss and please-wait calls below run before any reply arrives.
			loginService.sendRSLoginMessageAsync(mEmail, mPassword,
					new JsonDataCallback() {

						@Override
						public void processNormalResponse(String xmlResponse) {
						}

						@Override
						public void processJSONResponse(JSONArray response,
								String responseJSONPart) {
						}

						// Only this JSONObject overload handles the reply; the other two callbacks
						// ignore theirs.
						@Override
						public void processJSONResponse(JSONObject response,
								String responseJSONPart) {

							String status;
							String error;

							try {
								status = response.getString("status");
								// "error" must be present even on success, because getString
								// throws JSONException when a key is missing, which leads to the
								// server-error dialog.
								error = response.getString("error");

								// Any status other than "OK", compared ignoring case, is reported
								// as wrong credentials.
								if (!status.equalsIgnoreCase("OK")) {
									Log.d(TAG, "Login failed. Reason: "
											+ error);

									LoginActivity.mLoginActivity
											.ClosePleaseWaitDialog();

									AppUtil.sendGAEvent("Email login",
											"Login error", "Login screen");

									new UniversalDialog(
											mContext,
											mContext.getString(R.string.LOGIN_FAILED),
											mContext.getString(R.string.USER_NAME_PASSWORD_INCORRECT),
											"Close", null, false);

									return;
								}

								Log.d(TAG, "Login successfull...");
								JSONObject responseDataPart = (JSONObject) response
										.get("data");

								// SAVE USER DETAILS
								UStarApp.gMokaUser = new USUser();
								UStarApp.gMokaUser.userid = responseDataPart
										.getString("user_id");
								UStarApp.gMokaUser.tokenID = responseDataPart
										.getString("id");
								UStarApp.gMokaUser.privileges = responseDataPart
										.getString("privileges");

								String premium = responseDataPart
										.getString("premium");
								// Only a value of 1 sets mPremium; any other number leaves it as
								// USUser sets it.
								if (Integer.parseInt(premium) == 1) {
									UStarApp.gMokaUser.mPremium = true;
								}

								UStarApp.gMokaUser.email = mEmail;
								UStarApp.gMokaUser.password = mPassword;

							} catch (JSONException e) {
								AppUtil.universalException(e, TAG);
								// The login dialog is already closed: end the wait and say so.
								LoginActivity.mLoginActivity
										.ClosePleaseWaitDialog();
								new UniversalDialog(
										mContext,
										mContext.getString(R.string.LOGIN_FAILED),
										mContext.getString(R.string.SERVER_ERROR),
										"Close", null, false);
								return;
							}

							// Save user information to settings
							UStarApp.gSettings.saveSetting(
									"stored_app_email", mEmail);
							UStarApp.gSettings.saveSetting(
									"stored_app_password", mPassword);

							UStarApp.gSettings.saveSetting(
									"stored_app_userid",
									UStarApp.gMokaUser.userid);
							UStarApp.gSettings.saveSetting(
									"stored_app_privileges",
									UStarApp.gMokaUser.privileges);
							UStarApp.gSettings.saveSetting(
									"stored_app_user_token_id",
									UStarApp.gMokaUser.tokenID);

							Toast.makeText(
									mContext,
									mContext.getString(R.string.SUCCESFUL_LOGIN),
									Toast.LENGTH_SHORT).show();

							AppUtil.sendGAEvent("Email login",
									"successful login", "Login screen");

							// The wait dialog is closed before the callback runs, and the callback
							// receives the premium flag.
							LoginActivity.mLoginActivity
									.ClosePleaseWaitDialog();
							mAfterLoginInterface
									.execute(UStarApp.gMokaUser.mPremium);

							InputMethodManager inputManager = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);

							// Hides the keyboard from whichever view has focus in the host
							// activity, and is skipped when no view has focus.
							View v = ((Activity) mContext).getCurrentFocus();
							if (v != null) {
								inputManager.hideSoftInputFromWindow(
										v.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});

			// Because the dialog is dismissed right after sending, the error paths cannot return
			// to it and show a UniversalDialog instead.
			DismissWindow();

			LoginActivity.mLoginActivity.OpenPleaseWaitDialog();
		}
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
