// Part of the host's stand-in under Robolectric: reads what a screen shows, as a user would see it.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Screen {
	/** The texts of the visible views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The screen as text: the activity's visible texts, the dialog in front and the last toast. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
		for (String text : texts(activity.getWindow().getDecorView())) {
			out.append("  ").append(text).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog:\n");
			for (String text : texts(dialog.getWindow().getDecorView())) {
				out.append("  ").append(text).append('\n');
			}
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			out.append("Toast: ").append(toast).append('\n');
		}
		return out.toString();
	}

	/**
	 * Runs the main looper, its clock moving on with real time, until the condition holds; false when
	 * it never does within the time.
	 */
	public static boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
