/*
 * Drives the sign-up dialog opened from the login screen under Robolectric. `fill` types all four
 * fields and presses the create button, and the results are checked in the backend stub's store,
 * in `UStarApp`'s global user and settings, and in the login screen's finish and next started
 * intent. A refused attempt must leave the user count, the open dialog and the login screen
 * unchanged.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;
import stubs.backend.Store;

public class SignUpTest extends JobTestBase {

	/**
	 * Each call overwrites all four fields before submitting, so one dialog serves several
	 * attempts in a row.
	 */
	private static void fill(Dialog form, String email, String username, String password, String again) {
		((EditText) form.findViewById(R.id.registerEmail)).setText(email);
		((EditText) form.findViewById(R.id.registerUsername)).setText(username);
		((EditText) form.findViewById(R.id.registerPassword)).setText(password);
		((EditText) form.findViewById(R.id.registerPassword2)).setText(again);
		form.findViewById(R.id.createAccountBtn).performClick();
	}

	@Test
	public void aNewAccountIsRegisteredThenLoggedIn() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_sign_up_button).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		fill(form, "fay@example.com", "fay", "fay-pass6", "fay-pass6");

		// The new user is read without waiting, so the store must already hold it when the click
		// returns.
		Store.User fay = Backend.store().userByEmail("fay@example.com");
		assertEquals("fay", fay.username);
		assertEquals("fay-pass6", fay.password);
		waitFor(login::isFinishing);
		assertFalse(form.isShowing());
		assertEquals(IntroductionActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(fay.id, UStarApp.gMokaUser.userid);
		assertEquals("fay", UStarApp.gMokaUser.username);
		// The stored user id must equal the id the backend gave the new user, not one chosen by
		// the app.
		assertEquals(fay.id, UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals("fay@example.com", UStarApp.gSettings.getSetting("stored_app_email", ""));
		// The saved token must resolve in the backend to the same user, which shows the app is
		// logged in with a live token.
		assertEquals(fay, Backend.store().userByToken(UStarApp.gSettings.getSetting("stored_app_user_token_id", "")));
		// Waits until the backend stub reports the new user as joined to push.
		waitFor(() -> Backend.pushJoined(fay.id));
	}

	@Test
	public void emptyFieldsMismatchedPasswordsAndATakenEmailAreRefused() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_sign_up_button).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// The user count is kept so the final check can show that no refused attempt added a user.
		int users = Backend.store().users.size();

		fill(form, "", "", "", "");
		for (int id : new int[] { R.id.registerEmail, R.id.registerUsername, R.id.registerPassword, R.id.registerPassword2 }) {
			// Every empty field carries the same required-field error, not just the first one.
			assertEquals("This field is required", ((EditText) form.findViewById(id)).getError().toString());
		}

		// The two passwords differ only in letter case, so the comparison must be case-sensitive.
		fill(form, "fay@example.com", "fay", "fay-pass6", "Fay-Pass6");
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the next check cannot pass on the earlier toast with the same
		// text.
		ShadowToast.reset();
		fill(form, "fay@example.com", "fay", "fay-pass6", "fay-pass7");
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());

		// This email already belongs to a user in the store, under a different username.
		fill(form, "ben@example.com", "benjamin", "secret-1", "secret-1");
		assertEquals("This email address is already registered.", ShadowToast.getTextOfLatestToast());

		assertEquals(users, Backend.store().users.size());
		assertTrue(form.isShowing());
		assertNull(UStarApp.gMokaUser);
		assertFalse(login.isFinishing());
	}
}
