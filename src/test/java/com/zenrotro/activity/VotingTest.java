/*
 * Opens the voting screen for a signed-in user and checks its credits, show time, the "This week"
 * and "Winners" card rows, playing a card, voting from the player and starting a search. open()
 * waits until the rows have loaded after setup. cards() returns the card holder of one row by its
 * index.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stubs.backend.Backend;
import stubs.host.Screen;

public class VotingTest extends JobTestBase {

	private static VotingActivity open() {
		VotingActivity voting = Robolectric.buildActivity(VotingActivity.class).setup().get();
		// Both texts must be present, since the screen fills in after setup and checking one alone
		// could pass too early.
		waitFor(() -> Screen.describe(voting).contains("Winners") && Screen.describe(voting).contains("Friday Night Karaoke"));
		return voting;
	}

	/** The cards of the titled row ("This week" or "Winners"). */
	private static LinearLayout cards(VotingActivity voting, int row) {
		LinearLayout rows = voting.findViewById(R.id.voting_scroll_holder);
		return rows.getChildAt(row).findViewById(R.id.voting_card_horizontal_holder);
	}

	@Test
	public void votingShowsCreditsTheNextShowAndBothRowsAndPlaysACardFromVoting() {
		signIn("eli@example.com");
		VotingActivity voting = open();

		assertEquals("12", ((TextView) voting.findViewById(R.id.vote_karabucks_number)).getText().toString());
		assertTrue(((TextView) voting.findViewById(R.id.voting_show_date)).getText().toString().endsWith("20:00"));
		LinearLayout rows = voting.findViewById(R.id.voting_scroll_holder);
		assertEquals("This week", ((TextView) rows.getChildAt(0).findViewById(R.id.voting_card_name)).getText().toString());
		assertEquals("Winners", ((TextView) rows.getChildAt(1).findViewById(R.id.voting_card_name)).getText().toString());
		assertEquals(2, cards(voting, 0).getChildCount());
		assertEquals(1, cards(voting, 1).getChildCount());
		// The winner card reads title, artist, uploader and vote count, in that order.
		assertEquals(Arrays.asList("Sunny Road", "Mira Vale", "anna", "2"), Screen.texts(cards(voting, 1).getChildAt(0)));

		// The second "This week" card is song "1003"; the player is told it came from voting and
		// which song to open on.
		cards(voting, 0).getChildAt(1).findViewById(R.id.voting_play_song).performClick();
		Intent player = nextStarted(voting);
		assertEquals(MokaCompSlidingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("voting", player.getStringExtra("from"));
		assertEquals("1003", player.getStringExtra("current_song_id"));
	}

	@Test
	public void aVoteInThePlayerCountsForTheSongOnThatPage() {
		signIn("eli@example.com");
		VotingActivity voting = open();
		cards(voting, 0).getChildAt(0).findViewById(R.id.voting_play_song).performClick();
		MokaCompSlidingActivity player = Robolectric.buildActivity(MokaCompSlidingActivity.class, nextStarted(voting)).setup().get();

		// Paging to the second item should show another queued song, which pageOf finds by its
		// displayed username.
		player.mViewPager.setCurrentItem(1);
		waitFor(() -> pageOf(player, "@carla") != null);
		pageOf(player, "@carla").findViewById(R.id.player_vote_btn).performClick();

		waitFor(() -> Backend.store().queue.get("2").voters.contains("5"));
		// The first queued song keeps its two voters, so the vote went to the page shown, not to
		// the song first opened.
		assertEquals(2, Backend.store().queue.get("1").voters.size());
	}

	/**
	 * Returns the view of the created fragment that shows the given username, or null while none
	 * does, so it can be polled; fragments without a view are skipped.
	 */
	private static View pageOf(MokaCompSlidingActivity player, String username) {
		for (Fragment f : player.getSupportFragmentManager().getFragments()) {
			View v = f.getView();
			if (v != null && username.equals(((TextView) v.findViewById(R.id.player_username)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void searchOpensTheSearchScreenFromThreeCharacters() {
		signIn("eli@example.com");
		VotingActivity voting = open();
		EditText field = voting.findViewById(R.id.voting_search_field);
		// Two characters are too few, so the search icon starts nothing.
		field.setText("Su");
		voting.findViewById(R.id.vote_search_icon).performClick();
		assertNull(nextStarted(voting));

		// Five characters pass the three-character minimum, and the typed text is passed on
		// unchanged.
		field.setText("Sunny");
		voting.findViewById(R.id.vote_search_icon).performClick();
		Intent search = nextStarted(voting);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Sunny", search.getStringExtra("searched_text"));
	}
}
