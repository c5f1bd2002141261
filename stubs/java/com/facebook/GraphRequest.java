// Stand-in for the Facebook SDK's Graph API request. Only /me exists; it answers from the account
// signed in through the login stand-in (LoginManager.signInForTest) when the token is that login's.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * The reply arrives on the main thread: the requested "fields" (all of id, first_name,
	 * last_name, email when none are named) of the signed-in account, or a null object and an
	 * error when the token is missing or not that account's.
	 */
	public void executeAsync() {
		JSONObject account = LoginManager.getAccountForToken(mAccessToken);
		final JSONObject user;
		final GraphResponse response;
		if (account == null) {
			user = null;
			response = new GraphResponse(null, "OAuthException: invalid access token");
		} else {
			String fields = mParameters.getString("fields");
			if (fields == null) {
				user = account;
			} else {
				user = new JSONObject();
				for (String field : fields.split(",")) {
					String name = field.trim();
					if (account.has(name)) {
						try {
							user.put(name, account.get(name));
						} catch (org.json.JSONException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
			response = new GraphResponse(user, null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(user, response);
			}
		});
	}
}
