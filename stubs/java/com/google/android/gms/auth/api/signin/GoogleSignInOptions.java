// Stand-in for Google Play services' sign-in options (what the sign-in asks for).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

	private final boolean mRequestEmail;

	private GoogleSignInOptions(boolean requestEmail) {
		mRequestEmail = requestEmail;
	}

	public static class Builder {
		private boolean mRequestEmail;

		public Builder(GoogleSignInOptions options) {
			mRequestEmail = options.mRequestEmail;
		}

		/**
		 * The flag changes nothing; sign-ins here return the test account unchanged.
		 */
		public Builder requestEmail() {
			mRequestEmail = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mRequestEmail);
		}
	}
}
