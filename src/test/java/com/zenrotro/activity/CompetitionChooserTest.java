/*
 * Checks the upload choices on MokaRecFinishActivity after a recorded solo take. finishScreen
 * writes a take file and builds the Intent the finish screen reads, and chooseACompetition walks
 * the upload menu into the competition chooser and reads its titles. The tests assert which
 * competitions each user is offered, that the chosen one receives the upload, and how a free
 * user's song limit compares with a take made for a competition. Results are read from the store's
 * songs by comparing sizes before and after.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.USSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class CompetitionChooserTest extends JobTestBase {

	/** The finish screen after a solo take of "Sunny Road", as the recorder opens it; cid null when not from a competition. */
	private static MokaRecFinishActivity finishScreen(Store.User user, String cid) throws Exception {
		// The take is 2048 zero bytes under the records folder. The folders are created first
		// because Files.write does not create missing parent directories.
		File take = new File(USSettings.APP_RECORDS_DIR, "mira_vale_sunny_road_rec.m4a");
		take.getParentFile().mkdirs();
		Files.write(take.toPath(), new byte[2048]);
		// The take is described twice, as a MyRecording under PerformanceEntry and as separate
		// extras, and both name the same song, artist, base and path.
		MyRecording performance = new MyRecording();
		performance.songName = "Sunny Road";
		performance.songArtist = "Mira Vale";
		performance.songFile = take.getName();
		performance.songNameFullPath = take.getPath();
		performance.karaokeBase = "mira_vale_sunny_road";
		performance.recordingLength = "0:20";
		performance.latency = 600;
		performance.baseVolume = 0.8f;
		performance.isSolo = true;
		performance.baseID = "101";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MokaRecFinishActivity.class)
				.putExtra("songname", "Sunny Road").putExtra("artistname", "Mira Vale")
				.putExtra("url", take.getPath()).putExtra("baseName", "mira_vale_sunny_road").putExtra("fix_cut", "0")
				.putExtra("karaokeBaseUrl", USSettings.APP_BASES_DIR + "mira_vale_sunny_road.mp3")
				.putExtra("baseType", "solo").putExtra("camera_state", false).putExtra("albumID", "a1")
				.putExtra("cid", cid).putExtra("PerformanceEntry", performance);
		MokaRecFinishActivity finish = Robolectric.buildActivity(MokaRecFinishActivity.class, intent).setup().get();
		// The user's song count is taken from the store once, as a string, and the screen is
		// returned only when the app's logged-in user reports the same count, so the user's data
		// has loaded.
		String songs = "" + Backend.store().songs.values().stream().filter(s -> s.user.equals(user.id)).count();
		waitFor(() -> songs.equals(UStarApp.gMokaUser.songs));
		return finish;
	}

	private static List<String> chooseACompetition(MokaRecFinishActivity finish) {
		finish.findViewById(R.id.rec_finish_upload).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The upload button opens a list with exactly these two items in this order, and item 0
		// leads to the chooser.
		assertEquals(Arrays.asList("Upload song into a competition", "Just upload the song"), Arrays.asList(shadowOf(menu).getItems()).stream().map(String::valueOf).toList());
		shadowOf(menu).clickOnItem(0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		LinearLayout rows = chooser.findViewById(R.id.comp_all_list_linear_layout);
		waitFor(() -> rows.getChildCount() > 0);
		List<String> titles = new ArrayList<>();
		// Rows alternate with spacers, so every second child from 0 holds a competition title.
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			titles.add(Screen.texts(rows.getChildAt(i).findViewById(R.id.comp_list_title)).get(0));
		}
		return titles;
	}

	@Test
	public void uploadIntoACompetitionListsOnlyTheRunningCompetitionsTheUserMayEnterAndUploadsIntoTheChosenOne() throws Exception {
		// For the same take Ben is offered only "Spring Stars" while Carla also gets "Premium
		// Cup", and Carla's sign-in replaces the settings stored for Ben.
		assertEquals(Arrays.asList("Spring Stars"), chooseACompetition(finishScreen(signIn("ben@example.com"), null)));
		Store.User carla = signIn("carla@example.com");
		assertEquals(Arrays.asList("Spring Stars", "Premium Cup"), chooseACompetition(finishScreen(carla, null)));

		int before = Backend.store().songs.size();
		Dialog chooser = ShadowDialog.getLatestDialog();
		((LinearLayout) chooser.findViewById(R.id.comp_all_list_linear_layout)).getChildAt(0).performClick();
		assertFalse(chooser.isShowing());
		waitFor(() -> Backend.store().songs.size() > before);
		Store.Song entered = new ArrayList<>(Backend.store().songs.values()).get(before);
		assertEquals(Arrays.asList("1", carla.id), Arrays.asList(entered.competition, entered.user));
	}

	@Test
	public void aFreeUserWithThreeSongsMayNotJustUploadButATakeForACompetitionGoesStraightIntoIt() throws Exception {
		Store.User ben = signIn("ben@example.com");
		// A third solo song put straight into the store gives Ben three songs, so "Just upload"
		// (item 1) is refused with the max-reached toast.
		Store.Song third = new Store.Song();
		third.id = "1099";
		third.type = "solo";
		third.user = ben.id;
		third.base = "103";
		third.extension = "mp3";
		third.fileExtension = "mp3";
		Backend.store().songs.put(third.id, third);
		MokaRecFinishActivity finish = finishScreen(ben, null);
		finish.findViewById(R.id.rec_finish_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(finish.getString(R.string.UPLOAD_SORRY_REACHED_MAX), ShadowToast.getTextOfLatestToast());

		int before = Backend.store().songs.size();
		// Opened with cid "1", the same screen uploads on a single click, without the chooser,
		// despite the limit.
		MokaRecFinishActivity fromCompetition = finishScreen(ben, "1");
		fromCompetition.findViewById(R.id.rec_finish_upload).performClick();
		waitFor(() -> Backend.store().songs.size() > before);
		Store.Song entered = new ArrayList<>(Backend.store().songs.values()).get(before);
		assertEquals("1", entered.competition);
		assertEquals(ben.id, entered.user);

		// a retried take of the competition goes back to the recorder for the same competition
		fromCompetition.findViewById(R.id.rec_finish_restart_sing).performClick();
		// The restart prompt is confirmed with its positive button before the started Intent is
		// read.
		SingSteps.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", nextStarted(fromCompetition).getStringExtra("cid"));
	}
}
