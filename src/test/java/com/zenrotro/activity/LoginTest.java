/*
 * Runs LoginActivity's log-in and forgotten-password dialogs against the Backend stub and checks
 * what the app keeps afterwards. logIn reopens the login dialog from the screen's link for each
 * try, fills in both fields and presses the button. That lets one test make several tries in a row
 * on the activity held in the login field. The checks cover UStarApp's user and settings and the
 * activity started next: the feed for a premium user, the introduction for a free one. They also
 * cover toasts, field errors and the mails the store records.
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
import stubs.host.Screen;

public class LoginTest extends JobTestBase {

	/**
	 * Each test sets this before calling logIn, which clicks the link on it.
	 */
	private Activity login;

	/** The login screen's "log in" link, the form filled in and sent; returns the login dialog. */
	private Dialog logIn(String email, String password) {
		login.findViewById(R.id.karako_go_to_login).performClick();
		// Taken right after the click, so this is the dialog that click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.loginPassword)).setText(password);
		dialog.findViewById(R.id.karako_login_btn).performClick();
		return dialog;
	}

	@Test
	public void aPremiumUserIsStoredConnectedToPushAndSentToTheFeed() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn("anna@example.com", "anna-pass1");
		waitFor(login::isFinishing);

		assertEquals(ToplistActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", UStarApp.gMokaUser.userid);
		assertTrue(UStarApp.gMokaUser.mPremium);
		// The settings keep email, password, user id and privileges under stored_app_ keys; the
		// stored token is checked by looking its user up in the store.
		assertEquals("anna@example.com", UStarApp.gSettings.getSetting("stored_app_email", ""));
		assertEquals("anna-pass1", UStarApp.gSettings.getSetting("stored_app_password", ""));
		assertEquals("1", UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals("user", UStarApp.gSettings.getSetting("stored_app_privileges", ""));
		String token = UStarApp.gSettings.getSetting("stored_app_user_token_id", "");
		assertEquals("anna", Backend.store().userByToken(token).username);
		// Joining push for user 1 is awaited on its own, apart from the screen finishing.
		waitFor(() -> Backend.pushJoined("1"));
	}

	@Test
	public void emptyFieldsABadEmailAndAWrongPasswordAreRefusedAFreeUserGetsTheIntroduction() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields get the same required error on both inputs, and the dialog stays up.
		Dialog dialog = logIn("", "");
		assertEquals("This field is required", ((EditText) dialog.findViewById(R.id.loginEmail)).getError().toString());
		assertEquals("This field is required", ((EditText) dialog.findViewById(R.id.loginPassword)).getError().toString());
		assertTrue(dialog.isShowing());

		// An address without an at sign gets the invalid-email error.
		dialog = logIn("ben.example.com", "ben-pass2");
		assertEquals("This email address is not valid", ((EditText) dialog.findViewById(R.id.loginEmail)).getError().toString());
		assertTrue(dialog.isShowing());

		// A wrong password leaves no app user and no stored id; its message is found anywhere on
		// screen through Screen.describe.
		logIn("ben@example.com", "wrong");
		waitFor(() -> Screen.describe(login).contains("The email address or password is incorrect."));
		assertFalse(login.isFinishing());
		assertNull(UStarApp.gMokaUser);
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_userid", ""));

		// The right password for a non-premium account finishes the screen, starts
		// IntroductionActivity and stores id 2.
		logIn("ben@example.com", "ben-pass2");
		waitFor(login::isFinishing);
		assertEquals(IntroductionActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertFalse(UStarApp.gMokaUser.mPremium);
		assertEquals("2", UStarApp.gSettings.getSetting("stored_app_userid", ""));
	}

	@Test
	public void theForgottenPasswordLinkMailsAResetLinkToAKnownAddress() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_go_to_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_forgot_password).performClick();
		Dialog forgotten = ShadowDialog.getLatestDialog();
		EditText email = forgotten.findViewById(R.id.forgotten_pwd_email);

		// An unknown address gets a message and no mail is recorded; the same dialog and field are
		// reused for the second try.
		email.setText("nobody@example.com");
		forgotten.findViewById(R.id.forgotten_pwd_send_btn).performClick();
		waitFor(() -> Screen.describe(login).contains("No account was found with this email address."));
		assertTrue(Backend.store().mails.isEmpty());

		email.setText("ben@example.com");
		forgotten.findViewById(R.id.forgotten_pwd_send_btn).performClick();
		// A known address closes the dialog, shows a toast and records a mail to that address with
		// purpose password.
		waitFor(() -> !forgotten.isShowing());
		assertEquals("Please check your mailbox, we have sent you an email to reset your password.", ShadowToast.getTextOfLatestToast());
		Store.Mail mail = Backend.store().mails.get(0);
		assertEquals("ben@example.com", mail.to);
		assertEquals("password", mail.purpose);
	}
}
