/*
 * Covers the competition list and a competition's own screen. competitionList builds
 * MokaCompetitionActivity and waits for its rows, openFromTheList clicks the row with a title and
 * returns the Intent that screen started, and rowsOf finds the row container of one tab fragment.
 * CompetitionJoinTest reuses openFromTheList. The first test checks the list, the extras handed to
 * MokaCompInsideActivity, both tabs, playback on scroll and the full-screen player. The second
 * checks that a competition which has ended is not running.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.MokaCompLatestFragment;
import com.zenrotro.app.MokaCompSongsFragment;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.ui.ScrollViewExt;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class CompetitionTest extends JobTestBase {

	static LinearLayout competitionList() {
		MokaCompetitionActivity list = Robolectric.buildActivity(MokaCompetitionActivity.class).setup().get();
		LinearLayout rows = list.findViewById(R.id.comp_all_list_linear_layout);
		waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	/** A tap on the list's row with the title: the Intent it starts. */
	static Intent openFromTheList(String title) {
		LinearLayout rows = competitionList();
		// Every row whose texts contain the title is clicked. The Intent is read from the activity
		// held in the static MokaCompetitionActivity.mMokaCompetitionActivity, not from a local
		// reference.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Screen.texts(rows.getChildAt(i)).contains(title)) {
				rows.getChildAt(i).performClick();
			}
		}
		return nextStarted(MokaCompetitionActivity.mMokaCompetitionActivity);
	}

	static LinearLayout rowsOf(MokaCompInsideActivity comp, Class<? extends Fragment> tab) {
		// Returns the container of the first fragment of the given class, or null when there is
		// none. That fragment's view must already exist.
		for (Fragment f : comp.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.comp_all_list_linear_layout);
			}
		}
		return null;
	}

	private static List<String> titles(LinearLayout rows) {
		List<String> out = new ArrayList<>();
		// Even children are rows; odd ones are spacers.
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			out.add(Screen.texts(rows.getChildAt(i).findViewById(R.id.karako_item_title)).get(0));
		}
		return out;
	}

	@Test
	public void aCompetitionFromTheListShowsItsSongsAndLatestTabsPlaysTheRowInViewAndGoesFullScreen() {
		signIn("anna@example.com");
		// Newest first, each with its period in days.
		List<String> shown = Screen.texts(competitionList());
		// Each competition contributes two texts, its title and then its period, so titles sit at
		// 0, 2 and 4 and the period of "Spring Stars" at 3, written as two yyyy-MM-dd dates joined
		// by a dash.
		assertEquals(Arrays.asList("Premium Cup", "Spring Stars", "Winter Voices"), Arrays.asList(shown.get(0), shown.get(2), shown.get(4)));
		assertTrue(shown.get(3), shown.get(3).matches("\\d{4}-\\d\\d-\\d\\d +- \\d{4}-\\d\\d-\\d\\d"));

		Intent inside = openFromTheList("Spring Stars");
		assertEquals("1", inside.getStringExtra("cid"));
		// The row hands over its id, running state and premium flag as extras.
		assertTrue(inside.getBooleanExtra("running", false));
		assertEquals("0", inside.getStringExtra("premium"));

		MokaCompInsideActivity comp = Robolectric.buildActivity(MokaCompInsideActivity.class, inside).setup().get();
		LinearLayout songs = rowsOf(comp, MokaCompSongsFragment.class);
		LinearLayout latest = rowsOf(comp, MokaCompLatestFragment.class);
		waitFor(() -> songs.getChildCount() > 0 && latest.getChildCount() > 0);
		// The screen's first four texts are the title, the first 10 characters (the date part) of
		// the start and end extras, and the join label.
		assertEquals(Arrays.asList("Spring Stars", inside.getStringExtra("date_start").substring(0, 10), inside.getStringExtra("date_end").substring(0, 10), "Join now"),
				Screen.texts(comp.getWindow().getDecorView()).subList(0, 4));
		// Only this competition's entries: by likes on the songs tab, newest first on the latest tab.
		assertEquals(Arrays.asList("Sunny Road", "Electric Night"), titles(songs));
		assertEquals(Arrays.asList("Electric Night", "Sunny Road"), titles(latest));

		// The latest tab is open; when a scroll ends, the row across the line 40% down the screen plays.
		for (int i = 0; i < latest.getChildCount(); i += 2) {
			// A drawn TextureView has its SurfaceTexture on a device.
			((TextureView) latest.getChildAt(i).findViewById(R.id.player_exosurface)).setSurfaceTexture(new SurfaceTexture(0));
		}
		ScrollViewExt scroll = (ScrollViewExt) latest.getParent();
		scroll.scrollTo(0, 40);
		// Playback starts only after the scroll has been handled, so it is awaited.
		waitFor(comp::isVideoPlaying);
		ImageView playStop = latest.getChildAt(0).findViewById(R.id.vote_play_song);
		// While a row plays, its play/stop control shows and its preview image is GONE; clicking
		// the control stops playback.
		assertEquals(View.VISIBLE, playStop.getVisibility());
		assertEquals(View.GONE, latest.getChildAt(0).findViewById(R.id.toplist_video_preview_image).getVisibility());
		playStop.performClick();
		assertFalse(comp.isVideoPlaying());

		latest.getChildAt(0).findViewById(R.id.fullscreen).performClick();
		// The player is started from the list activity with the row's song "1002", and the
		// app-wide entry list then holds the competition's 2 entries.
		Intent player = nextStarted(MokaCompetitionActivity.mMokaCompetitionActivity);
		assertEquals(MokaCompSlidingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1002", player.getStringExtra("current_song_id"));
		assertEquals(2, UStarApp.currentCompetitionEntryList.size());
	}

	@Test
	public void aCompetitionThatEndedYesterdayIsNotRunningSoItOffersNoJoin() {
		// Ended yesterday at 01:59; its minutes read as hours would move the end into tomorrow.
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 1);
		end.set(Calendar.MINUTE, 59);
		// Setting 01:59 and then stepping back one day puts the end early yesterday. The start is
		// 20 * Store.DAY before the end, so the whole period lies in the past.
		end.add(Calendar.DAY_OF_MONTH, -1);
		Store.Competition ended = new Store.Competition();
		ended.id = "9";
		ended.title = "Autumn Duel";
		ended.image = "comp_autumn_duel.jpg";
		ended.premium = "0";
		ended.end = end.getTimeInMillis();
		ended.start = ended.end - 20 * Store.DAY;
		Backend.store().competitions.put(ended.id, ended);
		signIn("ben@example.com");

		Intent inside = openFromTheList("Autumn Duel");
		// The default of true makes the check fail if the extra is missing, and the join button is
		// INVISIBLE rather than GONE.
		assertFalse(inside.getBooleanExtra("running", true));
		MokaCompInsideActivity comp = Robolectric.buildActivity(MokaCompInsideActivity.class, inside).setup().get();
		assertEquals(View.INVISIBLE, comp.findViewById(R.id.comp_inside_join_btn).getVisibility());
	}
}
