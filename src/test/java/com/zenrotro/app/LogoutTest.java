/*
 * Checks both logout paths: the settings tab of the own-profile edit screen, and the settings
 * screen's email preference. Each test signs a user in first, then checks that the stored
 * credentials are cleared and where navigation goes next.
 */
package com.zenrotro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.zenrotro.JobTestBase;
import com.zenrotro.activity.EditInformationActivity;
import com.zenrotro.activity.LoginActivity;
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.activity.MokaSettingsActivity;
import com.zenrotro.network.WebSocketManager;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Backend;
import stubs.backend.Store;

public class LogoutTest extends JobTestBase {

	@Test
	public void theProfileSettingsTabLogsOutToTheLoginScreen() {
		Store.User anna = signIn("anna@example.com");
		// the push connection an earlier login opened
		UStarApp.gWebsocketManager = new WebSocketManager();
		UStarApp.gWebsocketManager.connectWebSocket();
		// The logout check later waits for this join to disappear, so the join must be in place
		// first.
		waitFor(() -> Backend.pushJoined(anna.id));
		Intent edit = new Intent().putExtra("user_id", anna.id).putExtra("own_profile", true).putExtra("from", "profile");
		Activity profile = Robolectric.buildActivity(EditInformationActivity.class, edit).setup().get();
		((TabLayout) profile.findViewById(R.id.edit_tabs)).getTabAt(1).select();
		profile.findViewById(R.id.logout_from_app).performClick();

		assertTrue(profile.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
		// Each stored credential reads back empty after logout.
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_userid", ""));
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_email", ""));
		assertEquals("", UStarApp.gSettings.getSetting("stored_app_user_token_id", ""));
		assertFalse(AppUtil.CheckUserIsLoggedIn());
		// Logging out also closes the user's push connection.
		waitFor(() -> !Backend.pushJoined(anna.id));
	}

	@Test
	public void theSettingsScreenForgetsTheStoredUserAndItsBackStillOpensTheProfile() {
		Store.User ben = signIn("ben@example.com");
		MokaSettingsActivity settings = Robolectric.buildActivity(MokaSettingsActivity.class).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.moka_settingsInsideFragment);
		Preference logout = fragment.findPreference("preference_email_delete");
		ListView list = fragment.getView().findViewById(android.R.id.list);
		int row = 0;
		while (list.getAdapter().getItem(row) != logout) row++;
		// Clicking a row view built by the adapter goes through the same path as a tap on the
		// preference.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		assertEquals("No email address is stored", logout.getSummary().toString());
		assertFalse(AppUtil.CheckUserIsLoggedIn());

		// Back still opens the profile of the user who was stored, and the intent carries that
		// user's id even after the credentials are forgotten.
		settings.onBackPressed();
		Intent next = nextStarted(settings);
		assertEquals(MokaProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ben.id, next.getStringExtra("user_id"));
	}
}
