/*
 * Drives the search screen under Robolectric. The `search` helper types text into the library's
 * search field, checks that the intent the library asks to start carries that text, and builds the
 * `SearchActivity` from that intent by hand. Each test then taps rows in the result sections and
 * checks the next intent the search screen asks to start. Tests also read or reset shared statics:
 * `UStarApp.currentCompetitionEntryList`, `BookingActivity.mBookingActivity`, and the player
 * inside `SearchActivity.mLibrarySingDialog`.
 */
package com.zenrotro.activity;

import static com.zenrotro.activity.LibraryTest.openLibrary;
import static com.zenrotro.activity.SingSteps.allowRequestedPermissions;
import static com.zenrotro.activity.SingSteps.dialogWith;
import static com.zenrotro.activity.SingSteps.downloadedBase;
import static com.zenrotro.activity.SingSteps.item;
import static com.zenrotro.activity.SingSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.host.Screen;

/** J17: search from the library; the bases, songs and users found lead to the sing dialog, the player and profiles. */
public class SearchTest extends JobTestBase {
	/**
	 * Sets the media player shadow's invalid-state property before each test and clears it after.
	 * Because of this, the `isPlaying` waits below only pass if the screen prepares and starts its
	 * player in a valid order.
	 */
	@Rule
	public final ExternalResource players = SingSteps.devicePlayers();


	private static SearchActivity search(String text) {
		// The library is opened with an empty intent, and its own search field and icon start the
		// search.
		SingActivity library = openLibrary(new Intent());
		((EditText) library.findViewById(R.id.library_search_field)).setText(text);
		library.findViewById(R.id.search_icon).performClick();
		Intent started = nextStarted(library);
		// This check proves the typed text travels to the search screen in the `searched_text`
		// extra, not just in the field.
		assertEquals(text, started.getStringExtra("searched_text"));
		// The activity is built from the recorded intent, since starting it from the library only
		// records the intent.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		// Waiting for the child at index 2 means all three result sections exist, so the tests can
		// read any section without waiting again.
		waitFor(() -> section(search, 2) != null);
		return search;
	}

	/** The results of one kind, in the order the replies come: 0 bases, 1 users, 2 songs. */
	private static View section(SearchActivity search, int index) {
		ViewGroup holder = search.findViewById(R.id.search_main_holder);
		// Returns null instead of throwing when there are too few sections yet, so the lambda in
		// `search` can poll it.
		return holder.getChildCount() > index ? holder.getChildAt(index) : null;
	}

	private static void tap(View section, int listId, int rowPartId, String text) {
		// Finds the row by its shown text and clicks the given inner part of it. If no row shows
		// the text, `item` returns null and the call throws, which fails the test.
		item(section, listId, text).findViewById(rowPartId).performClick();
	}

	@Test
	public void songsAndUsersFoundLeadToThePlayerAndTheProfiles() {
		SearchActivity search = search("Dora");
		// The bases section shows a title and an artist per base, so "Dora Star" appears twice,
		// once for each of the two bases found.
		assertEquals(List.of("Two Hearts Home", "Dora Star", "City Lights Duet", "Dora Star"), Screen.texts(section(search, 0)));
		assertEquals(List.of("dora_star"), Screen.texts(section(search, 1)));
		assertEquals(List.of("Two Hearts Home", "Dora Star"), Screen.texts(section(search, 2)));

		tap(section(search, 2), R.id.library_listview_main_holder, R.id.listview_element_middle_layout, "Two Hearts Home");
		Intent player = nextStarted(search);
		assertEquals(MokaCompSlidingActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("1006", player.getStringExtra("current_song_id"));
		// The player takes its song from this shared list, and one tapped song leaves exactly one
		// entry.
		assertEquals(1, UStarApp.currentCompetitionEntryList.size());

		tap(section(search, 1), R.id.search_user_main_holder, R.id.search_user_middle_layout, "dora_star");
		Intent profile = nextStarted(search);
		assertEquals(MokaProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("4", profile.getStringExtra("user_id"));
		// The default is `true`, so a missing extra fails the check just as a wrong value does.
		assertFalse(profile.getBooleanExtra("own_profile", true));

		BookingActivity.mBookingActivity = null; // the booking screen was not opened
		((View) search.findViewById(R.id.moka_menu_profile).getParent()).performClick();
		// The menu's own-profile entry opens user "1" with `own_profile` set. The default is
		// `false` here, so a missing extra fails.
		Intent own = nextStarted(search);
		assertEquals("1", own.getStringExtra("user_id"));
		assertTrue(own.getBooleanExtra("own_profile", false));
		MokaProfileActivity ownProfile = Robolectric.buildActivity(MokaProfileActivity.class, own).setup().get();
		ownProfile.onBackPressed();
		// Back from the own profile asks to start the search screen again, instead of relying on
		// the activity stack.
		assertEquals(SearchActivity.class.getName(), nextStarted(ownProfile).getComponent().getClassName());
	}

	@Test
	public void aNewSearchFindingNoBaseKeepsTheSongsFoundBesideTheUsers() {
		SearchActivity search = search("Dora");
		((EditText) search.findViewById(R.id.search_page_input)).setText("anna");
		// This second search runs from the search screen's own field, not the library.
		search.findViewById(R.id.search_icon).performClick();
		ViewGroup holder = search.findViewById(R.id.search_main_holder);
		// The test waits for the new username rather than a section count, because the three
		// sections from the first search are already in place.
		waitFor(() -> Screen.texts(holder).contains("anna"));
		assertTrue(Screen.texts(holder).containsAll(List.of("Sunny Road", "Paper Moon Parade")));
		// The earlier user must be gone, which shows the old results were replaced and not
		// appended to.
		assertFalse(Screen.texts(holder).contains("dora_star"));
	}

	@Test
	public void aTextOfTwoWordsIsSearchedWhole() {
		SearchActivity search = search("Harbour Lights");
		// The two words match one base as a phrase. The bases section lists its title and its pair
		// of artists.
		assertEquals(List.of("Harbour Lights", "Tom Ashby & Lena Ray"), Screen.texts(section(search, 0)));
		// A song that holds only one of the two words must not be found, which shows the text is
		// not split into words.
		assertFalse(Screen.texts(section(search, 2)).contains("Quiet Harbour"));
	}

	@Test
	public void aDuetBaseFoundIsPreviewedAndSungWithItsDuet() throws Exception {
		// Writes base 201's encrypted mp3 and its lyrics file into the bases folder before the
		// search, so the base counts as already on the device.
		downloadedBase("201");
		SearchActivity search = search("Dora");
		tap(section(search, 0), R.id.library_listview_main_holder, R.id.listview_element_middle_layout, "Two Hearts Home");
		waitFor(() -> !SingSteps.dialogTexts().isEmpty());
		// The first alert shown after the tap is accepted. That leads to the permission request
		// answered on the next line.
		press(DialogInterface.BUTTON_POSITIVE);
		allowRequestedPermissions(search);
		Dialog sing = dialogWith(R.id.library_play_btn);
		// The sing dialog shows the title, the duet label and the base's length as text.
		assertTrue(Screen.texts(sing.getWindow().getDecorView()).containsAll(List.of("Two Hearts Home", "Duets", "00:24")));
		sing.findViewById(R.id.library_play_btn).performClick();
		// Reads the dialog's private player by reflection. With the rule's state emulation,
		// `isPlaying` only turns true after a valid prepare-then-start sequence.
		waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(SearchActivity.mLibrarySingDialog, "mMediaPlayer")).isPlaying());

		sing.findViewById(R.id.library_start_singing_btn).performClick();
		Intent record = nextStarted(search);
		assertEquals(MokaCameraActivityULF.class.getName(), record.getComponent().getClassName());
		assertEquals(List.of("dora_two_hearts_home", "201", "301"),
				List.of(record.getStringExtra("baseName"), record.getStringExtra("baseID"), record.getStringExtra("duetID")));
		assertFalse(record.getBooleanExtra("isSolo", true));
	}

	@Test
	public void withTheCameraAllowedEarlierTheOtherPermissionsLetTheBasePlay() throws Exception {
		downloadedBase("201");
		SearchActivity search = search("Dora");
		// Camera permission is granted before the tap, so the screen has only the other
		// permissions left to request.
		shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(section(search, 0), R.id.library_listview_main_holder, R.id.listview_element_middle_layout, "Two Hearts Home");
		waitFor(() -> !SingSteps.dialogTexts().isEmpty());
		press(DialogInterface.BUTTON_POSITIVE);
		// The last request must leave out the already granted camera permission.
		assertFalse(List.of(shadowOf(search).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
		allowRequestedPermissions(search);
		dialogWith(R.id.library_play_btn).findViewById(R.id.library_play_btn).performClick();
		waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(SearchActivity.mLibrarySingDialog, "mMediaPlayer")).isPlaying());
	}
}
