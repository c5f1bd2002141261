// Stand-in for the Facebook SDK's LoginManager: no login screen. A login succeeds only for an
// account a test has signed in with signInForTest; otherwise it reports cancellation.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

	private static LoginManager sInstance;
	private static JSONObject sAccount;

	private FacebookCallback<LoginResult> mCallback;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) sInstance = new LoginManager();
		return sInstance;
	}

	/**
	 * Test hook: the Facebook account that the next logins sign in with (Graph /me answers id,
	 * first_name, last_name, email from it; a null email is left out). A null id removes it.
	 */
	public static synchronized void signInForTest(String id, String firstName, String lastName, String email) {
		if (id == null) {
			sAccount = null;
			return;
		}
		try {
			JSONObject account = new JSONObject();
			account.put("id", id);
			account.put("first_name", firstName);
			account.put("last_name", lastName);
			account.put("email", email);
			sAccount = account;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The signed-in account when token is the one its login issued, else null.
	 */
	public static synchronized JSONObject getAccountForToken(AccessToken token) {
		if (token == null || sAccount == null || !token.getToken().equals(tokenFor(sAccount.optString("id")))) {
			return null;
		}
		return sAccount;
	}

	private static String tokenFor(String id) {
		return "fb-token-" + id;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	/**
	 * Reports on the main thread to the registered callback: success with a new current token
	 * when a test account is signed in, else cancellation.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String id;
				synchronized (LoginManager.class) {
					id = sAccount != null ? sAccount.optString("id") : null;
				}
				if (id == null) {
					if (mCallback != null) mCallback.onCancel();
					return;
				}
				AccessToken token = new AccessToken(tokenFor(id));
				AccessToken.setCurrentAccessToken(token);
				if (mCallback != null) mCallback.onSuccess(new LoginResult());
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
