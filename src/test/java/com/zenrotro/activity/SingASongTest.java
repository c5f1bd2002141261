/*
 * Drives the sing-a-song browser under Robolectric. `open` signs in, builds the browser and waits
 * until the first page's grid has rows. `grid` reads a page's `GridView` from the browser's pager
 * adapter. The tests tap row buttons, answer alerts with `press`, grant permissions with
 * `allowRequestedPermissions`, and check the intents the browser asks to start.
 */
package com.zenrotro.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenrotro.activity.SingSteps.allowRequestedPermissions;
import static com.zenrotro.activity.SingSteps.dialogTexts;
import static com.zenrotro.activity.SingSteps.dialogWith;
import static com.zenrotro.activity.SingSteps.item;
import static com.zenrotro.activity.SingSteps.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.host.Screen;

/** J19: the sing-a-song browser (MokaSingASongActivity), its lets-sing dialog and the duet preview. */
public class SingASongTest extends JobTestBase {

	private static MokaSingASongActivity open() {
		signIn("anna@example.com");
		MokaSingASongActivity browser = Robolectric.buildActivity(MokaSingASongActivity.class, new Intent()).setup().get();
		// The grid fills after the backend replies, so the helper waits for rows before any test
		// reads them.
		waitFor(() -> grid(browser, 0).getChildCount() > 0);
		return browser;
	}

	private static GridView grid(MokaSingASongActivity browser, int page) {
		return browser.getPagerAdapter(page).mSingASongList;
	}

	@Test
	public void aSoloBaseIsDownloadedAndSungWithTheCameraOff() throws Exception {
		MokaSingASongActivity browser = open();
		// The grid shows a title and an artist per base, so the first four texts cover the first
		// two bases.
		assertEquals(List.of("Sunny Road", "Mira Vale", "Electric Night", "Northern Lights Band"), Screen.texts(grid(browser, 0)).subList(0, 4));
		// The adapter's count is checked separately, since only the first four texts are compared.
		assertEquals(5, grid(browser, 0).getAdapter().getCount());

		View row = item(grid(browser, 0), R.id.sing_a_song_gridview, "Electric Night");
		// A solo base hides the duet preview button.
		assertEquals(View.GONE, row.findViewById(R.id.celeb_duet_play_btn).getVisibility());
		row.findViewById(R.id.base_mic_rec_btn).performClick();
		// Accepting the download question starts the download. The wait ends when the alert shows
		// the completed text, and the check after it proves the file landed on disk.
		press(BUTTON_POSITIVE);
		waitFor(() -> dialogTexts().contains(browser.getString(R.string.DOWNLOAD_COMPLETED)));
		assertTrue(AppUtil.checkBaseExistance("nlb_electric_night"));
		// Closing the completed alert is what brings up the lets-sing dialog.
		press(BUTTON_NEGATIVE);

		Dialog letsSing = dialogWith(R.id.lets_sing_start);
		assertTrue(Screen.texts(letsSing.getWindow().getDecorView()).containsAll(List.of("Electric Night", "Northern Lights Band")));
		// Turns the camera off, which later shows up as `camera_state` false in the recorder's
		// intent.
		letsSing.findViewById(R.id.lets_sing_camera_switch).performClick();
		letsSing.findViewById(R.id.lets_sing_start).performClick();
		press(BUTTON_POSITIVE);
		// Calls the permission result with request code 777 and empty arrays, as when the prompt
		// is interrupted. The browser must show the denied toast and stay open.
		browser.onRequestPermissionsResult(777, new String[0], new int[0]); // the prompt interrupted
		assertEquals(browser.getString(R.string.PERMISSION_DENIED), ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		allowRequestedPermissions(browser);

		Intent record = nextStarted(browser);
		assertEquals(MokaCameraActivityULF.class.getName(), record.getComponent().getClassName());
		// The recorder gets the base file name, the song name, base id 102 and `fix_cut` "0".
		assertEquals(List.of("nlb_electric_night", "Electric Night", "102", "0"), List.of(record.getStringExtra("baseName"),
				record.getStringExtra("songname"), record.getStringExtra("baseID"), record.getStringExtra("fix_cut")));
		assertFalse(record.getBooleanExtra("camera_state", true));
		// The browser finishes once it has started the recorder.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aRecreatedBrowserStillOffersItsBasesToSing() {
		signIn("anna@example.com");
		// `recreate()` destroys and rebuilds the browser before the test touches it, so this
		// checks that the rows still answer taps after recreation.
		MokaSingASongActivity browser = Robolectric.buildActivity(MokaSingASongActivity.class, new Intent()).setup().recreate().get();
		waitFor(() -> grid(browser, 0).getChildCount() > 0);
		item(grid(browser, 0), R.id.sing_a_song_gridview, "Electric Night").findViewById(R.id.base_mic_rec_btn).performClick();
		// This base is not on the device in this test, so the tap asks whether to download it.
		assertTrue(dialogTexts().contains(browser.getString(R.string.karaoke_base_download_question)));
	}

	@Test
	public void theDuetsPageListsCelebrityDuetsWhosePreviewPlays() {
		MokaSingASongActivity browser = open();
		browser.findViewById(R.id.song_btn_duets).performClick();
		waitFor(() -> grid(browser, 1).getChildCount() > 0);
		assertEquals(List.of("Two Hearts Home", "Dora Star", "City Lights Duet", "Dora Star"), Screen.texts(grid(browser, 1)));

		item(grid(browser, 1), R.id.sing_a_song_gridview, "City Lights Duet").findViewById(R.id.celeb_duet_play_btn).performClick();
		Intent preview = nextStarted(browser);
		assertEquals(SimplePlayVideoActivity.class.getName(), preview.getComponent().getClassName());
		// The preview is played from the duet's url ending in `/duets/302.mp3`.
		assertTrue(preview.getStringExtra("url").endsWith("/duets/302.mp3"));

		SimplePlayVideoActivity player = Robolectric.buildActivity(SimplePlayVideoActivity.class, preview).setup().get();
		VideoView video = player.findViewById(R.id.playvideo_videoView);
		// The video view is given the intent's url unchanged and plays it right away.
		assertEquals(preview.getStringExtra("url"), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back asks to start the browser again instead of only closing the player.
		assertEquals(MokaSingASongActivity.class.getName(), nextStarted(player).getComponent().getClassName());
	}
}
