/*
 * Links a Google sign-in to the app's own account. The constructor builds a GoogleApiClient that
 * requests the email, and StartGooglePlusLogin launches the sign-in screen. DoLogin takes the
 * profile values and asks the backend whether the Google ID is known. An unknown ID first goes
 * through a promo-code dialog and an EmailRegister call. Both paths end in finalizeLogin, which
 * loads the user's data, saves it to settings and calls the after-login callback with the premium
 * flag.
 */
package com.zenrotro.gcm;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.zenrotro.app.MokaPromoCodeDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.dialogs.PromoCodeDialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.services.CheckSocialID;
import com.zenrotro.services.EmailRegister;
import com.zenrotro.services.GoogleRegister;
import com.zenrotro.services.UserAllDataRequest;
import com.zenrotro.tv.R;
import com.zenrotro.user.USAfterLoginCallback;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import org.json.JSONObject;

public class GoogleLoginController implements GoogleApiClient.OnConnectionFailedListener{
	
	protected final String TAG = "US " + GoogleLoginController.class.getName();	
	
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mGoogleID;
	private String mUserID;
	
	private FragmentActivity mContext;
	
	/**
	 * enableAutoManage ties connecting and disconnecting to the activity's lifecycle and sends
	 * unresolved failures to onConnectionFailed.
	 */
	public GoogleApiClient mGoogleApiClient;
	
	private GoogleRegister mGoogleRegisterRequest;
	
	private USAfterLoginCallback mCallback;
	
	public GoogleLoginController(FragmentActivity context) {
		mContext = context;
		 
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		        .requestEmail()
		        .build();
		
		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				         .enableAutoManage(mContext, this)
				         .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				         .build();
	}
	
	/**
	 * The values go into fields because the dialog callback and finalizeLogin read them later, and
	 * each call overwrites the previous ones.
	 */
	public void DoLogin(String displayName, final String email, String googleID, USAfterLoginCallback callback, final String firstName, final String lastName) {
		
		mDisplayName = displayName;
		mEmail = email;
		mFirstName = firstName;
		mLastName = lastName;
		mGoogleID = googleID;
		mCallback = callback;
		
		//CHECK IF GOOGLE ID IS ALREADY REGISTERED
		CheckSocialID checkrequest = new CheckSocialID();
    	// The check runs by Google ID alone, and a false result is handled as an unregistered
    	// user.
    	boolean res = checkrequest.SendCheckRequestMessage(null, mGoogleID);
		if (!res) {

			// Registration waits until the dialog hands back a promo code.
			MokaPromoCodeDialog promodialog = new MokaPromoCodeDialog(mContext, new PromoCodeDialogCallback() {
				@Override
				public void finished(String promo_code) {
					//REGISTER FROM GOOGLE
					EmailRegister reg = new EmailRegister(mContext);
					try {
						
						//CREATE GOOGLE JSON
						JSONObject googleJSON = new JSONObject();
						// A failed put is only printed, and registration goes on with whatever
						// fields were added.
						try {
							googleJSON.put("id", mGoogleID);
							googleJSON.put("email", email);
							googleJSON.put("displayName", mDisplayName);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						// The first argument is the full name, for example "Ann" and "Lee" give
						// "Ann Lee"; get() waits for the registration's string result.
						String isOk = reg.execute( new String[] { firstName + " " + lastName, email, "", "", firstName, lastName, googleJSON.toString(), null, null, promo_code}).get();
						// Only "OK", in any letter case, counts as success; a null result throws
						// and is caught below, which also ends in the failure toast.
						if (isOk.equalsIgnoreCase("OK")) {
							//SET LOGIN SETTINGS
							finalizeLogin(mEmail);
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception ex) {
						AppUtil.universalException(ex, TAG);
						Toast.makeText(mContext, mContext.getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
					}
				}
			});
			promodialog.ShowWindow();
		} else {
			//LOGIN ALREADY REGISTERED USER
			finalizeLogin(mEmail);
		}
		
	}

	private void finalizeLogin(String email) {
		
		UserAllDataRequest userDataService = new UserAllDataRequest();
		USUser detailedUserData = userDataService.GetUserData(email, email);
		
		// A null result means the lookup failed, and the after-login callback is not called.
		if (detailedUserData == null) {
            UniversalDialog loginAfterRegisterDialog = new UniversalDialog(mContext,
                    mContext.getString(R.string.LOGIN_FAILED),
                    mContext.getString(R.string.USER_NAME_PASSWORD_INCORRECT),
                    "Close", null, false);
        } else {
        	// Save the settings
        	UStarApp.gSettings.saveSetting("stored_app_email", mEmail);
			UStarApp.gSettings.saveSetting("stored_app_username", detailedUserData.username);
			UStarApp.gSettings.saveSetting("stored_app_password", mEmail);
			UStarApp.gSettings.saveSetting("stored_app_userid", detailedUserData.userid);
			UStarApp.gSettings.saveSetting("stored_app_useravatar", detailedUserData.avatarURL);
			Toast.makeText(mContext, mContext.getString(R.string.LOGIN_SUCCESSFUL), Toast.LENGTH_SHORT).show();
			AppUtil.CheckUserIsLoggedIn();
			// The callback runs last, after the settings are saved and CheckUserIsLoggedIn has
			// run, and gets the premium flag from the app-wide user object.
			mCallback.execute(UStarApp.gMokaUser.mPremium);
        }
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
	}
	
	//STARTS GOOGLE PLUS LOGGING PROCESS
	public void StartGooglePlusLogin(int REQUEST_GOOGLE_LOGIN) {
		// The result returns to the activity's onActivityResult under the request code the caller
		// passed.
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		mContext.startActivityForResult(signInIntent, REQUEST_GOOGLE_LOGIN);
	}
	
	//GOOGLE PLUS LOG OUT
	public void StartGooglePlusLogout(ResultCallback callback) {
		// The sign-out outcome reaches the callback asynchronously.
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(callback);
	}
	
}
