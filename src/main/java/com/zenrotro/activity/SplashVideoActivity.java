package com.zenrotro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.network.WebSocketManager;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second splash screen, opened once the validity check and the payment setup are done. It shows
 * the logo for a moment, then goes to the login screen, or, for a user stored by an earlier login,
 * to the screen the login would have opened.
 */
public class SplashVideoActivity extends Activity {
	protected final String TAG = "US " + SplashVideoActivity.class.getName();

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_video);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// CheckUserIsLoggedIn loads the stored user into UStarApp.gMokaUser. Premium is not
				// stored: the store's inventory, queried just before this screen, and the server
				// decide it.
				if (AppUtil.CheckUserIsLoggedIn()) {
					if (KarakoPaymentController.mIsPremium) {
						UStarApp.gMokaUser.mPremium = true;
					}
					RefreshPremiumAndStart();
				} else {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					finish();
				}
			}
		}, USSettings.SPLASH_WAIT_TIME);
	}

	/**
	 * Asks the server for the user's credits and premium flag (as the login reply carries it),
	 * then opens the next screen whatever the reply.
	 */
	private void RefreshPremiumAndStart() {
		UserService userService = new UserService();
		userService.userCredits(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray response, String result) {
				StartSingScreen();
			}

			@Override
			public void processJSONResponse(JSONObject response, String result) {
				Log.d(TAG, result);
				try {
					JSONObject data = response.getJSONObject("data");
					UStarApp.gMokaUser.credits = AppUtil.getAJSONValue(data, "credit");
					if ("1".equalsIgnoreCase(AppUtil.getAJSONValue(data, "premium"))) {
						UStarApp.gMokaUser.mPremium = true;
					}
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
				StartSingScreen();
			}

			@Override
			public void processNormalResponse(String result) {
				StartSingScreen();
			}
		});
	}

	/**
	 * As after a login: the push websocket opens, premium users get the feed and the others the
	 * introduction.
	 */
	private void StartSingScreen() {
		UStarApp.gWebsocketManager = new WebSocketManager();
		UStarApp.gWebsocketManager.connectWebSocket();
		Intent intent;
		if (UStarApp.gMokaUser.mPremium) {
			intent = new Intent(getApplicationContext(), ToplistActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), IntroductionActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
