package com.zenrotro.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;
import stubs.backend.Media;
import stubs.backend.Store;
import stubs.host.Screen;

/** Steps the sing jobs' tests share: dialogs, views, the permission prompt and the device's files. */
final class SingSteps {

	/** Players that refuse calls made in the wrong state (an error, no playback), as a device's do. */
	static ExternalResource devicePlayers() {
		return new ExternalResource() {
			@Override
			protected void before() {
				System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
			}

			@Override
			protected void after() {
				System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
			}
		};
	}

	/** The texts of the dialog in front. */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? List.of() : Screen.texts(dialog.getWindow().getDecorView());
	}

	/** The shown dialog holding that view (others may be in front of it). */
	static Dialog dialogWith(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shows " + viewId);
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the alert in front. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A child of a container with that id, somewhere under view, that shows the text. */
	static View item(View view, int containerId, String text) {
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (view.getId() == containerId && Screen.texts(child).contains(text)) {
				return child;
			}
			View inner = child instanceof ViewGroup ? item(child, containerId, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The button with that label under root. */
	static View labelled(View root, String label) {
		for (View view : root.getTouchables()) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
				return view;
			}
		}
		throw new AssertionError("no " + label + " in " + Screen.texts(root));
	}

	/** Scrolls to the end; the listeners hear of it as from the next frame a device draws (Robolectric draws none). */
	static void scrollToEnd(ScrollView scroll) {
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
	}

	/** The system's permission prompt answered "Allow": the app's declared permissions are granted, unknown names denied. */
	static void allowRequestedPermissions(Activity activity) throws Exception {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		List<String> declared = Arrays.asList(activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			boolean known = declared.contains(request.requestedPermissions[i]);
			if (known) {
				shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
			}
			results[i] = known ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** A base downloaded earlier: its mp3 (encrypted) and lyrics in the bases folder. */
	static Store.Base downloadedBase(String id) throws Exception {
		Store.Base base = Backend.store().bases.get(id);
		String mp3 = USSettings.APP_BASES_DIR + base.fileName + ".mp3";
		Files.write(new File(mp3).toPath(), Media.mp3(base));
		Files.writeString(new File(USSettings.APP_BASES_DIR + base.fileName + ".ulf").toPath(), Media.ulf(base));
		AppUtil.encryptDecriptMedia(mp3);
		return base;
	}

	/** What a device's recorder leaves at path: a tone, with a picture for an .mp4, made by ffmpeg and moved in whole. */
	static void recording(String path, int seconds) throws Exception {
		File part = new File(path + ".part");
		List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error",
				"-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds));
		if (path.endsWith(".mp4")) {
			command.addAll(List.of("-f", "lavfi", "-i", "color=c=blue:s=160x120:r=15:d=" + seconds, "-c:v", "mpeg4"));
		}
		command.addAll(List.of("-c:a", "aac", "-f", "mp4", part.getPath()));
		Process ffmpeg = new ProcessBuilder(command).redirectErrorStream(true).start();
		String log = new String(ffmpeg.getInputStream().readAllBytes());
		assertTrue(log, ffmpeg.waitFor() == 0 && part.renameTo(new File(path)));
	}

	/** Seconds of media in a file (ffprobe). */
	static double duration(String path) throws Exception {
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "csv=p=0", path).start();
		return Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
	}

	/** The headset plugged in or out, as the system announces it. */
	static void headset(Activity activity, boolean plugged) {
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
