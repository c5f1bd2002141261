/*
 * Exercises MokaSingCompetitionActivity, the song grid of one competition, where tapping a song
 * leads through checks and dialogs to the recorder. open builds the screen for a competition id
 * and waits for the grid's adapter, tap clicks the item whose record has the title, and
 * shownDialog waits for the latest dialog to show. One test follows a base from the download
 * question to the recorder Intent. The other follows the premium and invitation checks on
 * competition "2".
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.zenrotro.JobTestBase;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;
import stubs.host.Screen;

public class CompetitionSingTest extends JobTestBase {

	private static MokaSingCompetitionActivity open(String cid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MokaSingCompetitionActivity.class).putExtra("cid", cid);
		MokaSingCompetitionActivity sing = Robolectric.buildActivity(MokaSingCompetitionActivity.class, intent).setup().get();
		waitFor(() -> sing.mSingASongList.getAdapter() != null);
		return sing;
	}

	private static void tap(GridView grid, String title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(((SingASongRecord) grid.getAdapter().getItem(i)).title)) {
				// Every matching item is clicked, not only the first. The child index is shifted
				// by the first visible position because getChildAt counts only the views on
				// screen.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
			}
		}
	}

	private static Dialog shownDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aSongOfTheCompetitionDownloadsAndGoesToTheRecorderWithTheCompetition() {
		signIn("anna@example.com");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		MokaSingCompetitionActivity sing = open("1");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < sing.mSingASongList.getAdapter().getCount(); i++) {
			titles.add(((SingASongRecord) sing.mSingASongList.getAdapter().getItem(i)).title);
		}
		// The grid lists the competition's five songs in this order.
		assertEquals(Arrays.asList("Sunny Road", "Electric Night", "Quiet Harbour", "Paper Moon Parade", "Run With The Wind"), titles);

		tap(sing.mSingASongList, "Sunny Road");
		AlertDialog question = (AlertDialog) shownDialog();
		assertEquals(sing.getString(R.string.karaoke_base_download_question), shadowOf(question).getMessage().toString());
		// Yes starts the download. The test waits until the latest alert's message reads
		// DOWNLOAD_COMPLETED, and closing that alert with its negative button brings up the start
		// dialog.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String completed = sing.getString(R.string.DOWNLOAD_COMPLETED);
		waitFor(() -> completed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Dialog letsSing = shownDialog();
		assertTrue(Screen.texts(letsSing.getWindow().getDecorView()).containsAll(Arrays.asList("Sunny Road", "Mira Vale")));
		letsSing.findViewById(R.id.lets_sing_start).performClick();
		// The recorder Intent carries the competition id, base name, base id and solo flag, and
		// the song screen finishes itself.
		Intent recorder = nextStarted(sing);
		assertEquals(MokaCameraActivityULF.class.getName(), recorder.getComponent().getClassName());
		assertEquals("1", recorder.getStringExtra("cid"));
		assertEquals("mira_vale_sunny_road", recorder.getStringExtra("baseName"));
		assertEquals("101", recorder.getStringExtra("baseID"));
		assertTrue(recorder.getBooleanExtra("isSolo", false));
		assertTrue(sing.isFinishing());

		// Once downloaded, the base goes straight to the dialog.
		MokaSingCompetitionActivity again = open("1");
		tap(again.mSingASongList, "Sunny Road");
		// Excluding letsSing makes the wait require a new dialog, since the old one stays the
		// latest until another is shown.
		waitFor(() -> ShadowDialog.getLatestDialog() != letsSing && ShadowDialog.getLatestDialog() != null);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lets_sing_start));
	}

	@Test
	public void aPremiumCompetitionAsksAFreeUserToUpgradeAndARestrictedOneRefusesAnUninvitedUser() {
		signIn("ben@example.com");
		MokaSingCompetitionActivity sing = open("2");
		// Ben is a free user, so in competition "2" the tap shows the upgrade dialog and starts
		// nothing.
		tap(sing.mSingASongList, "Paper Moon Parade");
		Dialog upgrade = shownDialog();
		assertNotNull(upgrade.findViewById(R.id.upgrade_btn));
		assertNull(nextStarted(sing));

		signIn("dora@example.com");
		sing = open("2");
		tap(sing.mSingASongList, "Paper Moon Parade");
		// Dora is not on the invitation list: her dialog has no upgrade button and closes with its
		// close button.
		waitFor(() -> ShadowDialog.getLatestDialog() != upgrade && ShadowDialog.getLatestDialog() != null);
		Dialog restricted = ShadowDialog.getLatestDialog();
		assertTrue(restricted.isShowing());
		assertNull(restricted.findViewById(R.id.upgrade_btn));
		restricted.findViewById(R.id.upgrade_close_btn).performClick();
		assertFalse(restricted.isShowing());
		assertNull(nextStarted(sing));

		// An empty list of invited users restricts no one.
		Backend.store().competitions.get("2").registrable = new ArrayList<>();
		MokaSingCompetitionActivity open = open("2");
		tap(open.mSingASongList, "Paper Moon Parade");
		waitFor(() -> ShadowDialog.getLatestDialog() != restricted && ShadowDialog.getLatestDialog() != null);
		// With the list emptied, the same tap reaches the download question instead of a refusal.
		assertTrue(SingSteps.dialogTexts().contains(open.getString(R.string.karaoke_base_download_question)));
	}
}
