/*
 * Tests the recording finish screen. It mixes a recorded voice with the downloaded base into a
 * "_rec_result" file while a progress dialog shows, plays the mix, and re-mixes after sync or
 * volume changes. Each test first builds the intent the recorder would start the screen with,
 * writing a fake 8-second recording and its metadata file. It then waits until the player is
 * playing the expected file. The private media player is read by reflection so its Robolectric
 * shadow can report the data source and state.
 */
package com.zenrotro.activity;

import static com.zenrotro.activity.SingSteps.dialogTexts;
import static com.zenrotro.activity.SingSteps.downloadedBase;
import static com.zenrotro.activity.SingSteps.duration;
import static com.zenrotro.activity.SingSteps.press;
import static com.zenrotro.activity.SingSteps.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.zenrotro.JobTestBase;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.DeviceSurface;

/** J21: the finish screen (MokaRecFinishActivity) mixes the voice with the base through ndk/FFMpeg and plays the result. */
public class RecFinishTest extends JobTestBase {

	/**
	 * JUnit requires rule fields to be public; the players this rule provides are what the mix and
	 * the screen play.
	 */
	@Rule
	public final ExternalResource players = SingSteps.devicePlayers();

	/** The intent the recorder starts the finish screen with after 8 s sung (a camera recording is an .mp4). */
	static Intent recorded(String baseId, boolean video, boolean withHeadset) throws Exception {
		// The signed-in user and the downloaded base must exist before the recording's metadata is
		// written for them.
		signIn("anna@example.com");
		Store.Base base = downloadedBase(baseId);
		// The extension follows the camera state: a video recording is .mp4, voice only is .m4a.
		String path = USSettings.APP_RECORDS_DIR + base.fileName + "_2024_01_01_12_00_00_rec." + (video ? "mp4" : "m4a");
		recording(path, 8);
		// The recording is stored with a latency of 600, which the tests later check stays put or
		// changes after a sync drag.
		AppUtil.createRSPerformanceFile(path, base.title, base.artist, base.fileName, "00:08", withHeadset, true, !video,
				false, 600, base.album, base.id, null);
		return new Intent().putExtra("songname", base.title).putExtra("artistname", base.artist).putExtra("url", path)
				.putExtra("baseName", base.fileName).putExtra("fix_cut", "0").putExtra("baseType", base.type)
				.putExtra("karaokeBaseUrl", USSettings.APP_BASES_DIR + base.fileName + ".mp3").putExtra("camera_state", video)
				.putExtra("albumID", base.album).putExtra("PerformanceEntry", AppUtil.readMyPerformanceFiles(null).get(0));
	}

	static MediaPlayer player(MokaRecFinishActivity finish) {
		// The player is private to the screen, so reflection is the only way to reach it and its
		// shadow.
		return ReflectionHelpers.getField(finish, "mMediaPlayer");
	}

	/** The screen once its picture shows and its playback (after a mix when one is due) has started. */
	static MokaRecFinishActivity playing(Intent intent, String played) {
		MokaRecFinishActivity finish = Robolectric.buildActivity(MokaRecFinishActivity.class, intent).setup().get();
		// The screen's playback waits for a picture surface, so the texture view is shown before
		// waiting.
		DeviceSurface.show((TextureView) finish.findViewById(R.id.videoView));
		// Matching the data source tells the mix file apart from the raw recording when both could
		// be playing.
		waitFor(() -> player(finish).isPlaying() && shadowOf(player(finish)).getDataSource().equals(DataSource.toDataSource(played)));
		return finish;
	}

	private static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// A drag is replayed in the order a touch gives: start tracking, move, stop, since the
		// screen reacts when tracking stops.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void theVoiceIsMixedWithTheBaseThenPlayedPausedAndResumed() throws Exception {
		Intent intent = recorded("101", false, true);
		// For a voice recording, the mix path replaces "_rec.m4a" with "_rec_result.m4a".
		String mix = intent.getStringExtra("url").replace("_rec.m4a", "_rec_result.m4a");
		ActivityController<MokaRecFinishActivity> screen = Robolectric.buildActivity(MokaRecFinishActivity.class, intent).setup();
		MokaRecFinishActivity finish = screen.get();
		DeviceSurface.show((TextureView) finish.findViewById(R.id.videoView));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogTexts().contains(finish.getString(R.string.WORK_IN_PROGRESS)));
		// The progress dialog counts in seconds of recording, so its maximum equals the 8 seconds
		// sung.
		assertEquals(8, progress.getMax());
		waitFor(() -> player(finish).isPlaying());
		assertEquals(DataSource.toDataSource(mix), shadowOf(player(finish)).getDataSource());
		assertFalse(progress.isShowing());
		// By the time playback starts, the dialog is closed and has counted to at least 7 of 8.
		assertTrue(progress.getProgress() >= 7);
		assertEquals(8.0, duration(mix), 0.5);
		// Mixing without a sync change keeps the stored latency at 600.
		assertEquals(600, AppUtil.readMyPerformanceFiles(null).get(0).latency);

		finish.findViewById(R.id.playback_start_stop_btn).performClick();
		assertFalse(player(finish).isPlaying());
		finish.findViewById(R.id.playback_start_stop_btn).performClick();
		assertTrue(player(finish).isPlaying());

		// Left while paused, the screen releases its player.
		MediaPlayer player = player(finish);
		finish.findViewById(R.id.playback_start_stop_btn).performClick();
		finish.findViewById(R.id.rec_finish_close_x).performClick();
		screen.pause().stop().destroy();
		// END is the shadow's state after release(), which proves destroy released the paused
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aBaseNamedWithResultIsStillMixedAndASyncChangeKeepsTheRecording() throws Exception {
		// The base's file name contains "result", so the test checks that the "_rec_result" naming
		// does not confuse mixing or cleanup.
		Backend.store().bases.get("101").fileName = "mira_vale_the_result";
		Intent intent = recorded("101", false, true);
		String recording = intent.getStringExtra("url");
		// Only the "_rec.m4a" suffix is replaced, so the "_the_result" inside the base name stays
		// unchanged in the mix path.
		MokaRecFinishActivity finish = playing(intent, recording.replace("_rec.m4a", "_rec_result.m4a"));
		finish.findViewById(R.id.rec_mixer_open).performClick();
		drag(finish.findViewById(R.id.TimeSeekbar), 35);
		// A sync change may discard the mix but must never delete the original recording.
		assertTrue(new File(recording).exists());
	}

	@Test
	public void withoutHeadsetTheRecordingPlaysAsItIsWithoutMixer() throws Exception {
		Intent intent = recorded("101", false, false);
		MokaRecFinishActivity finish = playing(intent, intent.getStringExtra("url"));
		// Without a headset there is nothing to mix, so the mixer controls are hidden.
		assertEquals(View.GONE, finish.findViewById(R.id.mixer_button_layout).getVisibility());
		// One .m4a file in the records directory means no mix file was written.
		assertEquals(1, new File(USSettings.APP_RECORDS_DIR).list((dir, name) -> name.endsWith(".m4a")).length);
	}

	@Test
	public void syncAndVolumeChangesReMixTheVideoThenRetryAndSave() throws Exception {
		Intent intent = recorded("101", true, true);
		String mix = intent.getStringExtra("url").replace("_rec.mp4", "_rec_result.mp4");
		MokaRecFinishActivity finish = playing(intent, mix);
		finish.findViewById(R.id.rec_mixer_open).performClick();
		assertEquals(View.VISIBLE, finish.findViewById(R.id.rec_finish_settings_layout).getVisibility());

		SeekBar sync = finish.findViewById(R.id.TimeSeekbar);
		drag(sync, 37);
		// The bar is set to 37 but ends at 35, so the screen adjusts the dragged value before
		// using it.
		assertEquals(35, sync.getProgress());
		// A sync change deletes the old mix and stops playback until the user presses play again.
		assertFalse(new File(mix).exists() || player(finish).isPlaying());
		finish.findViewById(R.id.playback_start_stop_btn).performClick();
		waitFor(() -> player(finish).isPlaying() && new File(mix).exists());
		// The new sync value is written back to the stored recording as a latency of 700.
		assertEquals(700, AppUtil.readMyPerformanceFiles(null).get(0).latency);

		drag(finish.findViewById(R.id.VoiceSeekbar), 5);
		assertEquals(0.3f, finish.mPerformance.baseVolume, 0.001); // 5 of 16.5
		// A volume change likewise discards the mix, which is rebuilt on the next play.
		assertFalse(new File(mix).exists());
		finish.findViewById(R.id.playback_start_stop_btn).performClick();
		waitFor(() -> player(finish).isPlaying() && new File(mix).exists());

		finish.findViewById(R.id.rec_finish_restart_sing).performClick();
		assertTrue(dialogTexts().contains(finish.getString(R.string.record_again_question)));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent again = nextStarted(finish);
		assertEquals(MokaCameraActivityULF.class.getName(), again.getComponent().getClassName());
		// Recording again goes back to the recorder for the same base and keeps the camera on.
		assertEquals("101", again.getStringExtra("baseID"));
		assertTrue(again.getBooleanExtra("camera_state", false));

		// A fresh screen on the same intent stands for a user who returns to save instead.
		MokaRecFinishActivity saved = playing(intent, mix);
		saved.findViewById(R.id.rec_finish_save_private).performClick();
		assertEquals(saved.getString(R.string.REC_FINISH_SONG_SAVED), ShadowToast.getTextOfLatestToast());
		// Saving privately confirms with a toast and leads on to the toplist.
		assertEquals(ToplistActivity.class.getName(), nextStarted(saved).getComponent().getClassName());
	}
}
