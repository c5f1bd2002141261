// Stand-in for Google Play services' signed-in account (the fields GoogleLoginController.DoLogin takes).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String mId;
	private final String mEmail;
	private final String mDisplayName;
	private final String mGivenName;
	private final String mFamilyName;

	GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName) {
		mId = id;
		mEmail = email;
		mDisplayName = displayName;
		mGivenName = givenName;
		mFamilyName = familyName;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Gives the set email even without requestEmail, which Play services would leave null.
	 */
	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getGivenName() {
		return mGivenName;
	}

	public String getFamilyName() {
		return mFamilyName;
	}
}
