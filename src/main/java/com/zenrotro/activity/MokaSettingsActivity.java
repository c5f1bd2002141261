/*
 * Shows the settings screen: onCreate fills a version label, loads a SettingsFragmentPreference
 * into the fragment container, and arms a press-and-hold gesture on the label that later swaps in
 * a fresh fragment. The static field is pointed at each new instance, and back always leads to the
 * user's own profile.
 */
package com.zenrotro.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrotro.app.SettingsFragmentPreference;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.util.Timer;
import java.util.TimerTask;

public class MokaSettingsActivity extends AppCompatActivity {

	private SettingsFragmentPreference preference;
	/**
	 * Overwritten with the newest instance on every onCreate and never cleared in this class, so
	 * other code reaches whichever settings screen was created last.
	 */
	public static MokaSettingsActivity mSettingsActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mSettingsActivity = this;

		AppUtil.sendGAScreenEvent ("Settings");


		TextView vApkVersion = (TextView) findViewById(R.id.settingsVersion);

		// The resource string comes first, then versionName, then " - (testing mode)" only while
		// TESTING_MODE is true.
		String versionMessage = getString(R.string.SETTINGS_VERSION) + UStarApp.versionName + (USSettings.TESTING_MODE? " - (testing mode)":"");
		vApkVersion.setText(versionMessage);

		// hidden preference screen: holding the version text for three seconds
		// turns off simple preferences and reloads the settings fragment
		vApkVersion.setOnTouchListener(new View.OnTouchListener() {
			// Non-null from a press until its release or cancel; the null check on ACTION_DOWN
			// keeps a second press from starting a second timer.
			Timer timer;
			boolean downState = false;
			TimerTask timerTask = null;
			// Built on the main thread during onCreate, so posting through it moves the fragment
			// swap off the Timer thread and onto the UI thread.
			final Handler handler = new Handler();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (timer == null) {
						timerTask = new TimerTask() {
							public void run() {
								handler.post(new Runnable() {
									public void run() {
										// The setting is saved before the new fragment is created
										// and committed, so the fragment is built after the
										// change.
										UStarApp.gSettings.saveSetting ("SIMPLE_PREFERENCES", "false");
										preference = new SettingsFragmentPreference();
										FragmentTransaction ft = getFragmentManager().beginTransaction();
										ft.replace(R.id.moka_settingsInsideFragment, preference).commit();
									}
								});
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 3000);
						downState = true;
						// Consuming the down event keeps the matching up or cancel events coming
						// to this listener, which the cancel branch needs.
						return true;
					}
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					downState = false;
					if (timer != null) {
						// Releasing, or a cancelled gesture, before 3000 ms cancels the task, so the
						// hidden screen never opens.
						timer.cancel();
						timer = null;
					}
				}
				// Other events, and a down while a timer is already set, are not consumed.
				return false;
			}
		});

		preference = new SettingsFragmentPreference();

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.moka_settingsInsideFragment, preference).commit();
	}

	@Override
	public void onBackPressed() {
		// The profile is opened as the user's own, and finish removes this screen so back does not
		// return to it.
		Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
		intent.putExtra("user_id", UStarApp.gMokaUser.userid);
		intent.putExtra("own_profile", true);
		startActivity(intent);
		finish();
	}
}
