// Stand-in for Google Play services' sign-in API. No account picker: the sign-in result holds the
// account a test signed in with signInForTest, and otherwise reports cancellation.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

	/** Status code of a sign-in the user cancelled. */
	public static final int SIGN_IN_CANCELLED = 12501;

	private static GoogleSignInAccount sAccount;

	/**
	 * Test hook: the Google account that the next sign-ins return. A null id removes it.
	 */
	public static synchronized void signInForTest(String id, String email, String displayName, String givenName, String familyName) {
		sAccount = id == null ? null : new GoogleSignInAccount(id, email, displayName, givenName, familyName);
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	/**
	 * The outcome of the sign-in started with getSignInIntent, read from its result data.
	 */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		GoogleSignInAccount account;
		synchronized (GoogleSignInApi.class) {
			account = sAccount;
		}
		if (account == null) {
			return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
		}
		return new GoogleSignInResult(account, new Status(Status.SUCCESS));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
