/*
 * Opens MokaCompSlidingActivity, the full-screen player, in three ways: from the feed's top tab,
 * from a voting card, and rebuilt from a bare intent after UStarApp.currentCompetitionEntryList is
 * cleared. openPlayerFromTopPage uses FeedTest's feed helpers, clicks the first row's fullscreen
 * control and builds the player from the intent that click started. The tests drive the shadowed
 * MediaPlayer through DeviceSurface, the page's controls and the player's ViewPager. They check
 * the views, comments and likes recorded in the Backend stub's store, the activity started on
 * leaving, and whether the player's MediaPlayer has been released.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Json;
import stubs.backend.Store;
import stubs.host.DeviceSurface;
import stubs.host.Screen;

/** J12 full-screen player: MokaCompSlidingActivity opened from the feed's top page (1001, 1003, 1004, ...). */
public class PlayerTest extends JobTestBase {

	@Test
	public void playsTheEntryPausesSeeksSwipesAndGoesBackToTheFeedTab() {
		Store store = Backend.store();
		MokaCompSlidingActivity player = openPlayerFromTopPage("ben@example.com");
		Store.Song first = store.songs.get("1001");
		View page = player.GetCurrentFragment().getView();
		// The page's texts include the title, the artist, the singer's handle, the like count from
		// the store and "2".
		assertTrue(Screen.texts(page).containsAll(List.of(first.title, first.artist, "@anna", "" + store.likeCount(first), "2")));

		// The wait below for playback follows showing this page's surface texture.
		DeviceSurface.show(player.GetCurrentFragment().getSurfaceTexture());
		waitFor(() -> player.mMediaPlayer.isPlaying());
		// The data source is the song's media URL as the stub's Json builds it.
		assertEquals(DataSource.toDataSource(Json.songMediaURL(first)), shadowOf(player.mMediaPlayer).getDataSource());
		assertEquals("0:30", ((TextView) page.findViewById(R.id.player_end_time)).getText().toString());
		// The stored view count reaching 58 shows the play was counted.
		waitFor(() -> first.views == 58);

		ImageView playPause = page.findViewById(R.id.player_play_pause);
		// Pausing swaps the icon to btn_play_sing; a second click resumes.
		playPause.performClick();
		assertFalse(player.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play_sing, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertTrue(player.mMediaPlayer.isPlaying());

		SeekBar seekBar = page.findViewById(R.id.player_seekbar);
		// The listener is called as a drag would call it: start tracking, set progress, stop; a
		// progress of 15000 leads to a playback position of at least 15000.
		SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
		seeking.onStartTrackingTouch(seekBar);
		seekBar.setProgress(15000);
		seeking.onStopTrackingTouch(seekBar);
		waitFor(() -> player.mMediaPlayer.getCurrentPosition() >= 15000);

		// a swipe to the next entry plays that one and counts its view
		Store.Song second = store.songs.get("1003");
		// The next page's surface is shown before the pager moves there, so the swipe can start
		// that entry playing.
		DeviceSurface.show(player.GetFragment(1).getSurfaceTexture());
		player.mViewPager.setCurrentItem(1);
		waitFor(() -> player.mMediaPlayer.isPlaying()
				&& shadowOf(player.mMediaPlayer).getDataSource().equals(DataSource.toDataSource(Json.songMediaURL(second))));
		assertTrue(Screen.texts(player.GetCurrentFragment().getView()).containsAll(List.of(second.title, "@carla")));
		waitFor(() -> second.views == 31);

		// Back starts ToplistActivity and finishes the player; the feed built from that intent
		// opens on tab 2, the tab the player came from.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted(player);
		assertEquals(ToplistActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(player.isFinishing());
		ToplistActivity feed = Robolectric.buildActivity(ToplistActivity.class, back).setup().get();
		assertEquals(2, ((ViewPager) feed.findViewById(R.id.toplist_viewpager)).getCurrentItem());
	}

	@Test
	public void commentsAndTheSingersPopupLeadToHisProfile() throws Exception {
		Store store = Backend.store();
		MokaCompSlidingActivity player = openPlayerFromTopPage("ben@example.com");
		// Page 1 holds the second top entry, song 1003, which has no comments yet.
		player.mViewPager.setCurrentItem(1);
		View page = player.GetCurrentFragment().getView();
		TextView counter = page.findViewById(R.id.player_comments);
		assertEquals("0", counter.getText().toString());

		page.findViewById(R.id.player_comments_btn).performClick();
		Dialog comments = ShadowDialog.getLatestDialog();
		// a comment the server refuses (its own limit is lower) hides the spinner and says so
		store.config.put("comment_max_length", 4);
		((EditText) comments.findViewById(R.id.addCommentField)).setText("Bravo");
		comments.findViewById(R.id.addCommentButton).performClick();
		// The server's refusal is found by the SERVER_ERROR text shown in a dialog.
		waitFor(() -> SingSteps.dialogTexts().contains(player.getString(R.string.SERVER_ERROR)));
		assertEquals(View.INVISIBLE, comments.findViewById(R.id.moka_comment_pbar).getVisibility());
		// With the limit raised, the same text is sent again from the same dialog.
		store.config.put("comment_max_length", 400);

		comments.findViewById(R.id.addCommentButton).performClick();
		waitFor(() -> counter.getText().toString().equals("1") && Screen.texts(comments.getWindow().getDecorView()).contains("Bravo"));
		// The newest stored comment carries user 2, song 1003 and the text typed.
		Store.Comment added = store.comments.get(store.comments.size() - 1);
		assertEquals(List.of("2", "1003", "Bravo"), List.of(added.user, added.song, added.text));
		comments.findViewById(R.id.moka_player_comment_close_btn).performClick();

		// the singer's avatar and about text come first, then the popup with her counts
		waitFor(() -> page.findViewById(R.id.player_user_avatar).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.player_username).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.moka_player_gotoprofile_btn) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		Store.Song song = store.songs.get("1003");
		assertTrue(Screen.texts(popup.getWindow().getDecorView()).containsAll(List.of("carla", "Rock and ballads.", "1", "" + store.likeCount(song))));

		// Opened from the feed, the player releases its MediaPlayer (the field becomes null)
		// before MokaProfileActivity starts with the singer's id.
		popup.findViewById(R.id.moka_player_gotoprofile_btn).performClick();
		assertNull(player.mMediaPlayer);
		Intent profile = nextStarted(player);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("user_id"));
	}

	@Test
	public void fromVotingTheSingersCompetitionPopupOpensHisProfileWithoutReleasingThePlayer() {
		signIn("eli@example.com");
		VotingActivity voting = Robolectric.buildActivity(VotingActivity.class).setup().get();
		waitFor(() -> Screen.describe(voting).contains("Winners"));
		LinearLayout rows = voting.findViewById(R.id.voting_scroll_holder);
		((LinearLayout) rows.getChildAt(0).findViewById(R.id.voting_card_horizontal_holder)).getChildAt(0)
				.findViewById(R.id.voting_play_song).performClick();
		// The controller is kept so the screen can later be paused, stopped and destroyed.
		ActivityController<MokaCompSlidingActivity> screen = Robolectric.buildActivity(MokaCompSlidingActivity.class, nextStarted(voting)).setup();
		MokaCompSlidingActivity player = screen.get();
		View page = player.GetCurrentFragment().getView();
		// The shown entry is taken from the shared list at the pager's position, to compare the
		// popup and the profile against.
		CompetitorListElement entry = UStarApp.currentCompetitionEntryList.get(player.mViewPager.getCurrentItem());

		page.findViewById(R.id.player_username).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.moka_player_gotoprofile_btn) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(Screen.texts(popup.getWindow().getDecorView()).contains(entry.mUsername));
		popup.findViewById(R.id.moka_player_gotoprofile_btn).performClick();
		assertNotNull(player.mMediaPlayer);
		Intent profile = nextStarted(player);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(entry.mUserID, profile.getStringExtra("user_id"));

		// the finished screen goes away and its player with it
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mMediaPlayer).getState());
	}

	@Test
	public void reopenedWithoutItsEntriesThePlayerStillTakesTheBackKey() {
		signIn("ben@example.com");
		// the system reopens the player in a fresh process: the entry list it was given is gone
		UStarApp.currentCompetitionEntryList = null;
		MokaCompSlidingActivity player = Robolectric.buildActivity(MokaCompSlidingActivity.class,
				new Intent().putExtra("current_song_id", "1001").putExtra("from", "karatop")).setup().get();
		// With no entry list the player builds no pages.
		assertEquals(0, player.GetNumberOfScreens());

		// onKeyDown returns true, meaning the key was handled, and the MediaPlayer ends.
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mMediaPlayer).getState());
	}

	private static MokaCompSlidingActivity openPlayerFromTopPage(String email) {
		ToplistActivity feed = FeedTest.openFeed(email);
		((TabLayout) feed.findViewById(R.id.toplist_tabs)).getTabAt(2).select();
		// Tab 2 is the top page; the wait covers both the page being created and its rows
		// arriving.
		waitFor(() -> FeedTest.page(feed, 2) != null && FeedTest.rows(feed, 2).getChildCount() > 0);
		FeedTest.row(feed, 2, 0).findViewById(R.id.fullscreen).performClick();
		Intent open = nextStarted(feed);
		// The first row of the top page is song 1001.
		assertEquals("1001", open.getStringExtra("current_song_id"));
		return Robolectric.buildActivity(MokaCompSlidingActivity.class, open).setup().get();
	}
}
