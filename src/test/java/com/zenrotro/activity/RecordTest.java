/*
 * Tests the recorder screen on a base that was already downloaded: the count-down, lyrics timed to
 * the playing base, practice runs, camera and headset handling, storage and base errors, and what
 * happens to a recording when it is saved, discarded or too short. Each test opens the recorder
 * with the extras the sing dialogs pass and sets the headset state. It then advances the main
 * looper's clock in seconds to stand for singing. Once the device recorder reaches its recording
 * state, a fake recording is written at its output path, so later steps can find, keep or delete a
 * real file. An @After step leaves the recorder and resets the time zone, because both are global
 * state shared across tests.
 */
package com.zenrotro.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zenrotro.activity.SingSteps.dialogTexts;
import static com.zenrotro.activity.SingSteps.dialogWith;
import static com.zenrotro.activity.SingSteps.downloadedBase;
import static com.zenrotro.activity.SingSteps.headset;
import static com.zenrotro.activity.SingSteps.labelled;
import static com.zenrotro.activity.SingSteps.press;
import static com.zenrotro.activity.SingSteps.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.zenrotro.JobTestBase;
import com.zenrotro.timedtext.RoundedBackgroundSpan;
import com.zenrotro.tv.R;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import stubs.backend.Store;
import stubs.host.DeviceSurface;

/** J20: the recorder (MokaCameraActivityULF) on a base downloaded earlier. */
public class RecordTest extends JobTestBase {
	@Rule
	public final ExternalResource players = SingSteps.devicePlayers();

	/** A test that stops midway still leaves the recorder, so its lyrics task no longer holds the app's task queue; the device's time zone is the machine's again. */
	@After
	public void leaveTheRecorder() {
		// The recorder keeps its running instance in a static field, so this finds it even when a
		// test failed before returning it.
		MokaCameraActivityULF recorder = MokaCameraActivityULF.mMokaCameraActivity;
		if (recorder != null && !recorder.isFinishing()) {
			// Pressing back leaves the screen as a user would, which ends its lyrics task.
			recorder.onBackPressed();
		}
		// Passing null makes the JVM use the system default zone again the next time one is
		// needed.
		TimeZone.setDefault(null);
	}


	/** The recorder as the sing dialogs open it. */
	private static MokaCameraActivityULF recorder(String baseId, boolean camera, boolean withHeadset) throws Exception {
		signIn("anna@example.com");
		Store.Base base = downloadedBase(baseId);
		Intent intent = new Intent().putExtra("artist", base.artist).putExtra("songname", base.title)
				.putExtra("fix_cut", "0").putExtra("baseName", base.fileName).putExtra("baseID", base.id)
				.putExtra("baseType", base.type).putExtra("albumID", base.album).putExtra("camera_state", camera)
				.putExtra("isSolo", base.isSolo());
		MokaCameraActivityULF recorder = Robolectric.buildActivity(MokaCameraActivityULF.class, intent).setup().get();
		// The headset state is applied after setup, once the screen is listening for it.
		headset(recorder, withHeadset);
		return recorder;
	}

	/** The device's front camera, with the recording profile the recorder asks for. */
	private static void frontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Only a front-facing camera is registered, under id 0, so that is the only camera the
		// recorder can open.
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		// The recorder asks for a 480p profile on camera 0; without one registered, no recording
		// profile would be found for it.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
	}

	/** Once the count-down is over and the recorder runs, the device writes seconds of recording where it was told. */
	private static ShadowMediaRecorder recorded(MokaCameraActivityULF recorder, int seconds) throws Exception {
		// The count-down runs before recording starts, so the recorder field is polled until it
		// exists and is in the recording state.
		waitFor(() -> {
			MediaRecorder running = ReflectionHelpers.getField(recorder, "mMediaRecorder");
			return running != null && shadowOf(running).getState() == ShadowMediaRecorder.STATE_RECORDING;
		});
		ShadowMediaRecorder device = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "mMediaRecorder"));
		// The shadow recorder writes nothing, so a recording of the requested length is written at
		// the path the app gave it.
		recording(device.getOutputPath(), seconds);
		return device;
	}

	private static void sing(int seconds) {
		// Advancing the main looper's clock runs every task posted for that span, which is how
		// lyrics and timers move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String line(MokaCameraActivityULF recorder, int id) {
		return ((TextView) recorder.findViewById(id)).getText().toString();
	}

	@Test
	public void theLyricsShowInTimeAndARecordingWithHeadsetIsSaved() throws Exception {
		MokaCameraActivityULF recorder = recorder("101", false, true);
		recorder.findViewById(R.id.record_tap_start).performClick();
		// Tapping start first shows the count-down dialog at 3.
		assertEquals("3", ((TextView) dialogWith(R.id.camera_counter_id).findViewById(R.id.camera_counter_id)).getText().toString());
		ShadowMediaRecorder device = recorded(recorder, 12);
		String path = device.getOutputPath();
		// A voice-only recording is named after the base file and ends in "_rec.m4a" inside the
		// records directory.
		assertTrue(path, path.startsWith(USSettings.APP_RECORDS_DIR + "mira_vale_sunny_road_") && path.endsWith("_rec.m4a"));

		sing(3);
		waitFor(() -> line(recorder, R.id.moka_txtDisplay1).equals("Walking down the sunny road ") && ((Spanned)
				((TextView) recorder.findViewById(R.id.moka_txtDisplay1)).getText()).getSpans(0, 5, RoundedBackgroundSpan.class).length > 0);
		assertEquals("Carrying a lighter load ", line(recorder, R.id.moka_txtDisplay2));
		sing(7);
		waitFor(() -> line(recorder, R.id.moka_txtDisplay1).equals("Every step a brand new song "));
		// After about 10 seconds the elapsed time reads "00:1…".
		waitFor(() -> line(recorder, R.id.timeDisplay).startsWith("00:1"));

		recorder.findViewById(R.id.post_to_karatop).performClick();
		assertTrue(dialogTexts().contains(recorder.getString(R.string.karaoke_song_save_recording_question)));
		// The device recorder is already released when the save question appears, before any
		// answer is given.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, device.getState());
		press(BUTTON_POSITIVE);
		Intent finish = nextStarted(recorder);
		assertEquals(MokaRecFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals(path, finish.getStringExtra("url"));
		assertTrue(((MyRecording) finish.getSerializableExtra("PerformanceEntry")).hasHeadset);
		MyRecording stored = AppUtil.readMyPerformanceFiles(null).get(0);
		// The stored metadata points at the same file, marks it audio-only, and the file is still
		// on disk.
		assertTrue(stored.localSongFile.equals(path) && stored.audio_only && new File(path).exists());
		// Recording must leave the downloaded base in its encrypted form.
		assertTrue(AppUtil.isMediaEncrypted(USSettings.APP_BASES_DIR + "mira_vale_sunny_road.mp3"));
	}

	@Test
	public void afterAPracticeRunToTheSongsEndTheRecordingStillShowsTheLyrics() throws Exception {
		MokaCameraActivityULF recorder = recorder("101", false, true);
		labelled(recorder.getWindow().getDecorView(), "Practice").performClick();
		sing(3);
		waitFor(() -> line(recorder, R.id.moka_txtDisplay1).equals("Walking down the sunny road "));
		sing(22);
		// The lyrics task finishing marks the practice run reaching the end of the song.
		waitFor(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(recorder, "karaokeTexerTask")).getStatus() == AsyncTask.Status.FINISHED);
		sing(6);
		// Six seconds after the end, the lyrics line has been cleared.
		assertEquals("", line(recorder, R.id.moka_txtDisplay1));

		recorder.findViewById(R.id.record_tap_start).performClick();
		recorded(recorder, 6);
		sing(3);
		// A real recording after a completed practice run must restart the lyrics from the first
		// line.
		waitFor(() -> line(recorder, R.id.moka_txtDisplay1).equals("Walking down the sunny road "));
		recorder.findViewById(R.id.close_recorder_btn).performClick();
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
	}

	@Test
	public void practiceRecordsNothingShowsWholeMinutesInAnyTimeZoneAndLeavesForAnotherSong() throws Exception {
		// A half-hour offset shifts the minutes, not only the hours, of a duration formatted as a
		// local clock time, which the checks below would catch.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
		MokaCameraActivityULF recorder = recorder("101", false, true);
		labelled(recorder.getWindow().getDecorView(), "Practice").performClick();
		sing(3);
		waitFor(() -> line(recorder, R.id.moka_txtDisplay1).equals("Walking down the sunny road "));
		// Practice never creates a media recorder.
		assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));
		assertEquals("00:30", line(recorder, R.id.lengthDisplay));
		assertTrue(line(recorder, R.id.timeDisplay).startsWith("00:0"));

		labelled(recorder.getWindow().getDecorView(), "Songs").performClick();
		// One second lets the posted navigation run before the started intent is checked.
		sing(1);
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
	}

	@Test
	public void aMissingBaseIsReportedAndTheRecorderCanStillBeLeft() throws Exception {
		MokaCameraActivityULF recorder = recorder("101", false, true);
		String mp3 = USSettings.APP_BASES_DIR + "mira_vale_sunny_road.mp3";
		// The base file is removed after the recorder has opened, so the failure only shows when
		// practice starts playing it.
		assertTrue(new File(mp3).delete());
		// The shadow player would otherwise accept the missing path, so it is told to throw as a
		// real device would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(mp3), new FileNotFoundException(mp3)); // as a device opens it
		labelled(recorder.getWindow().getDecorView(), "Practice").performClick();
		sing(1);
		// The toast begins with the prepare-error text; whatever follows it is not checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(recorder.getString(R.string.KARAOKE_BASE_PREPARE_ERROR)));
		recorder.findViewById(R.id.close_recorder_btn).performClick();
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
	}

	@Test
	public void withTooLittleFreeSpaceTheRecorderLeadsBackToTheSongs() throws Exception {
		// Stats are registered for the app's default directory, the one the recorder measures.
		ShadowStatFs.registerStats(USSettings.APP_DEFAULT_DIR, 100000, 20000, 20000); // 78 MB free
		MokaCameraActivityULF recorder = recorder("101", false, true);
		// The storage warning appears at once on opening, before anything is tapped.
		assertTrue(dialogTexts().contains(recorder.getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE)));
		press(BUTTON_NEGATIVE);
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
	}

	@Test
	public void withoutHeadsetTheAdviceComesFirstAndTheCameraRecordingCanBeDiscarded() throws Exception {
		frontCamera();
		// Base 102 with the camera on and no headset.
		MokaCameraActivityULF recorder = recorder("102", true, false);
		DeviceSurface.show((TextureView) recorder.findViewById(R.id.moka_texture_camera_view));
		// Showing the texture view is what lets the recorder open the front camera, id 0.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		recorder.findViewById(R.id.record_tap_start).performClick();
		// Without a headset the advice dialog comes before recording starts, and only its OK
		// button goes on.
		dialogWith(R.id.headphones_ok_btn).findViewById(R.id.headphones_ok_btn).performClick();
		ShadowMediaRecorder device = recorded(recorder, 8);
		assertTrue(device.getOutputPath().endsWith("_rec.mp4"));
		// A camera recording hands the camera to the media recorder.
		assertNotNull(device.getCamera());

		sing(7);
		recorder.findViewById(R.id.moka_playrec_img).performClick();
		// Answering no discards the recording: the file is deleted, the recorder returns to the
		// songs list, and no metadata is kept.
		press(BUTTON_NEGATIVE);
		assertFalse(new File(device.getOutputPath()).exists());
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
		assertEquals(0, AppUtil.readMyPerformanceFiles(null).size());
	}

	@Test
	public void theCameraTurnsOnLaterAndARecordingShorterThanFiveSecondsIsRefused() throws Exception {
		frontCamera();
		MokaCameraActivityULF recorder = recorder("101", false, true);
		DeviceSurface.show((TextureView) recorder.findViewById(R.id.moka_texture_camera_view));
		// Turning the camera on after opening swaps the logo for the camera preview.
		labelled(recorder.getWindow().getDecorView(), "Camera").performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.moka_texture_camera_view).getVisibility());
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.moka_risingstarsLogo).getVisibility());

		recorder.findViewById(R.id.record_tap_start).performClick();
		// Only 3 seconds are recorded, below the minimum of 5 that the refusal message names.
		ShadowMediaRecorder device = recorded(recorder, 3);
		assertTrue(device.getOutputPath().endsWith("_rec.mp4"));
		sing(3);
		recorder.findViewById(R.id.moka_playrec_img).performClick();
		assertTrue(dialogTexts().containsAll(List.of(recorder.getString(R.string.short_recording),
				recorder.getString(R.string.short_recording_details, 5))));
		// The short recording is deleted as soon as it is refused, before the dialog is answered.
		assertFalse(new File(device.getOutputPath()).exists());
		press(BUTTON_NEGATIVE);
		assertEquals(SingActivity.class.getName(), nextStarted(recorder).getComponent().getClassName());
	}
}
