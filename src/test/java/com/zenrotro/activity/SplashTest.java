/*
 * Starts the splash screens under different network and licence conditions and checks where each
 * start ends: a blocking dialog, a toast, the login screen or the feed. The after-method stops any
 * extra loopers so that a dialog thread from one test cannot outlive it.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Screen;

public class SplashTest extends JobTestBase {
	/**
	 * The refusal dialog runs on a thread with a Looper of its own, which lives until the process
	 * ends; here it ends with the test, before Robolectric resets the loopers.
	 */
	@After
	public void endTheDialogThread() throws InterruptedException {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Only loopers other than the main one are quit, because the main looper belongs to
			// Robolectric and is reset by it.
			if (looper != Looper.getMainLooper()) {
				looper.quitSafely();
				// The join is bounded at ten seconds so that a thread that never leaves its loop
				// cannot hang the run.
				looper.getThread().join(10000);
			}
		}
	}

	@Test
	public void licenceServerRefusesSoTheStartEndsInTheValidityDialog() {
		Activity splash = Robolectric.buildActivity(SplashImageActivity.class).setup().get();
		// The dialog is shown from another thread, so the test polls until it both exists and is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.APP_VALIDITY_CHECKING)));
		// The dialog cannot be cancelled and no next screen starts, so the app stops at this
		// point.
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(nextStarted(splash));
	}

	@Test
	public void withoutNetworkOnlyAToastShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the splash starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashImageActivity.class).setup().get();

		assertEquals("Please enable network device!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(nextStarted(splash));
	}

	@Test
	public void behindTheCheckTheSplashOpensLoginOrTheStoredUsersScreen() {
		Activity first = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
		waitFor(first::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());

		// Once a user is stored, the same splash routes to the feed instead of the login screen.
		signIn("anna@example.com");
		Activity again = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
		waitFor(again::isFinishing);
		Intent next = nextStarted(again);
		assertEquals(ToplistActivity.class.getName(), next.getComponent().getClassName());
	}
}
