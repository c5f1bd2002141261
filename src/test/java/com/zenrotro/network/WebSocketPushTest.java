/*
 * Logs a user in through the app, has another user comment on one of their songs through the
 * backend's HTTP API, and checks that the comment arrives over the push connection as a
 * notification. Tapping the notification opens PushMsgActivity, whose dialog shows the same text;
 * the tests then check how that dialog closes. notification() waits for the first posted
 * notification, and commentAs sends the comment with a fresh session token for the commenting
 * user.
 */
package com.zenrotro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenrotro.JobTestBase;
import com.zenrotro.activity.LoginActivity;
import com.zenrotro.activity.PushMsgActivity;
import com.zenrotro.activity.ToplistActivity;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Store;
import stubs.host.Screen;

public class WebSocketPushTest extends JobTestBase {

	@Test
	public void aCommentOnTheUsersSongArrivesAsANotificationThatOpensTheMessage() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_go_to_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.loginEmail)).setText("anna@example.com");
		((EditText) dialog.findViewById(R.id.loginPassword)).setText("anna-pass1");
		dialog.findViewById(R.id.karako_login_btn).performClick();
		waitFor(login::isFinishing);
		// The push connection must be joined before commenting, or the comment could be posted
		// before the user listens.
		waitFor(() -> Backend.pushJoined("1"));

		commentAs("ben@example.com", "1001", "Lovely voice");
		Notification notification = notification();
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// Only both ends of the text are pinned; the text itself is passed as the message so a
		// failure shows it.
		assertTrue(text, text.startsWith("ben commented on your song") && text.endsWith(": Lovely voice"));

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushMsgActivity.class.getName(), tap.getComponent().getClassName());
		Activity push = Robolectric.buildActivity(PushMsgActivity.class, tap).setup().get();
		Dialog window = ShadowDialog.getLatestDialog();
		List<String> shown = Screen.texts(window.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(text));

		// A back key on the dialog closes it and finishes the activity, which then opens the feed.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(window.isShowing());
		assertTrue(push.isFinishing());
		assertEquals(ToplistActivity.class.getName(), nextStarted(push).getComponent().getClassName());
	}

	@Test
	public void afterASignUpAMessageArrivesOnce() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.karako_sign_up_button).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.registerEmail)).setText("fay@example.com");
		((EditText) form.findViewById(R.id.registerUsername)).setText("fay");
		((EditText) form.findViewById(R.id.registerPassword)).setText("fay-pass6");
		((EditText) form.findViewById(R.id.registerPassword2)).setText("fay-pass6");
		form.findViewById(R.id.createAccountBtn).performClick();
		waitFor(login::isFinishing);
		Store.User fay = Backend.store().userByEmail("fay@example.com");
		waitFor(() -> Backend.pushJoined(fay.id));

		// A song owned by the new user is put straight into the store, so the comment has one of
		// that user's songs to land on.
		Store.Song song = new Store.Song();
		song.id = "9001";
		song.type = "solo";
		song.user = fay.id;
		song.title = "First Try";
		Backend.store().songs.put(song.id, song);
		commentAs("ben@example.com", song.id, "Welcome");
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(PushMsgActivity.class, tap).setup();
		AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
		window.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirming the dialog and running pending main-looper work, the latest dialog is
		// still the same one, now hidden, so the message is shown only once.
		assertSame(window, ShadowDialog.getLatestDialog());
		assertFalse(window.isShowing());
	}

	/**
	 * Returns the first notification, so each test relies on the comment being the first one
	 * posted.
	 */
	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Another user's app posts a comment on the song. */
	private static void commentAs(String email, String songId, String text) throws Exception {
		Store.User user = Backend.store().userByEmail(email);
		// The comment text is URL-encoded, so "Lovely voice" is sent as "Lovely+voice".
		URL url = new URL("http://demo.service-one.example/backend/01/httpdocs/song.php?action=addcommentsolo&sid=" + songId
				+ "&txt=" + URLEncoder.encode(text, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		// The session header carries a new token for the commenter, so the server treats the
		// request as that user's.
		conn.setRequestProperty("sessid", Backend.store().newToken(user));
		assertEquals(200, conn.getResponseCode());
		// Closing the response stream releases the connection once the status has been read.
		conn.getInputStream().close();
	}
}
