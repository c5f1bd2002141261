/*
 * Drives BookingActivity against the seeded backend and checks how a song is booked for a TV show.
 * Each test signs a user in, opens the screen and waits for its rows and credit counter to load,
 * then clicks rows and dialog buttons. It asserts both the dialogs shown and the backend store
 * afterwards: queue entries, credits and view counts. The helpers read the screen only through
 * view ids and visible texts, so they depend on the ids and strings the activity's layouts use.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class BookingTest extends JobTestBase {

	/**
	 * Loading is asynchronous, so open waits for three signs at once: at least one child in the
	 * list, the text "Friday Night Karaoke" somewhere on screen, and a non-empty credit counter.
	 * Reading any of them earlier would race the load.
	 */
	private static BookingActivity open() {
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent()).setup().get();
		waitFor(() -> rows(booking).getChildCount() > 0 && Screen.describe(booking).contains("Friday Night Karaoke")
				&& ((TextView) booking.findViewById(R.id.booking_karabucks_number)).getText().length() > 0);
		return booking;
	}

	private static LinearLayout rows(BookingActivity booking) {
		// Song rows and the spacers between them all sit in this one container.
		return booking.findViewById(R.id.booking_main_scoll_container);
	}

	/** The song row with this title (rows alternate with spacers). */
	private static View row(BookingActivity booking, String title) {
		// Every child is scanned, spacers included, and a child without a title view is skipped by
		// the null check. The first match wins. When no row has the title the result is null, so a
		// caller that clicks it throws a NullPointerException.
		for (int i = 0; i < rows(booking).getChildCount(); i++) {
			View row = rows(booking).getChildAt(i);
			TextView t = row.findViewById(R.id.karako_item_title);
			if (t != null && title.equals(t.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static boolean queued(View row) {
		// Only VISIBLE counts as queued; INVISIBLE and GONE both read as not queued.
		return row.findViewById(R.id.already_in_queue).getVisibility() == View.VISIBLE;
	}

	private static Dialog dialogShowing(String text) {
		// Only the latest dialog is checked, so an older dialog that is still open with the same
		// text does not satisfy the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	private static boolean inNextShow(String songId) {
		// Scans every queue entry and matches on both the show id "2" and the song id, compared as
		// strings.
		for (Store.QueueEntry q : Backend.store().queue.values()) {
			if (q.show.equals("2") && q.song.equals(songId)) return true;
		}
		return false;
	}

	@Test
	public void aSongWithEnoughLikesGoesToTheNextShowAndTheListRefreshes() {
		// Anna's "Sunny Road" opens the send dialog, whose texts include "120". Sending it queues
		// song 1001 and leaves her 40 credits unchanged.
		signIn("anna@example.com");
		BookingActivity booking = open();
		assertEquals("40", ((TextView) booking.findViewById(R.id.booking_karabucks_number)).getText().toString());
		assertTrue(((TextView) booking.findViewById(R.id.booking_show_date)).getText().toString().endsWith("20:00"));
		assertFalse(queued(row(booking, "Sunny Road")));

		row(booking, "Sunny Road").performClick();
		Dialog enough = dialogShowing("Send to the TV show");
		assertTrue(Screen.texts(enough.getWindow().getDecorView()).contains("120"));
		enough.findViewById(R.id.booking_enough_send_btn).performClick();

		Dialog finished = dialogShowing("Your song has been sent to the TV show.");
		// The send dialog must already be closed when the confirmation shows.
		assertFalse(enough.isShowing());
		assertTrue(inNextShow("1001"));
		assertEquals(40, Backend.store().userByEmail("anna@example.com").credits);

		// The list refreshes only after the confirmation is dismissed, so the queued marker is
		// awaited rather than asserted at once. The other song must stay unqueued.
		finished.onBackPressed();
		waitFor(() -> queued(row(booking, "Sunny Road")));
		assertFalse(queued(row(booking, "Paper Moon Parade")));
	}

	@Test
	public void aSongUnderAHundredLikesGoesWithCredits() {
		signIn("anna@example.com");
		BookingActivity booking = open();

		row(booking, "Paper Moon Parade").performClick();
		// "Paper Moon Parade" opens the credits dialog, which repeats the balance of 40.
		// Confirming takes 10 credits, so the store shows 40 - 10 = 30, and the counter on the
		// screen shows the same once the list refreshes.
		Dialog notEnough = dialogShowing("Use credits");
		notEnough.findViewById(R.id.use_karabucks_btn).performClick();
		assertEquals("40", ((TextView) notEnough.findViewById(R.id.booking_karabucks_number)).getText().toString());
		notEnough.findViewById(R.id.not_enough_confirm).performClick();

		Dialog finished = dialogShowing("Your song has been sent to the TV show.");
		assertTrue(inNextShow("1004"));
		assertEquals(30, Backend.store().userByEmail("anna@example.com").credits);
		finished.onBackPressed();
		waitFor(() -> queued(row(booking, "Paper Moon Parade"))
				&& "30".equals(((TextView) booking.findViewById(R.id.booking_karabucks_number)).getText().toString()));
	}

	@Test
	public void aSongSentBeforeTheNextShowHasArrivedIsRefusedAndStaysUnbooked() {
		signIn("anna@example.com");
		// a slow line: each request goes out only when the test lets it
		PausedExecutorService line = new PausedExecutorService();
		// From here on, every AsyncTask waits in this executor until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(line);
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, new Intent()).setup().get();
		// Releasing one request is enough for the rows to appear; any requests after it stay held.
		line.runNext();
		waitFor(() -> row(booking, "Sunny Road") != null);

		row(booking, "Sunny Road").performClick();
		dialogShowing("Send to the TV show").findViewById(R.id.booking_enough_send_btn).performClick();
		// The failure dialog is awaited while requests are still held. Releasing them afterwards
		// with runAll must still not put song 1001 into show "2".
		dialogShowing("Failed to prepare song for TV show");
		line.runAll();
		assertFalse(inNextShow("1001"));
	}

	@Test
	public void tooFewLikesAndTooFewCreditsAreRefused() {
		signIn("ben@example.com");
		BookingActivity booking = open();
		// Rows alternate with spacers, so child 2 is Ben's second song row and child 0 his first,
		// which is already queued.
		View duet = rows(booking).getChildAt(2);
		assertTrue(queued(rows(booking).getChildAt(0)));
		assertFalse(queued(duet));

		duet.performClick();
		Dialog notEnough = dialogShowing("Use credits");
		notEnough.findViewById(R.id.use_karabucks_btn).performClick();
		// Ben has only 3 credits, fewer than the 10 the credit path took from Anna. Confirming
		// fails, nothing is queued and his balance stays at 3.
		notEnough.findViewById(R.id.not_enough_confirm).performClick();

		dialogShowing("Failed to prepare song for TV show");
		assertFalse(inNextShow("1006"));
		assertEquals(3, Backend.store().userByEmail("ben@example.com").credits);
	}

	@Test
	public void aDuetPlayedFromItsCardCountsAsAViewOfTheDuet() {
		signIn("ben@example.com");
		BookingActivity booking = open();
		rows(booking).getChildAt(2).performClick();
		// Playing from the credits dialog starts MokaCompSlidingActivity. The view of song 1006 is
		// counted only once that activity is built from the started Intent, so the count of 22 is
		// awaited.
		dialogShowing("Use credits").findViewById(R.id.not_enough_play_song).performClick();

		Intent player = nextStarted(booking);
		assertEquals(MokaCompSlidingActivity.class.getName(), player.getComponent().getClassName());
		Robolectric.buildActivity(MokaCompSlidingActivity.class, player).setup();
		waitFor(() -> Backend.store().songs.get("1006").views == 22);
	}

	@Test
	public void withoutSongsTheCardOpensTheTvSongs() {
		signIn("dora@example.com");
		BookingActivity booking = open();
		// Dora has no songs, so the list holds a hint text instead of song rows.
		assertTrue(Screen.texts(rows(booking)).contains("You have no songs yet. Sing one to book it for the show."));

		booking.findViewById(R.id.booking_sing_btn).performClick();
		Intent sing = nextStarted(booking);
		assertEquals(SingActivity.class.getName(), sing.getComponent().getClassName());
		// The sing button opens SingActivity with the opentvtab extra set to "1".
		assertEquals("1", sing.getStringExtra("opentvtab"));
	}

	@Test
	public void backFromTheSearchReturnsToBooking() {
		signIn("anna@example.com");
		BookingActivity booking = open();
		((EditText) booking.findViewById(R.id.booking_search_box)).setText("Sunny");
		booking.findViewById(R.id.booking_search_icon).performClick();
		Intent search = nextStarted(booking);
		// The search box text is passed on as the searched_text extra.
		assertEquals("Sunny", search.getStringExtra("searched_text"));

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the search screen starts BookingActivity again.
		assertEquals(BookingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
