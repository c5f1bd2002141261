/*
 * Shows a full-screen sign-up dialog, validates its form, registers the account and then logs in
 * with the same credentials. The constructor builds and shows the dialog, and the create-account
 * button calls checkRegForm, which checks connectivity and the required fields before calling
 * register. register waits for the registration result. On status OK it starts an asynchronous
 * login whose callback fills UStarApp.gMokaUser, saves the credentials in gSettings, dismisses the
 * dialog and passes the premium flag to the after-login callback. The dialog is held in a static
 * field, so each new instance replaces the dialog that DismissWindow and ShowWindow act on for
 * every instance.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.services.EmailRegister;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.LoginRequest;
import com.zenrotro.tv.R;
import com.zenrotro.user.USAfterLoginCallback;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpDialog {
	protected static final String TAG = "US " + SignUpDialog.class.getName();

	private static Dialog myDialog;
	private Context mContext;
	private USAfterLoginCallback mAfterLoginInterface;
	private EditText mEmailView;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private EditText mPasswordAgainView;

	public SignUpDialog(Context context, USAfterLoginCallback afterLoginInterface) {
		mContext = context;
		mAfterLoginInterface = afterLoginInterface;

		// The translucent no-title theme plus a transparent window background leaves only the
		// layout's own content visible.
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.sign_up_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		AppUtil.sendGAScreenEvent("Sign Up");

		// ************ setup form *******************/
		mEmailView = (EditText) myDialog.findViewById(R.id.registerEmail);
		mUsernameView = (EditText) myDialog.findViewById(R.id.registerUsername);
		mPasswordView = (EditText) myDialog.findViewById(R.id.registerPassword);
		mPasswordAgainView = (EditText) myDialog.findViewById(R.id.registerPassword2);

		// ************* back to login dialog ***********/
		TextView	back_to_login_link = (TextView) myDialog.findViewById(R.id.back_to_login_link);
		back_to_login_link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DismissWindow();
			}
		});

		//************** sign up ********************/
		Button singUpBtn = (Button) myDialog.findViewById(R.id.createAccountBtn);
		singUpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkRegForm();
			}
		});

		myDialog.show();
	}

	public void checkRegForm() {
		AppUtil.sendGAEvent("Sing Up button", "press", "Sign Up screen");
		// When offline, an error dialog is shown whose OK button also closes the sign-up dialog,
		// and no validation runs.
		if (!Connectivity.hasNet(mContext)) {
			new UniversalDialog(mContext, mContext.getString(R.string.LOGIN_FAILED),
					mContext.getString(R.string.NO_CONNECTION), "Close", new DialogCallback() {

						@Override
						public void okPress() {
							DismissWindow();
						}

						@Override
						public void noPress() {
						}

					}, false);
		}
		else {
			// Store values at the time of the registration attempt.
			String mEmail = mEmailView.getText().toString();
			String mUsername = mUsernameView.getText().toString();
			String mPassword = mPasswordView.getText().toString();
			String mPassword2 = mPasswordAgainView.getText().toString();
			// cancel gathers the results of all checks, so every empty field gets its error at
			// once instead of stopping at the first one.
			boolean cancel = false;
			// Errors from a previous attempt are cleared before the fields are checked again.
			mEmailView.setError(null);
			mUsernameView.setError(null);
			mPasswordView.setError(null);
			mPasswordAgainView.setError(null);

			/* Validation of UI form */
			if (mEmail.equalsIgnoreCase("")) {
				mEmailView.setError(mContext.getString(R.string.error_field_required));
				cancel = true;
			}

			if (mUsername.equalsIgnoreCase("")) {
				mUsernameView.setError(mContext.getString(R.string.error_field_required));
				cancel = true;
			}

			if (mPassword.equalsIgnoreCase("")) {
				mPasswordView.setError(mContext.getString(R.string.error_field_required));
				cancel = true;
			}

			if (mPassword2.equalsIgnoreCase("")) {
				mPasswordAgainView.setError(mContext.getString(R.string.error_field_required));
				cancel = true;
			}
			/* Validation of UI form */

			if (!cancel) {

				// The two password entries must match exactly, case included. On a mismatch only a
				// toast is shown and no request is sent.
				if (mPassword.equals(mPassword2)) {
					// An empty partner code is always passed from this form.
					register(mEmail, mUsername, mPassword, "");
				} else
					Toast.makeText(mContext, mContext.getString(R.string.error_password_mismatch), Toast.LENGTH_LONG)
							.show();
			}
		}
	}

	/**
	 * Returns true on every path, because exceptions are caught and logged instead of rethrown.
	 */
	private boolean register(String email, String username, String password, String partnercode) {
		EmailRegister reg;

		reg = new EmailRegister(mContext);
		try {
			// get() makes this method wait for the registration result before continuing. The
			// arguments go in the order username, email, password, partner code.
			String result = reg.execute(username, email, password, partnercode).get();

			// A response that is not JSON or has no status field throws, and the outer catch
			// handles it.
			if (new JSONObject(result).getString("status").equalsIgnoreCase("OK")) {
				AppUtil.sendGAEvent("Email sign up", "successful", "Sign Up screen");
				Toast.makeText(mContext, mContext.getString(R.string.registration_success), Toast.LENGTH_LONG).show();

				//**************** Auto login *********************/
				LoginRequest loginService = new LoginRequest();
				// The login result arrives later in processJSONResponse. Until then the sign-up
				// dialog stays open.
				loginService.sendRSLoginMessageAsync(email, password, new JsonDataCallback() {

					@Override
					public void processNormalResponse(String normalResponse) {}

					@Override
					public void processJSONResponse(JSONObject obj, String sourceTag) {
						try {
							String status = obj.getString("status");
							// getString throws JSONException when a key is absent, even when
							// status is OK. The catch below then returns before anything is saved.
							String error = obj.getString("error");

							// Check for error (wrong username or password)
							if (!status.equalsIgnoreCase("OK")) {
								Log.d(TAG, "Login failed. Reason: " + error);
								AppUtil.sendGAEvent("Email login", "Login error", "Login screen");
								// show login failed dialog
								new UniversalDialog(mContext, mContext.getString(R.string.LOGIN_FAILED),
										mContext.getString(R.string.USER_NAME_PASSWORD_INCORRECT), "Close",
										null, false);
								// Returning here skips saving, dismissal and the after-login
								// callback, so the dialog stays open.
								return;

							} else {
								// reading user data from the data part of the response
								Log.d(TAG, "Login successfull...");

								JSONObject responseDataPart = (JSONObject) obj.get("data");

								UStarApp.gMokaUser = new USUser();
								UStarApp.gMokaUser.userid = responseDataPart.getString("user_id");
								UStarApp.gMokaUser.username = username;
								UStarApp.gMokaUser.tokenID = responseDataPart.getString("id");
								UStarApp.gMokaUser.privileges = responseDataPart.getString("privileges");

								String isPremium = responseDataPart.getString("premium");
								// Only the value 1 sets mPremium; any other number leaves the
								// field as USUser created it.
								if (Integer.parseInt(isPremium) == 1)
									UStarApp.gMokaUser.mPremium = true;

								UStarApp.gMokaUser.email = email;
								UStarApp.gMokaUser.password = password;

							} // end of else statement
						} catch (JSONException e) {
							AppUtil.universalException(e, TAG);
							return;
						}

						/* saving email and password to settings db */
						UStarApp.gSettings.saveSetting("stored_app_email", email);
						UStarApp.gSettings.saveSetting("stored_app_password", password);
						UStarApp.gSettings.saveSetting("stored_app_userid", UStarApp.gMokaUser.userid);
						UStarApp.gSettings.saveSetting("stored_app_privileges",
								UStarApp.gMokaUser.privileges);
						UStarApp.gSettings.saveSetting("stored_app_user_token_id",
								UStarApp.gMokaUser.tokenID);

						// Dismiss login window
						Toast.makeText(mContext, mContext.getString(R.string.SUCCESFUL_LOGIN), Toast.LENGTH_SHORT).show();
						DismissWindow();

						// The after-login callback is optional; a null one is simply skipped.
						if (mAfterLoginInterface != null)
							mAfterLoginInterface.execute(UStarApp.gMokaUser.mPremium);

						// close a little bit keyboard
						InputMethodManager inputManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						// check if no view has focus:
						View v = ((Activity) mContext).getCurrentFocus();
						if (v != null)
							inputManager.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					}

					@Override
					public void processJSONResponse(JSONArray jsonArray, String status) {
					}
				});

			} else {
				// Failure reasons are matched as substrings of the raw response, and the first
				// match wins. A failure matching none of them shows no toast, but the analytics
				// event below is still sent.
				if (result.indexOf("FAILED_TO_REGISTER") != -1) {
					Toast.makeText(mContext, "Registration failed", Toast.LENGTH_LONG).show();

				} else if (result.indexOf("FAILED_TO_SAVE_USERINFO") != -1) {
					Toast.makeText(mContext, "Failed to register / save user information", Toast.LENGTH_LONG).show();

				} else if (result.indexOf("USERNAME_IS_ALREADY_REGISTERED") != -1) {
					Toast.makeText(mContext, "User is already registered", Toast.LENGTH_LONG).show();

				} else if (result.indexOf("EMAIL_IS_ALREADY_REGISTERED") != -1) {
					Toast.makeText(mContext, mContext.getString(R.string.error_exist_email), Toast.LENGTH_LONG).show();
				}
				AppUtil.sendGAEvent("Email sign up", "registration error", "Sign Up screen");
			}
		} catch (Exception e) {
			// Any exception, including one thrown while waiting for or parsing the result, is
			// handed to universalException.
			AppUtil.universalException(e, SignUpDialog.class.getName());
		}

		return true;
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}

}
