/*
 * Checks the performance lists in MokaPerformancesActivity and in a CompetitorsFragment, each a
 * two-page ViewPager of top solos (the page with a day spinner) and latest solos, against entries
 * seeded in the Backend stub's store. page picks a pager child by whether it holds toplistSpinner,
 * not by its index. After the top page first fills, the tests call earlierRequestsAnswered, which
 * sends one more request through CompetitionService and waits for its answer. Because requests are
 * answered one after another, both of the top page's start-up answers are shown before the checks.
 * The cases cover opening the player from a row, loading the latest list by scrolling, search
 * filtering, and the reload on resume.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.CompetitorsFragment;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.ScrollViewExt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

/** J14 performances: MokaPerformancesActivity's CompetitorsList tabs and CompetitorsFragment's search. */
public class PerformancesTest extends JobTestBase {

	@Test
	public void topSolosAllTimeAndOfADayOpenThePlayer() {
		Store store = Backend.store();
		signIn("ben@example.com");
		MokaPerformancesActivity performances = Robolectric.buildActivity(MokaPerformancesActivity.class).setup().get();
		View top = page(performances.findViewById(R.id.pager), true);
		LinearLayout rows = top.findViewById(R.id.competitor_list_holder_layout);
		// The top page fills with 10 row views.
		waitFor(() -> rows.getChildCount() == 10);
		earlierRequestsAnswered();
		Store.Song best = store.songs.get("1001");
		// A row's first three texts are the singer, "artist - title" and the like count computed
		// by the store.
		assertEquals(List.of("anna", best.artist + " - " + best.title, "" + store.likeCount(best)), Screen.texts(rows.getChildAt(0)).subList(0, 3));

		// three likes today put eli's solo first among today's
		for (String user : List.of("1", "3", "4")) {
			Store.Like like = new Store.Like();
			like.user = user;
			like.song = "1005";
			// Stamped with the current time so the likes count among today's.
			like.time = System.currentTimeMillis();
			store.likes.add(like);
		}
		((Spinner) top.findViewById(R.id.toplistSpinner)).setSelection(1);
		waitFor(() -> rows.getChildCount() > 0 && Screen.texts(rows.getChildAt(0)).contains("eli"));
		// The fourth text of the first row reads 3, the likes just added.
		assertEquals("3", Screen.texts(rows.getChildAt(0)).get(3));

		rows.getChildAt(0).performClick();
		// The row click starts the player with the song's id as current_song_id.
		Intent player = nextStarted(performances);
		assertEquals(MokaCompSlidingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1005", player.getStringExtra("current_song_id"));

		// the player shows the entry's likes and counts a like up from them
		View page = Robolectric.buildActivity(MokaCompSlidingActivity.class, player).setup().get().GetCurrentFragment().getView();
		TextView likes = page.findViewById(R.id.player_likes);
		int count = store.likeCount(store.songs.get("1005"));
		assertEquals("" + count, likes.getText().toString());
		store.userByEmail("eli@example.com").premiumUntil = Long.MAX_VALUE; // the cup takes likes of premium singers
		page.findViewById(R.id.player_like_btn).performClick();
		// The shown count rises by one from the value shown before the click.
		waitFor(() -> likes.getText().toString().equals("" + (count + 1)));
	}

	@Test
	public void latestSolosComeTwelveAtATimeAtTheEndOfTheScroll() {
		Store store = Backend.store();
		for (int i = 0; i < 20; i++) {
			// Twenty solos with ids "8000" to "8019", stamped one minute apart going back from
			// now, give the latest list more entries than one load.
			FeedTest.addSong(store, "" + (8000 + i), "solo", "3", "102", System.currentTimeMillis() - i * 60000L);
		}
		signIn("ben@example.com");
		MokaPerformancesActivity performances = Robolectric.buildActivity(MokaPerformancesActivity.class).setup().get();
		performances.findViewById(R.id.karatop_recent).performClick();
		ViewPager pager = performances.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		View latest = page(pager, false);
		LinearLayout rows = latest.findViewById(R.id.competitor_list_holder_layout);
		ScrollViewExt scroll = latest.findViewById(R.id.competitor_scrollview);
		// Each entry takes two child views here, so 24 children are the first 12 entries.
		waitFor(() -> rows.getChildCount() == 24);
		assertTrue(Screen.texts(rows.getChildAt(0)).contains("carla"));

		for (int shown : List.of(48, 50)) {
			// The wait lets layout settle so getHeight is the full list height; scrolling there
			// reaches the end and loads the next 12.
			waitFor(() -> !rows.isLayoutRequested());
			scroll.scrollTo(0, rows.getHeight());
			// The first scroll brings 24 entries (48 children); the second adds only 1 (50
			// children), the last one left.
			waitFor(() -> rows.getChildCount() == shown);
		}
		Store.Song oldest = store.songs.get("1004");
		// Child 48 begins the 25th entry, the oldest song.
		assertTrue(Screen.texts(rows.getChildAt(48)).contains(oldest.artist + " - " + oldest.title));
	}

	@Test
	public void theSearchFieldFiltersByUserOrTitleAndClearingBringsTheTabBack() {
		signIn("ben@example.com");
		MokaPerformancesActivity performances = Robolectric.buildActivity(MokaPerformancesActivity.class).setup().get();
		// commitNow adds the fragment at once, so its view exists on the next line.
		CompetitorsFragment competitors = new CompetitorsFragment();
		performances.getFragmentManager().beginTransaction().add(android.R.id.content, competitors).commitNow();
		View screen = competitors.getView();
		ViewPager pager = screen.findViewById(R.id.pager);
		LinearLayout top = page(pager, true).findViewById(R.id.competitor_list_holder_layout);
		waitFor(() -> top.getChildCount() == 10);
		earlierRequestsAnswered();

		screen.findViewById(R.id.competitor_btn_header_search).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.competitor_top_searchbar).getVisibility());
		EditText field = screen.findViewById(R.id.competitor_search_field);
		field.setText("Sunny");
		// Filtering happens within setText: the top list drops to 2 children, one matching entry.
		assertEquals(2, top.getChildCount());
		assertTrue(Screen.texts(top.getChildAt(0)).contains("anna"));
		// Cancel restores the full top list.
		screen.findViewById(R.id.competitor_btn_cancel).performClick();
		waitFor(() -> top.getChildCount() == 10);

		pager.setCurrentItem(1);
		LinearLayout latest = page(pager, false).findViewById(R.id.competitor_list_holder_layout);
		// The same field filters whichever page is current, here by singer name.
		field.setText("Eli");
		assertEquals(2, latest.getChildCount());
		assertTrue(Screen.texts(latest.getChildAt(0)).contains("eli"));
		screen.findViewById(R.id.competitor_btn_cancel).performClick();
		waitFor(() -> latest.getChildCount() == 10);
		// The first cancel above cleared the search and refilled the list; this second one hides
		// the search bar.
		screen.findViewById(R.id.competitor_btn_cancel).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.competitor_top_searchbar).getVisibility());
	}

	@Test
	public void theTopTabShowsOnePageOfOneListAndItsSearchResultsPageNothingIn() {
		Store store = Backend.store();
		for (int i = 0; i < 20; i++) {
			FeedTest.addSong(store, "" + (8000 + i), "solo", "3", "102", System.currentTimeMillis() - i * 60000L);
		}
		signIn("ben@example.com");
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<MokaPerformancesActivity> controller = Robolectric.buildActivity(MokaPerformancesActivity.class).setup();
		CompetitorsFragment competitors = new CompetitorsFragment();
		controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, competitors).commitNow();
		View screen = competitors.getView();
		View top = page(screen.findViewById(R.id.pager), true);
		LinearLayout rows = top.findViewById(R.id.competitor_list_holder_layout);
		// The wait accepts 24 or more so that the exact assert below, made after both earlier
		// answers, would catch a second answer appended instead of replacing.
		waitFor(() -> rows.getChildCount() >= 24);
		earlierRequestsAnswered();
		assertEquals(24, rows.getChildCount());

		// back on the screen, the reloaded list replaces the shown one
		controller.pause().resume();
		earlierRequestsAnswered();
		assertEquals(24, rows.getChildCount());

		// a search shows all its matches at once, so scrolling them pages nothing in
		screen.findViewById(R.id.competitor_btn_header_search).performClick();
		((EditText) screen.findViewById(R.id.competitor_search_field)).setText("Electric");
		// 21 matching entries at two children each, all shown at once.
		assertEquals(21 * 2, rows.getChildCount());
		waitFor(() -> !rows.isLayoutRequested());
		((ScrollViewExt) top.findViewById(R.id.competitor_scrollview)).scrollTo(0, rows.getHeight());
		assertEquals(21 * 2, rows.getChildCount());
	}

	/**
	 * The top tab asks twice at its start (its own request and the spinner's first selection), one
	 * request after another: once a later request is answered, both answers have been shown.
	 */
	private static void earlierRequestsAnswered() {
		// A one-element array lets the anonymous callback set a flag, since it can only capture
		// effectively final locals.
		boolean[] answered = { false };
		new CompetitionService().latestSongs(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONObject json, String result) {
				// Only the JSONObject form of the answer sets the flag; the other two forms are
				// left empty.
				answered[0] = true;
			}

			@Override
			public void processJSONResponse(JSONArray json, String result) {
			}

			@Override
			public void processNormalResponse(String result) {
			}
		});
		waitFor(() -> answered[0]);
	}

	/** The page with the day spinner (top solos) or the one without (latest solos). */
	private static View page(ViewGroup pager, boolean withSpinner) {
		// Waits until the pager holds both of its pages as children.
		waitFor(() -> pager.getChildCount() == 2);
		View first = pager.getChildAt(0);
		// If the first child's having a spinner matches withSpinner, it is returned; otherwise the
		// second child is.
		return (first.findViewById(R.id.toplistSpinner) != null) == withSpinner ? first : pager.getChildAt(1);
	}
}
