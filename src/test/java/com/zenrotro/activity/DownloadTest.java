/*
 * Drives downloading a karaoke base from the library screen and what follows it. The first test
 * accepts the download question and waits for completion. It checks that the zip is gone while the
 * .ulf and an encrypted .mp3 remain, then grants permissions, plays, pauses and resumes the demo,
 * and starts recording. The second starts from an already downloaded base with only the microphone
 * granted and expects a camera request. The third has the download refused for low free space,
 * then for no network, with no file written and no screen started.
 */
package com.zenrotro.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenrotro.activity.LibraryTest.openLibrary;
import static com.zenrotro.activity.LibraryTest.pageView;
import static com.zenrotro.activity.SingSteps.allowRequestedPermissions;
import static com.zenrotro.activity.SingSteps.dialogTexts;
import static com.zenrotro.activity.SingSteps.dialogWith;
import static com.zenrotro.activity.SingSteps.item;
import static com.zenrotro.activity.SingSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.LibraryFragment;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import stubs.host.Screen;

/** J18: a base downloaded from the library is unpacked, kept encrypted, and its demo played in LibrarySingDialog. */
public class DownloadTest extends JobTestBase {

	/**
	 * ExternalResource rule from SingSteps whose before and after steps wrap every test; the
	 * playback checks below rely on the players it provides.
	 */
	@Rule
	public final ExternalResource players = SingSteps.devicePlayers();

	/**
	 * Taps the image of the card titled Sunny Road on the first library page. Which dialog follows
	 * depends on whether the base is already downloaded and on free space and network.
	 */
	private static void tapSunnyRoad(SingActivity library) {
		item(pageView(library, 0), R.id.card_horizontal_holder, "Sunny Road").findViewById(R.id.card_base_image).performClick();
	}

	@Test
	public void theZipIsUnpackedTheMp3EncryptedAndTheDemoPlays() throws Exception {
		SingActivity library = openLibrary(new Intent());
		tapSunnyRoad(library);
		assertTrue(dialogTexts().contains(library.getString(R.string.karaoke_base_download_question)));
		press(BUTTON_POSITIVE);
		waitFor(() -> dialogTexts().contains(library.getString(R.string.DOWNLOAD_COMPLETED)));
		// All files of the base share this stem in the bases directory: the zip is removed after
		// unpacking, while the .ulf and the .mp3 are kept, the .mp3 encrypted.
		String base = USSettings.APP_BASES_DIR + "mira_vale_sunny_road";
		assertFalse(new File(base + ".zip").exists());
		assertTrue(new File(base + ".ulf").exists());
		assertTrue(AppUtil.isMediaEncrypted(base + ".mp3"));

		// Dismissing the completion dialog leads to the sing dialog with the play button.
		press(BUTTON_NEGATIVE);
		Dialog sing = dialogWith(R.id.library_play_btn);
		press(BUTTON_POSITIVE); // the app's question before the system's permission prompt
		allowRequestedPermissions(library);
		assertTrue(Screen.texts(sing.getWindow().getDecorView()).containsAll(List.of("Sunny Road", "Mira Vale", "Pop", "00:24")));
		sing.findViewById(R.id.library_play_btn).performClick();
		// The player is a private field of the static dialog held by LibraryFragment, so
		// reflection reads it; its source is the downloaded .mp3 path itself.
		MediaPlayer demo = ReflectionHelpers.getField(LibraryFragment.mLibrarySingDialog, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(base + ".mp3"), shadowOf(demo).getDataSource());
		waitFor(demo::isPlaying);
		// Pause is checked right away, while each start of playback is waited for.
		sing.findViewById(R.id.library_pause_btn).performClick();
		assertFalse(demo.isPlaying());
		sing.findViewById(R.id.library_play_btn).performClick();
		waitFor(demo::isPlaying);

		sing.findViewById(R.id.library_start_singing_btn).performClick();
		// Start singing opens the recording screen with the base name, its id 101, solo mode and
		// the camera on.
		Intent record = nextStarted(library);
		assertEquals(MokaCameraActivityULF.class.getName(), record.getComponent().getClassName());
		assertEquals(List.of("mira_vale_sunny_road", "101"), List.of(record.getStringExtra("baseName"), record.getStringExtra("baseID")));
		assertTrue(record.getBooleanExtra("isSolo", false) && record.getBooleanExtra("camera_state", false));
	}

	@Test
	public void theDemoAsksForTheCameraWhenOnlyTheMicrophoneIsAllowed() throws Exception {
		// With base 101 already on disk, the tap below leads to the permission question instead of
		// the download question.
		SingSteps.downloadedBase("101");
		SingActivity library = openLibrary(new Intent());
		// Only RECORD_AUDIO is granted, so the app's question names the camera, and the request
		// that follows must include CAMERA.
		shadowOf(library.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		tapSunnyRoad(library);
		assertTrue(dialogTexts().toString().contains("Camera permission"));
		press(BUTTON_POSITIVE);
		assertTrue(List.of(shadowOf(library).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
	}

	@Test
	public void tooLittleFreeSpaceOrNoNetworkRefusesTheDownload() {
		SingActivity library = openLibrary(new Intent());
		ShadowStatFs.registerStats(USSettings.APP_DEFAULT_DIR, 100000, 20000, 20000); // 78 MB free
		tapSunnyRoad(library);
		assertTrue(dialogTexts().contains(library.getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE)));
		// Closes the space refusal before the network case.
		press(BUTTON_NEGATIVE);

		// With the space stats removed and no active network, the refusal now comes from the
		// connection check, and the dialog names both no connection and song not downloaded yet.
		ShadowStatFs.unregisterStats(USSettings.APP_DEFAULT_DIR);
		shadowOf((ConnectivityManager) library.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapSunnyRoad(library);
		assertTrue(dialogTexts().containsAll(List.of(library.getString(R.string.NO_CONNECTION),
				library.getString(R.string.SONG_IS_NOT_DOWNLOADED_YET))));
		// Neither refusal may leave an .mp3 behind or open another screen.
		assertFalse(new File(USSettings.APP_BASES_DIR + "mira_vale_sunny_road.mp3").exists());
		assertNull(nextStarted(library));
	}
}
