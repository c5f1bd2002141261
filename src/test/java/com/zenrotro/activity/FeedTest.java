/*
 * Tests the main feed screen against the stub backend. It covers rows built from the server's
 * songs, autoplay of the row in the scroll view's middle band, and the top tab. It also covers
 * share, report and profile actions, likes of a solo and a duet song with the server's refusals,
 * and the comments dialog. openFeed signs in, starts the activity and waits for the first page's
 * rows. page, rows and row then find a page fragment by its pager tag and a record by its even
 * child index. addSong and likesGivenToday write straight into the store so a test can set up data
 * the seed lacks.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;
import com.zenrotro.ui.ScrollViewExt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Json;
import stubs.backend.Store;
import stubs.host.DeviceSurface;
import stubs.host.Screen;

/** J09 main feed, J10 likes and J11 comments from ToplistActivity's KaratopFragment pages. */
public class FeedTest extends JobTestBase {
	// Latest page order of the seed: 1003, 1002, 1001, 1006 (duet), 1005, 1004.

	@Test
	public void rowsComeFromTheServerAndTheRowInTheMiddleBandPlaysWhenScrollingStops() {
		Store store = Backend.store();
		ToplistActivity feed = openFeed("ben@example.com");
		Store.Song newest = store.songs.get("1003");
		// The newest song's row shows its singer, title, artist, like count, a 0 and its play
		// count.
		List<String> first = Screen.texts(row(feed, 0, 0));
		assertTrue(first.toString(), first.containsAll(List.of("@carla", newest.title, newest.artist,
				"" + store.likeCount(newest), "0", newest.views + " plays")));
		// Each song gives a row and a spacer, plus 3 more children; with the seed's 6 songs that
		// is 6 * 2 + 3 = 15.
		assertEquals(store.songs.size() * 2 + 3, rows(feed, 0).getChildCount());

		for (int i = 0; i < store.songs.size(); i++) {
			// Every row's texture is shown on a device surface so whichever row is chosen can
			// play.
			DeviceSurface.show((TextureView) row(feed, 0, i).findViewById(R.id.player_exosurface));
		}
		ScrollViewExt scroll = page(feed, 0).findViewById(R.id.competitor_scrollview);
		// A small scroll puts the first row in the middle band, which starts its video and hides
		// its preview image.
		scroll.scrollTo(0, 5);
		waitFor(() -> feed.isVideoPlaying());
		assertEquals(DataSource.toDataSource(Json.songMediaURL(newest)), shadowOf(feed.mMediaPlayer).getDataSource());
		assertEquals(View.GONE, row(feed, 0, 0).findViewById(R.id.toplist_video_preview_image).getVisibility());

		// Scrolling to the second row's top moves the band onto song 1002, which then replaces the
		// first in the player.
		scroll.scrollTo(0, row(feed, 0, 1).getTop());
		String second = Json.songMediaURL(store.songs.get("1002"));
		waitFor(() -> feed.isVideoPlaying() && shadowOf(feed.mMediaPlayer).getDataSource().equals(DataSource.toDataSource(second)));

		// the top tab: its own request, ordered by likes; the row left stops
		TabLayout tabs = feed.findViewById(R.id.toplist_tabs);
		tabs.getTabAt(2).select();
		assertFalse(feed.isVideoPlaying());
		// The top page's fragment may not exist right after selection, so its creation is waited
		// out before its rows are read.
		waitFor(() -> page(feed, 2) != null && rows(feed, 2).getChildCount() > 0);
		Store.Song top = store.songs.get("1001");
		assertTrue(Screen.texts(row(feed, 2, 0)).containsAll(List.of("@anna", top.title, "" + store.likeCount(top))));

		((View) feed.findViewById(R.id.moka_menu_library).getParent()).performClick();
		assertEquals(SingActivity.class.getName(), nextStarted(feed).getComponent().getClassName());
	}

	@Test
	public void aRowIsSharedReportedAndLeadsToTheSingersProfile() {
		Store.User ben = Backend.store().userByEmail("ben@example.com");
		ToplistActivity feed = openFeed(ben.email);
		View row = row(feed, 0, 0);

		row.findViewById(R.id.toplist_share_icon).performClick();
		Intent chooser = nextStarted(feed);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the API's share link for song 1003, the first row.
		assertEquals(Json.API + "share.php?sid=1003", share.getStringExtra(Intent.EXTRA_TEXT));

		row.findViewById(R.id.karatop_three_dot).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is invoked directly with the report item.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.karatop_report_abuse));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Thank you. We will investigate the problem with the content.", ShadowToast.getTextOfLatestToast());
		Store.Report report = Backend.store().reports.get(0);
		// The report holds the reporting user's id, the song, its type solo and a fixed reason
		// text.
		assertEquals(List.of(ben.id, "1003", "solo", "Abusing content"), List.of(report.user, report.contentId, report.contentType, report.text));

		row.findViewById(R.id.karatop_record_avatar).performClick();
		Intent profile = nextStarted(feed);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The avatar opens the singer's profile, user 3, not as own profile, and the feed
		// finishes.
		assertEquals("3", profile.getStringExtra("user_id"));
		assertFalse(profile.getBooleanExtra("own_profile", true));
		assertTrue(feed.isFinishing());
	}

	@Test
	public void likesOfASoloAndADuetAreStoredAndCounted() {
		Store store = Backend.store();
		ToplistActivity feed = openFeed("carla@example.com");
		Store.User carla = store.userByEmail("carla@example.com");
		for (String id : List.of("1002", "1006")) {
			Store.Song song = store.songs.get(id);
			// In the latest order, 1002 is record 1 and the duet 1006 is record 3.
			View row = row(feed, 0, id.equals("1002") ? 1 : 3);
			TextView hearts = row.findViewById(R.id.karako_item_hearts);
			String before = hearts.getText().toString();
			row.findViewById(R.id.toplist_heart_icon).performClick();
			// The count changes once the server answers; it must equal the store's count, the like
			// must be stored for this user, and the heart shows the liked drawable.
			waitFor(() -> !hearts.getText().toString().equals(before));
			assertEquals("" + store.likeCount(song), hearts.getText().toString());
			assertTrue(store.hasLiked(carla, song));
			ImageView heart = row.findViewById(R.id.toplist_heart_icon);
			assertEquals(R.drawable.path36k, shadowOf(heart.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theServersRefusalsOfALikeReachTheirDialogs() {
		Store store = Backend.store();
		ToplistActivity feed = openFeed("ben@example.com");
		// The server refuses records 1 and 3 as the user's own songs and record 5 as in a closed
		// competition; record 4 instead brings a dialog with the singer-not-premium OK button.
		assertEquals("Cannot like your own song", likeAndReadDialog(feed, 1));
		assertEquals("Cannot like your own song", likeAndReadDialog(feed, 3));
		assertEquals(feed.getString(R.string.COMPETITION_IS_CLOSED), likeAndReadDialog(feed, 5));
		row(feed, 0, 4).findViewById(R.id.toplist_heart_icon).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.singer_is_nor_premium_OK_btn) != null);

		// a free user out of likes for today is offered premium on his profile
		likesGivenToday(store, "2", 10);
		// Ten likes given now are enough for user 2 to hit the limit; the dialog's positive button
		// finishes the feed and opens the profile with the purchase offer.
		assertEquals(feed.getString(R.string.VOTE_REACHED_MAX), likeAndReadDialog(feed, 0));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(feed::isFinishing);
		Intent profile = nextStarted(feed);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("openpurchase", false));

		// a premium user out of likes only hears of the daily limit
		likesGivenToday(store, "1", 100);
		// Premium user 1 needs 100 likes today to reach the limit.
		ToplistActivity premium = openFeed("anna@example.com");
		assertEquals(premium.getString(R.string.VOTE_REACHED_MAX_DAILY), likeAndReadDialog(premium, 0));
	}

	/**
	 * Adds count likes by the user on song 1001, all stamped now so they fall within today.
	 */
	private static void likesGivenToday(Store store, String user, int count) {
		for (int i = 0; i < count; i++) {
			Store.Like like = new Store.Like();
			like.user = user;
			like.song = "1001";
			like.time = System.currentTimeMillis();
			store.likes.add(like);
		}
	}

	@Test
	public void commentsAreListedAndAddedAndEmptyOrTooLongOnesRefused() throws Exception {
		Store store = Backend.store();
		ToplistActivity feed = openFeed("ben@example.com");
		View row = row(feed, 0, 2);
		TextView counter = row.findViewById(R.id.karako_item_messages);
		// Record 2 starts with two comments on its counter.
		assertEquals("2", counter.getText().toString());

		row.findViewById(R.id.toplist_message_icon).performClick();
		android.app.Dialog comments = ShadowDialog.getLatestDialog();
		waitFor(() -> Screen.texts(comments.getWindow().getDecorView()).contains("Great song choice"));
		assertTrue(Screen.texts(comments.getWindow().getDecorView()).containsAll(List.of("Lovely voice!", "@carla", "2")));

		EditText field = comments.findViewById(R.id.addCommentField);
		field.setText("Nice one");
		comments.findViewById(R.id.addCommentButton).performClick();
		// Both the row's counter and the dialog list update only after the server stores the
		// comment.
		waitFor(() -> counter.getText().toString().equals("3") && Screen.texts(comments.getWindow().getDecorView()).contains("Nice one"));
		assertEquals("Nice one", store.comments.get(store.comments.size() - 1).text);

		// An empty comment and one of 401 characters are refused in the app, so the store keeps
		// four comments and the counter stays at 3.
		assertEquals(feed.getString(R.string.ud_empty_comment_content), sendAndReadDialog(comments, ""));
		assertEquals(feed.getString(R.string.ud_comment_is_too_long_content), sendAndReadDialog(comments, "a".repeat(401)));
		assertEquals(4, store.comments.size());
		assertEquals("3", counter.getText().toString());

		// a comment the server refuses (its own limit is lower) hides the spinner and says so
		store.config.put("comment_max_length", 5);
		// Against comment_max_length 5, the 8 characters of this text make the server refuse it,
		// and the store stays at four comments.
		field.setText("Nice two");
		comments.findViewById(R.id.addCommentButton).performClick();
		waitFor(() -> SingSteps.dialogTexts().contains(feed.getString(R.string.SERVER_ERROR)));
		assertEquals(View.INVISIBLE, comments.findViewById(R.id.moka_comment_pbar).getVisibility());
		assertEquals(4, store.comments.size());
	}

	private static String sendAndReadDialog(android.app.Dialog comments, String text) {
		((EditText) comments.findViewById(R.id.addCommentField)).setText(text);
		comments.findViewById(R.id.addCommentButton).performClick();
		// The message is read at once, so the refusal dialog must open synchronously on the click.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static String likeAndReadDialog(ToplistActivity feed, int index) {
		// The dialog seen before the click is kept so the wait only accepts a newer one.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		row(feed, 0, index).findViewById(R.id.toplist_heart_icon).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** A song the seed doesn't have, sung on the given base. */
	static void addSong(Store store, String id, String type, String user, String base, long time) {
		Store.Song s = new Store.Song();
		s.id = id;
		s.type = type;
		s.user = user;
		s.base = base;
		s.extension = s.fileExtension = "mp3";
		// The base must be in the store, since title and artist are read from it.
		s.title = store.bases.get(base).title;
		s.artist = store.bases.get(base).artist;
		s.time = time;
		store.songs.put(id, s);
	}

	static ToplistActivity openFeed(String email) {
		signIn(email);
		ToplistActivity feed = Robolectric.buildActivity(ToplistActivity.class).setup().get();
		// The first page's fragment and at least one row must exist before tests index into it.
		waitFor(() -> page(feed, 0) != null && rows(feed, 0).getChildCount() > 0);
		return feed;
	}

	static View page(ToplistActivity feed, int index) {
		// Pager pages are tagged android:switcher:<pager id>:<position>, so a page is found by
		// position, and null is returned until its fragment has a view.
		Fragment page = feed.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.toplist_viewpager + ":" + index);
		return page == null ? null : page.getView();
	}

	static LinearLayout rows(ToplistActivity feed, int index) {
		return page(feed, index).findViewById(R.id.competitor_list_holder_layout);
	}

	/** Record rows sit at even indices, each followed by a spacer. */
	static View row(ToplistActivity feed, int page, int record) {
		return rows(feed, page).getChildAt(record * 2);
	}
}
