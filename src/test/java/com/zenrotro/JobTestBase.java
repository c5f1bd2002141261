package com.zenrotro;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zenrotro.app.UStarApp;
import com.zenrotro.payment.IabHelper;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.util.AppUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

import static org.junit.Assert.assertTrue;

/** Each job test runs the app under Robolectric against a freshly seeded backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	@Before
	public void freshStandIns() {
		Backend.start();
		Backend.reset();
		LoginManager.signInForTest(null, null, null, null);
		GoogleSignInApi.signInForTest(null, null, null, null, null);
		IabHelper.clearPurchasesForTest();
		// The controller keeps the subscription in static fields, which outlive a test.
		KarakoPaymentController.mIsPremium = false;
		KarakoPaymentController.mHasAutoRenewEnable = false;
		KarakoPaymentController.mPremiumPurchaseTime = 0;
		KarakoPaymentController.mBuyerUser_ID = null;
		UStarApp.gMokaUser = null;
		// Robolectric's player plays any source for as long as the stand-in's media lasts.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// The device's storage: 4 GB free (StatFs, 4 KB blocks).
		ShadowStatFs.registerStats("/", 1 << 21, 1 << 20, 1 << 20);
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Screen.runUntil(condition, 20000));
	}

	/** A user who logged in earlier: the stored settings a login leaves, restored as the app does on start. */
	protected static Store.User signIn(String email) {
		Store.User user = Backend.store().userByEmail(email);
		UStarApp.gSettings.saveSetting("stored_app_email", user.email);
		UStarApp.gSettings.saveSetting("stored_app_password", user.password);
		UStarApp.gSettings.saveSetting("stored_app_userid", user.id);
		UStarApp.gSettings.saveSetting("stored_app_privileges", user.privileges);
		UStarApp.gSettings.saveSetting("stored_app_user_token_id", Backend.store().newToken(user));
		AppUtil.CheckUserIsLoggedIn();
		UStarApp.gMokaUser.mPremium = user.isPremium();
		return user;
	}

	/** The activity the given one started last, or null. */
	protected static Intent nextStarted(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}
}
