/*
 * Exercises two settings screens under Robolectric after `signIn`. One is the settings tab of
 * `EditInformationActivity`, whose buttons open dialogs with spinners for language and recording
 * quality plus four information pages. The other is `MokaSettingsActivity`, whose
 * `PreferenceFragment` list is tapped by preference key through the list adapter. For list
 * preferences, `choose` then picks an entry in the latest alert dialog. Results are read back from
 * `UStarApp.gSettings`, the latest toast, files on disk and the backend stub's store of log
 * uploads.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.util.USSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class SettingsTest extends JobTestBase {

	private static EditInformationActivity openSettingsTab() {
		// Opens the edit screen as the user's own profile, reached from the profile.
		Intent intent = new Intent().putExtra("user_id", "1").putExtra("own_profile", true).putExtra("from", "profile");
		EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, intent).setup().get();
		((TabLayout) edit.findViewById(R.id.edit_tabs)).getTabAt(1).select();
		return edit;
	}

	/** Opens the recording quality dialog, picks an entry and saves; returns the entry the dialog showed first. */
	private static int pickQuality(EditInformationActivity edit, int entry) {
		edit.findViewById(R.id.change_quality_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.quality_holder_spinner);
		// The position is read before it changes, so each call returns what the previous save
		// stored. For example, picking 2 after a first call returning 0 makes the next call return
		// 2.
		int shown = spinner.getSelectedItemPosition();
		spinner.setSelection(entry);
		dialog.findViewById(R.id.quality_select_save).performClick();
		// Saving must both close the dialog and show the confirmation toast.
		assertFalse(dialog.isShowing());
		assertEquals("New configuration saved", ShadowToast.getTextOfLatestToast());
		return shown;
	}

	@Test
	public void settingsTabSetsLanguageAndTheQualityTheRecorderReads() {
		signIn("anna@example.com");
		// An unknown locale code is stored first. The dialog still preselects English, and saving
		// replaces the code with "en".
		UStarApp.gSettings.saveSetting("LOCALE", "xx");
		EditInformationActivity edit = openSettingsTab();

		edit.findViewById(R.id.change_lang_btn).performClick();
		Dialog language = ShadowDialog.getLatestDialog();
		assertEquals("English", ((Spinner) language.findViewById(R.id.language_holder_spinner)).getSelectedItem());
		language.findViewById(R.id.language_select_save).performClick();
		assertEquals("Language configured", ShadowToast.getTextOfLatestToast());
		assertEquals("en", UStarApp.gSettings.getSetting("LOCALE", ""));

		assertEquals(0, pickQuality(edit, 2));
		// Entry 2 of the quality spinner stores `CamcorderProfile.QUALITY_LOW`, which the recorder
		// reads as `CAMERA_QUALITY`.
		assertEquals(CamcorderProfile.QUALITY_LOW, UStarApp.gSettings.getSetting("CAMERA_QUALITY", 4));
		assertEquals(2, pickQuality(edit, 1));
		// Entry 1 stores `CamcorderProfile.QUALITY_480P`, replacing the earlier value.
		assertEquals(CamcorderProfile.QUALITY_480P, UStarApp.gSettings.getSetting("CAMERA_QUALITY", 4));
	}

	@Test
	public void settingsTabOpensTheFourInformationPages() {
		signIn("anna@example.com");
		EditInformationActivity edit = openSettingsTab();
		// The `rows` and `titles` arrays are paired by index, so they must keep the same length
		// and order.
		int[] rows = { R.id.profile_rules_game, R.id.profile_privacy_policy, R.id.profile_user_agreement, R.id.profile_content_policy };
		String[] titles = { "Rules of the game", "Privacy policy", "User agreement", "Content Policy" };
		for (int i = 0; i < rows.length; i++) {
			edit.findViewById(rows[i]).performClick();
			Dialog page = ShadowDialog.getLatestDialog();
			assertTrue(page.isShowing());
			// The page title is the second text in the dialog's view tree.
			assertEquals(titles[i], Screen.texts(page.getWindow().getDecorView()).get(1));
			// Even pages close with the back button and odd pages with the header's back text, so
			// both ways of closing are exercised.
			page.findViewById(i % 2 == 0 ? R.id.general_dialog_back_btn : R.id.general_dialog_header_back_text).performClick();
			assertFalse(page.isShowing());
		}
	}

	private static MokaSettingsActivity openAppSettings() {
		MokaSettingsActivity settings = Robolectric.buildActivity(MokaSettingsActivity.class, new Intent()).setup().get();
		// Waits until the fragment has a view, since `tap` reads the list inside it.
		waitFor(() -> preferences(settings).getView() != null);
		return settings;
	}

	private static PreferenceFragment preferences(MokaSettingsActivity settings) {
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.moka_settingsInsideFragment);
	}

	/** Taps the preference's row in the settings list. */
	private static void tap(MokaSettingsActivity settings, String key) {
		// `android.R.id.list` is the id of the list the preference fragment builds its rows into.
		ListView list = (ListView) preferences(settings).getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not `Preference` items are skipped, and the key must match exactly.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				// The click goes through the list with an adapter-built row view and id, as a
				// touch on the row would.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		// A missing key fails the test here instead of silently doing nothing.
		fail(key + " not listed");
	}

	/** Taps a list preference and picks one of its entries. */
	private static void choose(MokaSettingsActivity settings, String key, int entry) {
		tap(settings, key);
		// The first idle lets the tapped preference's dialog appear; the second runs the work
		// posted by the item click.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void simpleSettingsDeleteTheCacheSetTheQualityAndLogOut() throws Exception {
		signIn("anna@example.com");
		File base = new File(USSettings.APP_BASES_DIR, "mira_vale_sunny_road.mp3");
		// The song-list file name is prefixed with user id 1, the signed-in user, so deleting the
		// cache must also remove per-user data.
		File list = new File(USSettings.APP_DEFAULT_DIR + "/1_" + USSettings.SING_A_SONG_DATA_FILE);
		assertTrue(base.createNewFile() && list.createNewFile());
		MokaSettingsActivity settings = openAppSettings();
		assertTrue(((android.widget.TextView) settings.findViewById(R.id.settingsVersion)).getText().toString().endsWith(UStarApp.versionName));
		// With simple settings shown, the microphone preference is left out of the list.
		assertNull(preferences(settings).findPreference("preference_which_microphone"));

		tap(settings, "preference_cache_delete");
		assertEquals("Local Cache Deleted", ShadowToast.getTextOfLatestToast());
		// Both files must be gone after the cache delete.
		assertFalse(base.exists() || list.exists());

		choose(settings, "preference_recording_quality", 2);
		assertEquals(CamcorderProfile.QUALITY_LOW, UStarApp.gSettings.getSetting("CAMERA_QUALITY", 4));

		Preference email = preferences(settings).findPreference("preference_email_delete");
		assertEquals("anna@example.com", email.getSummary());
		tap(settings, "preference_email_delete");
		// Deleting the email reverts the summary to its resource string. It also clears the stored
		// email and user id, which logs the user out.
		assertEquals(settings.getString(R.string.delete_email_summary), email.getSummary());
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_email", ""));
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_userid", ""));
	}

	@Test
	public void languageChoiceIsSavedAndTheScreenRestarts() {
		signIn("anna@example.com");
		UStarApp.gSettings.saveSetting("LOCALE", "xx");
		MokaSettingsActivity settings = openAppSettings();

		choose(settings, "preference_change_language", 0);
		assertEquals("en", UStarApp.gSettings.getSetting("LOCALE", ""));
		// Choosing a language makes the settings screen start itself again and finish the current
		// instance.
		assertEquals(MokaSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/** A finger on the settings screen's version text: the gesture event of the given action. */
	private static void touchVersion(MokaSettingsActivity settings, int action) {
		// Down time and event time are the same, at coordinates 0,0 with no meta state.
		long now = SystemClock.uptimeMillis();
		settings.findViewById(R.id.settingsVersion).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	@Test
	public void aCancelledPressOnTheVersionKeepsTheSimpleSettings() throws Exception {
		signIn("anna@example.com");
		MokaSettingsActivity settings = openAppSettings();
		touchVersion(settings, MotionEvent.ACTION_DOWN);
		touchVersion(settings, MotionEvent.ACTION_CANCEL);
		// Real time passes and posted work then runs, so a delayed action queued by the down event
		// would have run by now. The unchanged setting shows the cancel stopped it.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", UStarApp.gSettings.getSetting("SIMPLE_PREFERENCES", "true"));
		assertNull(preferences(settings).findPreference("preference_which_microphone"));
	}

	@Test
	public void holdingTheVersionOpensTheFullSettingsWithMicrophoneAndErrorLogUpload() throws Exception {
		signIn("anna@example.com");
		MokaSettingsActivity settings = openAppSettings();
		touchVersion(settings, MotionEvent.ACTION_DOWN);
		// Only a down event is sent and never an up, so the hold alone switches to the full list.
		// The wait covers both the new preference and the rebuilt view.
		waitFor(() -> preferences(settings).findPreference("preference_which_microphone") != null && preferences(settings).getView() != null);
		assertEquals("false", UStarApp.gSettings.getSetting("SIMPLE_PREFERENCES", ""));

		choose(settings, "preference_which_microphone", 0);
		// Entry 0 of the microphone list stores `MediaRecorder.AudioSource.CAMCORDER`.
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, UStarApp.gSettings.getSetting("SELECT_MICROPHONE", 0));

		File log = new File(USSettings.DEFAULT_ERROR_LOG);
		// The log is removed first, so the upload must report that there is nothing to send.
		log.delete();
		tap(settings, "preference_upload_error_log_file");
		assertEquals(settings.getString(R.string.NO_ERROR_LOG_TO_UPLOAD), ShadowToast.getTextOfLatestToast());

		try (FileWriter out = new FileWriter(log)) {
			out.write("java.lang.IllegalStateException: test crash\n");
		}
		tap(settings, "preference_upload_error_log_file");
		assertEquals(settings.getString(R.string.LOG_FILE_UPLOADED), ShadowToast.getTextOfLatestToast());
		List<Store.LogUpload> logs = Backend.store().logs;
		// The upload finishes off the click, so the test waits for the store to hold one upload
		// and for the local log file to be deleted.
		waitFor(() -> logs.size() == 1 && !log.exists());
		assertEquals("java.lang.IllegalStateException: test crash\n",
				new String(logs.get(0).parts.get("uploaded_file").data, StandardCharsets.UTF_8));
		assertEquals("1", logs.get(0).user);
	}
}
