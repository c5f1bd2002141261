/*
 * Covers the profile edit screen as opened from the user's own profile. The tests save about text
 * and email, have the server refuse a taken email, and hit the form's checks on about length and
 * on empty email or username. They also change the avatar from the gallery, from the camera after
 * permissions are granted, or remove it. Each test signs in, opens the form through the profile's
 * edit button and waits until the username is filled in. Results are checked both in the app's
 * in-memory user and settings and in the server's user record, which changes asynchronously, hence
 * the waits.
 */
package com.zenrotro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenrotro.JobTestBase;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubs.backend.Json;
import stubs.backend.Store;

public class EditProfileTest extends JobTestBase {

	/** The edit screen as the own profile's "Edit profile" button opens it, its form filled. */
	private static EditInformationActivity openFromProfile() {
		// User 1 with own_profile set makes the profile show its edit button; the edit screen is
		// then built from the very intent the profile started.
		Intent intent = new Intent().putExtra("user_id", "1").putExtra("own_profile", true);
		Activity profile = Robolectric.buildActivity(MokaProfileActivity.class, intent).setup().get();
		profile.findViewById(R.id.moka_edit_profile).performClick();
		EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class, nextStarted(profile)).setup().get();
		// The form is filled asynchronously, and the tests read the other fields as soon as the
		// username has appeared.
		waitFor(() -> text(edit, R.id.edit_username).equals("anna"));
		return edit;
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the avatar and picks an entry of the choice that opens: 0 gallery, 1 camera. */
	private static void chooseAvatarSource(EditInformationActivity edit, int which) {
		edit.findViewById(R.id.editinfo_avatar).performClick();
		// The item is clicked on the latest alert dialog, so no other alert may open between the
		// avatar tap and this click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** A picture of a size no placeholder of the stand-in has, so the shown avatar can be told apart. */
	private static Bitmap picture() {
		return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
	}

	/** The uploaded picture is the user's avatar on the server and for the app, and the form shows it. */
	private static void waitForNewAvatar(EditInformationActivity edit, Store.User anna) {
		// Both the server's stored bytes and the app's new URL are awaited. The URL must be the
		// one the backend builds for this user and must also be persisted in settings, and the
		// server's file name starts with avatar_.
		waitFor(() -> anna.avatarBytes != null && UStarApp.gMokaUser.avatarURL != null);
		assertEquals(Json.avatarURL(anna), UStarApp.gMokaUser.avatarURL);
		assertEquals(UStarApp.gMokaUser.avatarURL, UStarApp.gSettings.getSetting("stored_app_useravatar", ""));
		assertTrue(anna.avatar.startsWith("avatar_"));
		ImageView shown = (ImageView) edit.findViewById(R.id.editinfo_avatar);
		// The shown avatar is recognised by the 40 by 30 size of the uploaded picture.
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight() == 30);
	}

	@Test
	public void aboutAndEmailAreSavedOnTheServerAndForTheLocalUser() {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();
		assertEquals("anna@example.com", text(edit, R.id.edit_email));
		assertEquals("Singing since I was five.", text(edit, R.id.edit_description));

		type(edit, R.id.edit_description, "Karaoke every Friday.");
		type(edit, R.id.edit_email, "anna.new@example.com");
		edit.findViewById(R.id.edit_save).performClick();

		// After the success toast, the local user and the stored email hold the new values and the
		// screen returns to the profile; the server's record is awaited separately.
		waitFor(() -> "Data saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Karaoke every Friday.", UStarApp.gMokaUser.about);
		assertEquals("anna.new@example.com", UStarApp.gMokaUser.email);
		assertEquals("anna.new@example.com", UStarApp.gSettings.getSetting("stored_app_email", ""));
		assertEquals(MokaProfileActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
		waitFor(() -> anna.about.equals("Karaoke every Friday.") && anna.email.equals("anna.new@example.com"));
	}

	@Test
	public void anEmailTheServerRefusesIsNotReportedAsSaved() {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();

		type(edit, R.id.edit_email, "ben@example.com");
		edit.findViewById(R.id.edit_save).performClick();

		waitFor(() -> "Data not saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("anna@example.com", UStarApp.gMokaUser.email);
		assertEquals("anna@example.com", anna.email);
		assertNull(nextStarted(edit));
	}

	@Test
	public void tooLongAboutAndEmptyEmailOrUsernameAreRefused() {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();

		// 101 characters is one over the limit; exactly 100 passes, as the last save shows.
		type(edit, R.id.edit_description, "x".repeat(101));
		edit.findViewById(R.id.edit_save).performClick();
		assertEquals("Your about text reached the maximum 100 character!", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.edit_description, "x".repeat(100));
		// A single space counts as empty, so the email is trimmed before the check.
		type(edit, R.id.edit_email, " ");
		edit.findViewById(R.id.edit_save).performClick();
		assertEquals("Email address cannot be empty!", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.edit_email, "anna@example.com");
		type(edit, R.id.edit_username, "");
		edit.findViewById(R.id.edit_save).performClick();
		assertEquals("Username cannot be empty!", ShadowToast.getTextOfLatestToast());
		// None of the refused saves finishes the screen or changes the server's about text.
		assertFalse(edit.isFinishing());
		assertEquals("Singing since I was five.", anna.about);

		// With every field valid, the save goes through and the 100-character about is stored.
		type(edit, R.id.edit_username, "anna");
		edit.findViewById(R.id.edit_save).performClick();
		waitFor(() -> anna.about.equals("x".repeat(100)));
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndShown() throws Exception {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();

		chooseAvatarSource(edit, 0);
		// The gallery is opened through a chooser wrapping an ACTION_GET_CONTENT intent, with the
		// request code PICK_SELECT_IMAGE.
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(EditInformationActivity.PICK_SELECT_IMAGE, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG bytes are served for a content URI by the shadow content resolver, and that URI
		// is fed back as the gallery's result.
		picture().compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));

		waitForNewAvatar(edit, anna);
	}

	@Test
	public void avatarFromTheCameraAfterThePermissionsAreGrantedIsUploaded() {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();

		chooseAvatarSource(edit, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The app first explains both permissions in its own dialog; its positive button triggers
		// the system request with code 777.
		assertEquals("You need to grant access to Camera permission, Microphone record", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the request made after the click be recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
		assertEquals(777, request.requestCode);
		// The grant is recorded on the application and the result delivered directly, as the
		// system would after the user allows both.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		edit.onRequestPermissionsResult(777, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(EditInformationActivity.PICK_Camera_IMAGE, shot.requestCode);
		// The camera returns a bitmap under the data extra, which is uploaded like the gallery
		// picture.
		shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));

		waitForNewAvatar(edit, anna);
	}

	@Test
	public void removingTheAvatarShowsThePlaceholder() {
		Store.User anna = signIn("anna@example.com");
		EditInformationActivity edit = openFromProfile();

		ImageView avatar = (ImageView) edit.findViewById(R.id.editinfo_avatar);
		// Waits for the current avatar to load first, so the check below sees a change to the
		// noavatar drawable, not the initial state.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
		edit.findViewById(R.id.remove_image_btn).performClick();
		// Removal empties the avatar name on the server and shows the noavatar drawable.
		waitFor(() -> anna.avatar.isEmpty() && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.noavatar);
	}
}
