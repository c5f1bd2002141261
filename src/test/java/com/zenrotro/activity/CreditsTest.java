/*
 * Checks the credit purchase dialog that the voting and booking screens open. Each test signs a
 * user in, waits for the shown balance to load, opens the dialog through its add button and taps
 * buy buttons. Without a purchase on the store account, every buy ends in a "Payment failed"
 * toast, and the balance, the server's user and its orders stay unchanged. With a recorded
 * purchase, one buy raises the balance everywhere, and a repeat fails because the purchase was
 * consumed.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.payment.IabHelper;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.backend.Backend;
import stubs.backend.Store;

public class CreditsTest extends JobTestBase {

	/**
	 * Clicks the add button and returns the latest dialog Robolectric saw, so the button must
	 * really open one; the assertion fails the test if it is not showing.
	 */
	private static Dialog openCreditsDialog(android.app.Activity screen, int addButton) {
		screen.findViewById(addButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Lets the app's queued requests (the product amounts) finish and their replies arrive. */
	private static void repliesArrived() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker only runs
		// after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		// Results of those tasks are posted to the main thread, so the main looper is idled to
		// deliver them before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyCreditButtonRunsAPurchaseThatTheStoreLeavesUnpaid() {
		signIn("eli@example.com");
		VotingActivity voting = Robolectric.buildActivity(VotingActivity.class).setup().get();
		// The balance arrives asynchronously; 12 is this user's balance in the store, and the
		// dialog must show the same figure.
		waitFor(() -> "12".equals(((TextView) voting.findViewById(R.id.vote_karabucks_number)).getText().toString()));
		Dialog dialog = openCreditsDialog(voting, R.id.vote_add_karabucks_btn);
		assertEquals("12", ((TextView) dialog.findViewById(R.id.choose_bucks_numofbucks)).getText().toString());

		for (int button : new int[] {R.id.buy_5_bucks, R.id.buy_20_bucks, R.id.buy_50_bucks, R.id.buy_100_bucks}) {
			// Cleared first so the wait below only accepts a toast raised by this button, not the
			// one the previous button left behind.
			ShadowToast.reset();
			dialog.findViewById(button).performClick();
			waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(dialog.isShowing());
		assertEquals("12", ((TextView) voting.findViewById(R.id.vote_karabucks_number)).getText().toString());
		// A failed payment must reach neither the server's user record nor its order list.
		assertEquals(12, Backend.store().userByEmail("eli@example.com").credits);
		assertTrue(Backend.store().orders.isEmpty());
	}

	@Test
	public void aPurchaseOnTheStoreAccountIsHandedToTheServerAndAddsTheCredits() {
		signIn("anna@example.com");
		// Puts an owned karabucks_20 purchase on the store account before the screen opens, so
		// this buy succeeds where the first test's fail.
		IabHelper.recordPurchaseForTest("karabucks_20", "1", false);
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent()).setup().get();
		TextView credits = booking.findViewById(R.id.booking_karabucks_number);
		waitFor(() -> "40".equals(credits.getText().toString()));
		Dialog dialog = openCreditsDialog(booking, R.id.booking_add_karabucks_btn);
		// The buy is only tapped once the requests the dialog queued on opening have been
		// answered.
		repliesArrived();

		dialog.findViewById(R.id.buy_20_bucks).performClick();
		// karabucks_20 gives the 22 credits the server's products name
		waitFor(() -> "62".equals(credits.getText().toString()));
		// Success closes the dialog, and 40 + 22 = 62 must then agree on screen, in the app-wide
		// user (held as a string) and on the server, with exactly one order for the bought SKU.
		assertFalse(dialog.isShowing());
		assertEquals("62", UStarApp.gMokaUser.credits);
		Store.User anna = Backend.store().userByEmail("anna@example.com");
		assertEquals(62, anna.credits);
		assertEquals(1, Backend.store().orders.size());
		assertEquals("karabucks_20", Backend.store().orders.values().iterator().next().sku);

		// the purchase was consumed, so the store account holds it no more
		Dialog again = openCreditsDialog(booking, R.id.booking_add_karabucks_btn);
		repliesArrived();
		again.findViewById(R.id.buy_20_bucks).performClick();
		waitFor(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(62, anna.credits);
	}
}
