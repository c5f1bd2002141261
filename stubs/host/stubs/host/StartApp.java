// The start command's host: runs the app's launcher under Robolectric, against the backend stand-in,
// and prints what the screen shows. Run it with: mvn -q test -Dtest=StartApp
package stubs.host;

import android.app.Activity;

import com.zenrotro.activity.SplashImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Backend.start();
		Activity splash = Robolectric.buildActivity(SplashImageActivity.class).setup().get();
		Screen.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
		System.out.println(Screen.describe(splash));
	}
}
