/*
 * Checks push registration at app start, and the path from an incoming push broadcast to a
 * notification and the screen it opens. The broadcast only starts GcmIntentService; the test then
 * builds and runs that service itself before reading the posted notification.
 */
package com.zenrotro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrotro.JobTestBase;
import com.zenrotro.activity.MokaPerformancesActivity;
import com.zenrotro.app.UStarApp;
import com.zenrotro.util.USSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Screen;

public class GcmPushTest extends JobTestBase {

	@Test
	public void theAppRegistersForPushWhenItStartsAndKeepsTheId() throws Exception {
		// Registration runs after start, so the test waits for a stored id.
		waitFor(() -> !UStarApp.gSettings.getSetting("gcm_reg_id", "").isEmpty());
		// Calling register again must give the same id that was stored.
		String id = GoogleCloudMessaging.getInstance(UStarApp.app).register(USSettings.GCM_SENDER_ID);
		assertEquals(id, UStarApp.gSettings.getSetting("gcm_reg_id", ""));
		assertEquals(id, UStarApp.gGCMManager.getGCMRegistrationID());
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensThePerformances() {
		Application app = RuntimeEnvironment.getApplication();
		// The receive action, with the app's package as its category, is what routes this
		// broadcast to the app's receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zenrotro.tv")
				.putExtra("messageType", "plain").putExtra("openingFragment", "competitions")
				.putExtra("alert", "The weekly competition has started");
		app.sendBroadcast(push);
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

		// Robolectric records started services but does not run them, so the service is created
		// here and given one start command.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("The weekly competition has started", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MokaPerformancesActivity.class.getName(), tap.getComponent().getClassName());
		// The "competitions" opening fragment becomes menu 3 in the tap intent.
		assertEquals(3, tap.getIntExtra("selectedMenu", 0));
		assertEquals("The weekly competition has started", tap.getStringExtra("pushMessage"));
		Activity performances = Robolectric.buildActivity(MokaPerformancesActivity.class, tap).setup().get();
		assertTrue(performances.getWindow().getDecorView().isShown());
		// The opened screen shows the push text in a dialog.
		assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The weekly competition has started"));
	}
}
