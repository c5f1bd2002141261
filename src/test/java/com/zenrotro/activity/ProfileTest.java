/*
 * Tests the profile screen against the stubbed backend: the header and the uploads, favourites and
 * info pages, and what a song row's play button and three-dot menu do. Each test signs in, opens
 * the screen for a user id, and waits for the pager pages to show the expected song rows. The
 * helpers read the pages through the pager's adapter and drive the popup menus and confirmation
 * dialogs through Robolectric shadows. A recording kept on the device appears among one's own
 * uploads, and a delete reaches either the server store, the device file or only the favourite,
 * depending on where it is done.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.backend.Backend;
import stubs.host.Screen;

public class ProfileTest extends JobTestBase {

	private static MokaProfileActivity open(String userId, boolean own) {
		// The screen decides whose profile it shows and whether it is one's own from these two
		// extras only; tests pass "1" as the signed-in user and other ids for foreign profiles.
		Intent intent = new Intent().putExtra("user_id", userId).putExtra("own_profile", own);
		// setup() drives the activity through create, start and resume, so its views and pager
		// exist when this returns.
		return Robolectric.buildActivity(MokaProfileActivity.class, intent).setup().get();
	}

	/** The texts one page of the profile's pager shows (0 uploads, 1 favourites, 2 info). */
	private static List<String> page(MokaProfileActivity profile, int index) {
		// The fragment's view is null until the pager has created that page, so the empty list
		// lets waitFor conditions read false instead of throwing.
		View view = ((FragmentPagerAdapter) profile.mViewPager.getAdapter()).getItem(index).getView();
		return view == null ? List.of() : Screen.texts(view);
	}

	/** The song row of a page whose title line is "artist - title". */
	private static View row(MokaProfileActivity profile, int index, String songTitle) {
		// Unlike page(), this casts the page's view to a ViewGroup and expects it to exist, so it
		// is only called after a waitFor has seen the row.
		ViewGroup list = (ViewGroup) ((FragmentPagerAdapter) profile.mViewPager.getAdapter()).getItem(index).getView();
		// Only direct children are scanned, and the first whose texts include the exact title line
		// is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			View each = list.getChildAt(i);
			if (Screen.texts(each).contains(songTitle)) {
				return each;
			}
		}
		// The message lists the page's texts so a failing test shows what was on screen instead.
		throw new AssertionError(songTitle + " not in " + Screen.texts(list));
	}

	/** Opens the row's three-dot menu and picks an item. */
	private static void menu(View row, int item) {
		row.findViewById(R.id.profile_three_dot).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The listener is invoked directly with the item found by id; an id absent from the menu
		// yields a null item.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	private static void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Every confirmation these tests answer must be the "Are you sure?" dialog, so a different
		// dialog fails here before any button is pressed.
		assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains("Are you sure?"));
		dialog.getButton(button).performClick();
		// Running the main looper's queued work lets the delete that follows the click finish
		// before the test reads the page again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A recording of the signed-in user kept on the device, as the recorder leaves it. */
	private static String localRecording(String title) throws Exception {
		// Spaces become underscores, so "Morning Song" gives "Morning_Song_20240101120000_rec.mp4"
		// in the records directory.
		String path = USSettings.APP_RECORDS_DIR + title.replace(' ', '_') + "_20240101120000_rec.mp4";
		try (FileOutputStream out = new FileOutputStream(path)) {
			// 1024 zero bytes are enough for the file to exist; the profile lists it from the
			// metadata written next, under the artist "Mira Vale".
			out.write(new byte[1024]);
		}
		AppUtil.createRSPerformanceFile(path, title, "Mira Vale", "mira_vale_sunny_road", "24", false, true, false, false,
				0, "a1", "101", null);
		return path;
	}

	@Test
	public void ownProfileShowsInfoStatsUploadsFavouritesAndAbout() {
		signIn("anna@example.com");
		MokaProfileActivity profile = open("1", true);
		// Both tabs must be loaded before the header and lists are read, since they fill in
		// separately.
		waitFor(() -> page(profile, 0).contains("Mira Vale - Paper Moon Parade") && page(profile, 1).contains("Tom Ashby - Quiet Harbour"));

		List<String> screen = Screen.texts(profile.findViewById(R.id.profile_main_scroll));
		// The first eight texts of the scroll view are the username, the three counts with their
		// labels, and the edit button, in that order.
		assertEquals(List.of("anna", "2", "Fans", "135", "Likes", "2", "Uploads", "Edit profile"), screen.subList(0, 8));
		assertEquals(View.GONE, profile.findViewById(R.id.profile_back_btn).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.user_profile_avatar).getVisibility());
		List<String> uploads = page(profile, 0);
		// An uploaded row shows its title line, play count and the other two figures together in
		// the same page.
		assertTrue(uploads.toString(), uploads.containsAll(List.of("Mira Vale - Sunny Road", "57 plays", "120", "2")));
		assertTrue(page(profile, 1).contains("carla"));

		((TabLayout) profile.findViewById(R.id.profile_tabs)).getTabAt(2).select();
		// The info page is only filled once its tab is selected, so the about text is waited for
		// after the select.
		waitFor(() -> page(profile, 2).contains("Singing since I was five."));

		profile.findViewById(R.id.moka_edit_profile).performClick();
		Intent edit = nextStarted(profile);
		assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("user_id"));
	}

	@Test
	public void anotherUsersProfilePlaysAndSharesButOffersNoDelete() {
		signIn("anna@example.com");
		MokaProfileActivity profile = open("2", false);
		waitFor(() -> page(profile, 0).contains("Northern Lights Band - Electric Night"));

		assertEquals("ben", ((android.widget.TextView) profile.findViewById(R.id.profile_about_username)).getText().toString());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.moka_edit_profile).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_back_btn).getVisibility());
		assertEquals("B", ((android.widget.TextView) profile.findViewById(R.id.user_profile_username)).getText().toString());

		View song = row(profile, 0, "Northern Lights Band - Electric Night");
		song.findViewById(R.id.profile_three_dot).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Exactly one item, share, proves delete is not offered on someone else's song.
		assertEquals(1, popup.getMenu().size());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.profile_share_song));
		Intent share = nextStarted(profile);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text carries the song id 1002, the same id the play intent below passes on.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1002"));

		song.findViewById(R.id.vote_play_song).performClick();
		Intent play = nextStarted(profile);
		assertEquals(MokaCompSlidingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1002", play.getStringExtra("current_song_id"));
		// Playing a profile song hands the player a list of exactly this one entry.
		assertEquals(1, UStarApp.currentCompetitionEntryList.size());
	}

	@Test
	public void deletingOwnSongRemovesItOnTheServerAndFromTheList() {
		signIn("anna@example.com");
		MokaProfileActivity profile = open("1", true);
		waitFor(() -> page(profile, 0).contains("Mira Vale - Sunny Road"));

		menu(row(profile, 0, "Mira Vale - Sunny Road"), R.id.profile_delete_song);
		// The negative answer must leave the row in place; the positive one on a second try then
		// deletes.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page(profile, 0).contains("Mira Vale - Sunny Road"));
		menu(row(profile, 0, "Mira Vale - Sunny Road"), R.id.profile_delete_song);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The list reloads: the other upload is back and the deleted one is gone.
		waitFor(() -> page(profile, 0).contains("Mira Vale - Paper Moon Parade") && !page(profile, 0).contains("Mira Vale - Sunny Road"));
		// The delete reached the server: song 1001 is no longer in the backend store.
		assertNull(Backend.store().songs.get("1001"));
	}

	@Test
	public void localRecordingIsListedPlayedNotSharedAndDeletedFromTheDevice() throws Exception {
		signIn("anna@example.com");
		String path = localRecording("Morning Song");
		MokaProfileActivity profile = open("1", true);
		waitFor(() -> page(profile, 0).contains("Mira Vale - Morning Song"));

		View local = row(profile, 0, "Mira Vale - Morning Song");
		local.findViewById(R.id.vote_play_song).performClick();
		Intent play = nextStarted(profile);
		// A local recording is played by the device's video viewer on the file, not by the in-app
		// player.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().toString().endsWith("Morning_Song_20240101120000_rec.mp4"));

		menu(local, R.id.profile_share_song);
		assertEquals("You cannot share, because song is not uploaded", ShadowToast.getTextOfLatestToast());
		// Sharing a song that was never uploaded only shows the toast and starts nothing.
		assertNull(nextStarted(profile));

		menu(local, R.id.profile_delete_song);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> page(profile, 0).contains("Mira Vale - Sunny Road"));
		assertFalse(page(profile, 0).contains("Mira Vale - Morning Song"));
		// Deleting a local recording removes both its file and its metadata, and leaves the server
		// song 1001 untouched.
		assertFalse(new File(path).exists());
		assertEquals(0, AppUtil.readMyPerformanceFiles(null).size());
		assertNotNull(Backend.store().songs.get("1001"));
	}

	@Test
	public void deletingOnTheFavouritesTabRemovesOnlyTheFavourite() {
		signIn("anna@example.com");
		MokaProfileActivity profile = open("1", true);
		waitFor(() -> page(profile, 1).contains("Tom Ashby - Quiet Harbour"));

		menu(row(profile, 1, "Tom Ashby - Quiet Harbour"), R.id.profile_delete_song);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The page falls back to its empty card once the only favourite is removed.
		waitFor(() -> page(profile, 1).contains("No favourite songs yet"));
		// Only the favourite link is removed: song 1003 stays in the store while user "1" has no
		// favourites left.
		assertNotNull(Backend.store().songs.get("1003"));
		assertTrue(Backend.store().favorites.stream().noneMatch(f -> f.user.equals("1")));
	}

	@Test
	public void anEmptyForeignProfileShowsTheEmptyCardsWithoutOnesOwnRecordings() throws Exception {
		signIn("anna@example.com");
		localRecording("Morning Song");
		MokaProfileActivity profile = open("4", false);
		// User "4" has no uploads or favourites, so both pages show their empty cards.
		waitFor(() -> page(profile, 0).contains("No songs yet") && page(profile, 1).contains("No favourite songs yet"));

		// One's own local recording must not leak into another user's uploads page, and neither
		// must the "Sing a song" prompt.
		assertFalse(page(profile, 0).contains("Mira Vale - Morning Song"));
		assertFalse(page(profile, 0).contains("Sing a song"));
	}
}
