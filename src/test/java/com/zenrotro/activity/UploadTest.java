/*
 * Records a performance, uploads it from either the finish screen or the own profile's menu, and
 * checks the server's record and what the feed and profile then list. Both paths wait for the
 * processing notice, dismiss it with its negative button (which opens the feed), and then reopen
 * screens to find the upload. uploaded() reads the newest song from the backend store, and
 * uploads() reads the texts of the profile's first pager page.
 */
package com.zenrotro.activity;

import static com.zenrotro.activity.RecFinishTest.playing;
import static com.zenrotro.activity.RecFinishTest.recorded;
import static com.zenrotro.activity.SingSteps.dialogTexts;
import static com.zenrotro.activity.SingSteps.item;
import static com.zenrotro.activity.SingSteps.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

/** J22: a performance uploaded (SongUploadService) from the finish screen or the profile shows in the feed and the profile. */
public class UploadTest extends JobTestBase {
	@Rule
	public final ExternalResource players = SingSteps.devicePlayers();

	/**
	 * This is the text a profile row shows for the test song, artist then title; both tests expect
	 * it twice once the upload is listed.
	 */
	private static final String ROW = "Northern Lights Band - Electric Night";

	/** The song the server stored last. */
	private static Store.Song uploaded() {
		return List.copyOf(Backend.store().songs.values()).get(Backend.store().songs.size() - 1);
	}

	private static void waitForTheProcessingNotice(android.app.Activity activity) {
		// The notice is matched by its text, so any dialog carrying SONG_UNDER_PROCESSING ends the
		// wait.
		waitFor(() -> dialogTexts().contains(activity.getString(R.string.SONG_UNDER_PROCESSING)));
	}

	private static MokaProfileActivity ownProfile() {
		Intent intent = new Intent().putExtra("user_id", "1").putExtra("own_profile", true);
		return Robolectric.buildActivity(MokaProfileActivity.class, intent).setup().get();
	}

	private static List<String> uploads(MokaProfileActivity profile) {
		View page = ((FragmentPagerAdapter) profile.mViewPager.getAdapter()).getItem(0).getView();
		// Before the first page's view exists the result is an empty list, so callers can poll
		// without a null check.
		return page == null ? List.of() : Screen.texts(page);
	}

	@Test
	public void theMixIsUploadedFromTheFinishScreenAndShowsInTheFeedAndTheProfile() throws Exception {
		Intent intent = recorded("102", false, true);
		// The finish screen plays the mixed file, whose name is built from the recording by
		// swapping the suffix: a url ending in "_rec.m4a" becomes one ending in "_rec_result.m4a".
		String mix = intent.getStringExtra("url").replace("_rec.m4a", "_rec_result.m4a");
		MokaRecFinishActivity finish = playing(intent, mix);
		int before = Backend.store().songs.size();
		finish.findViewById(R.id.rec_finish_upload).performClick();
		// Item 1 of the upload choice dialog starts the upload.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForTheProcessingNotice(finish);

		assertEquals(before + 1, Backend.store().songs.size());
		Store.Song song = uploaded();
		assertEquals(List.of("1", "102", "solo", "Electric Night", "Northern Lights Band"),
				List.of(song.user, song.base, song.type, song.title, song.artist));
		// The uploaded bytes must equal the mixed file, not the raw recording.
		assertArrayEquals(Files.readAllBytes(new File(mix).toPath()), song.media);
		assertEquals(List.of("1", "1", "00:08"), List.of(song.uploadFields.get("headset"), song.uploadFields.get("audio_only"),
				song.uploadFields.get("length")));
		press(DialogInterface.BUTTON_NEGATIVE);
		// Dismissing the processing notice from the finish screen opens the feed.
		assertEquals(ToplistActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());

		ToplistActivity feed = Robolectric.buildActivity(ToplistActivity.class).setup().get();
		waitFor(() -> {
			// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
			// this finds the feed's first page; its first list row must show the uploader and the
			// title.
			Fragment latest = feed.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.toplist_viewpager + ":0");
			return latest != null && latest.getView() != null
					&& Screen.texts(((ViewGroup) latest.getView().findViewById(R.id.competitor_list_holder_layout)).getChildAt(0))
							.containsAll(List.of("@anna", "Electric Night"));
		});

		MokaProfileActivity profile = ownProfile();
		// The upload shows up as a second row with the same text as the recording.
		waitFor(() -> Collections.frequency(uploads(profile), ROW) == 2);
	}

	@Test
	public void aLocalRecordingIsUploadedFromTheProfileMenu() throws Exception {
		Intent intent = recorded("102", false, false);
		MokaProfileActivity profile = ownProfile();
		waitFor(() -> uploads(profile).contains(ROW));
		View page = ((FragmentPagerAdapter) profile.mViewPager.getAdapter()).getItem(0).getView();
		item(page, R.id.profile_songs_place_main_layout, ROW).findViewById(R.id.profile_three_dot).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.profile_upload_song));
		waitForTheProcessingNotice(profile);

		Store.Song song = uploaded();
		assertEquals(List.of("1", "102", "Electric Night"), List.of(song.user, song.base, song.title));
		// Here the upload is compared with the file named by "url" itself, with no mixed file
		// derived.
		assertArrayEquals(Files.readAllBytes(new File(intent.getStringExtra("url")).toPath()), song.media);
		assertEquals("0", song.uploadFields.get("headset"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ToplistActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		MokaProfileActivity again = ownProfile();
		waitFor(() -> Collections.frequency(uploads(again), ROW) == 2);
		// The reopened profile still lists the user's other song next to the two rows.
		assertTrue(uploads(again).contains("Mira Vale - Sunny Road"));
	}
}
