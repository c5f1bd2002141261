/*
 * Drives the login screen through social sign-in and checks what the backend and the app keep
 * afterwards. The Facebook test sets up an account, clicks the login button and waits for the
 * screen to finish. The Google tests go through googleSignIn, which calls GoogleLoginController
 * directly, as the screen would. Each test then reads the backend store and UStarApp.gSettings, so
 * the stored user id, name, email and token must match the record the server created or already
 * held.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.gcm.GoogleLoginController;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;

public class SocialLoginTest extends JobTestBase {

	@Test
	public void aNewFacebookAccountIsRegisteredByTheServerAndStored() {
		// The account given here is the one the next Facebook login reports, so the server sees a
		// new user with this id and email.
		LoginManager.signInForTest("fb-7007", "Gus", "Green", "gus@example.com");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_facebook_login).performClick();
		// Registration and storing run off the click, so the assertions below hold only once the
		// login screen has finished.
		waitFor(login::isFinishing);

		Store.User gus = Backend.store().userByEmail("gus@example.com");
		assertEquals("fb-7007", gus.facebookId);
		assertEquals("Logged in with Facebook.", ShadowToast.getTextOfLatestToast());
		assertEquals(IntroductionActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(gus.id, UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals("gus@example.com", UStarApp.gSettings.getSetting("stored_app_email", ""));
		assertEquals("Gus Green", UStarApp.gSettings.getSetting("stored_app_username", ""));
		// The stored token must resolve back to the same backend user, not just be non-empty.
		assertEquals(gus, Backend.store().userByToken(UStarApp.gSettings.getSetting("stored_app_user_token_id", "")));
		// A successful login must also open the push connection for the new user id.
		waitFor(() -> Backend.pushJoined(gus.id));
	}

	/** The login screen as GoogleLoginController's caller: starts the sign-in and hands its account to DoLogin. */
	private static void googleSignIn(LoginActivity login, List<Boolean> done) {
		GoogleLoginController google = new GoogleLoginController(login);
		google.StartGooglePlusLogin(9001);
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// Request code 9001 must come back on the started intent so that the sign-in result can be
		// matched to this request.
		assertEquals(9001, started.requestCode);
		assertEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.getAction());

		// An empty Intent is enough here, because the result carries the account set up before the
		// screen was built; isSuccess must hold before the account is used.
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent());
		assertTrue(result.isSuccess());
		GoogleSignInAccount account = result.getSignInAccount();
		// done::add records each completion callback, and the tests expect exactly one entry, so a
		// second callback or none fails them.
		google.DoLogin(account.getDisplayName(), account.getEmail(), account.getId(), done::add,
				account.getGivenName(), account.getFamilyName());
	}

	@Test
	public void aNewGoogleAccountGivesAPromoCodeIsRegisteredAndStored() {
		GoogleSignInApi.signInForTest("google-8008", "hal@example.com", "Hal Hill", "Hal", "Hill");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<Boolean> done = new ArrayList<>();
		googleSignIn(login, done);

		// A new Google account gets the promo-code dialog first, and the code typed here ends up
		// as the user's partnerCode.
		Dialog promo = ShadowDialog.getLatestDialog();
		((EditText) promo.findViewById(R.id.promo_code_input)).setText("SPRING");
		promo.findViewById(R.id.promo_send).performClick();

		Store.User hal = Backend.store().userByEmail("hal@example.com");
		assertEquals("google-8008", hal.googleId);
		assertEquals("SPRING", hal.partnerCode);
		assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
		assertEquals(hal.id, UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals(hal.id, UStarApp.gMokaUser.userid);
		assertEquals(hal.username, UStarApp.gSettings.getSetting("stored_app_username", ""));
		assertEquals(1, done.size());
	}

	@Test
	public void aKnownGoogleAccountLogsInWithoutThePromoCode() {
		// This email is already in the store, so no promo dialog appears; the stored id "3" and
		// the lower-case username come from that existing record.
		GoogleSignInApi.signInForTest("google-3003", "carla@example.com", "Carla", "Carla", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<Boolean> done = new ArrayList<>();
		googleSignIn(login, done);

		assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("3", UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals("carla", UStarApp.gMokaUser.username);
		assertEquals(1, done.size());
	}
}
