// Stand-in for the Facebook SDK's access token: the token of the account signed in through the
// login stand-in (com.facebook.login.LoginManager).
package com.facebook;

public class AccessToken {

	private static AccessToken sCurrent;

	private final String mToken;

	public AccessToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = sCurrent;
		sCurrent = token;
		AccessTokenTracker.notifyChanged(old, token);
	}
}
