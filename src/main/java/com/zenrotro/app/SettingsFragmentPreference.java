/*
 * Builds the settings screen from one of two preference XML resources, chosen by the
 * SIMPLE_PREFERENCES setting, and attaches listeners to whichever of the known preference keys
 * that resource defines. Change listeners save the chosen value into the shared UStarApp.gSettings
 * store, send an analytics event and confirm with the styled toast from ShowCustomToastMsg. Click
 * listeners clear the local cache, log out, or upload the error log. The email preference's
 * summary shows the stored email or a fallback string. A language change applies the locale and
 * then restarts MokaSettingsActivity.
 */
package com.zenrotro.app;

import android.content.Intent;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.activity.MokaSettingsActivity;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.File;

public class SettingsFragmentPreference extends PreferenceFragment {
	private Preference changeLanguage;
	private Preference recording_quality;
	private Preference select_microphone;
	private Preference email_cache;
	private Preference upload_error_log;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default "true" means the simplified resource is used unless the setting holds some
		// other value; the comparison ignores case.
		if (UStarApp.gSettings.getSetting("SIMPLE_PREFERENCES", "true").equalsIgnoreCase("true"))
			addPreferencesFromResource(R.xml.settings_simplified);
		else {
			addPreferencesFromResource(R.xml.settings);
		}

		// findPreference returns null when the loaded resource has no preference with this key, so
		// each listener below is attached only inside such a null check.
		Preference pref = findPreference("preference_cache_delete");
		if (pref != null) {
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log.d("DEBUG", "Deleting Momen local cache");
					AppUtil.deleteCachedBaseFiles();
					// The three cached song data files, indexes 0, 1 and 2, are deleted one call
					// at a time.
					AppUtil.deleteCachedSingaSongDataFile(0);
					AppUtil.deleteCachedSingaSongDataFile(1);
					AppUtil.deleteCachedSingaSongDataFile(2);
					ShowCustomToastMsg("Local Cache Deleted");

					return true;
				}
			});
		}

		email_cache = findPreference("preference_email_delete");
		if (email_cache != null) {
			email_cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					boolean result = false;

					// The summary is reset and the click reported as handled only when
					// logoutFromApplication reports success; otherwise false is returned.
					if (AppUtil.logoutFromApplication()) {
						// clear email for application cache
						email_cache.setSummary(getString(R.string.delete_email_summary));
						result = true;
					}
					return result;
				}
			});

			// Runs only inside the null check, because setEmailText dereferences email_cache.
			setEmailText();
			String appEmail = UStarApp.gSettings.getSetting("stored_app_email", "");
			if (!"".equalsIgnoreCase(appEmail))
				email_cache.setSummary(appEmail);
		}

		/* app external language settings choice */
		changeLanguage = findPreference("preference_change_language");
		if (changeLanguage != null) {
			changeLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					ShowCustomToastMsg(getString(R.string.SETTINGS_SAVED));
					// newValue is the selected list entry's value, and it is used as the locale
					// code for analytics, setLocale and the saved LOCALE setting.
					AppUtil.sendGAEvent("Language", "change", newValue.toString());
					Log.d("VVV", "LOCALE:" + newValue.toString());

					// Relies on the static MokaSettingsActivity.mSettingsActivity being set to the
					// running settings activity.
					AppUtil.setLocale(MokaSettingsActivity.mSettingsActivity, newValue.toString());
					UStarApp.gSettings.saveSetting("LOCALE", newValue.toString());

					Intent refresh = new Intent(MokaSettingsActivity.mSettingsActivity, MokaSettingsActivity.class);
					startActivity(refresh);
					// The new activity instance is started before the current one is finished.
					MokaSettingsActivity.mSettingsActivity.finish();

					// Returning true lets the preference store the new value.
					return true;
				}
			});
		}
		/* app external language settings choice */

		recording_quality = findPreference("preference_recording_quality");
		if (recording_quality != null) {
			recording_quality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The list value arrives as a String and is parsed, so "2" maps to
					// QUALITY_480P. A value outside 1 to 3 saves nothing, yet the toast still
					// shows and true is returned. A non-numeric value makes parseInt throw
					// NumberFormatException.
					switch (Integer.parseInt((String) newValue)) {
					case 1:
						AppUtil.sendGAEvent("Recording quality", "change", "high");
						UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_HIGH);
						Log.i("DEBUG", "quality high");
						break;

					case 2:
						AppUtil.sendGAEvent("Recording quality", "change", "medium");
						UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_480P);
						Log.i("DEBUG", "quality medium");
						break;

					case 3:
						AppUtil.sendGAEvent("Recording quality", "change", "low");
						UStarApp.gSettings.saveSetting("CAMERA_QUALITY", CamcorderProfile.QUALITY_LOW);
						Log.i("DEBUG", "quality low");
						break;
					}

					ShowCustomToastMsg(getString(R.string.SETTINGS_SAVED));

					return true;
				}
			});
		}

		select_microphone = findPreference("preference_which_microphone");
		if (select_microphone != null) {
			select_microphone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// "built_in" saves the CAMCORDER audio source and "headset" saves DEFAULT. Any
					// other value saves nothing but still confirms with the toast.
					switch ((String) newValue) {
					case "built_in":
						AppUtil.sendGAEvent("Microphone", "change", "Built in");
						UStarApp.gSettings.saveSetting("SELECT_MICROPHONE", MediaRecorder.AudioSource.CAMCORDER);
						Log.i("DEBUG", "MediaRecorder.AudioSource.CAMCORDER");
						break;

					case "headset":
						AppUtil.sendGAEvent("Microphone", "change", "Headset");
						UStarApp.gSettings.saveSetting("SELECT_MICROPHONE", MediaRecorder.AudioSource.DEFAULT);
						Log.i("DEBUG", "MediaRecorder.AudioSource.DEFAULT");
						break;
					}

					ShowCustomToastMsg(getString(R.string.SETTINGS_SAVED));

					return true;
				}
			});
		}

		upload_error_log = findPreference("preference_upload_error_log_file");
		if (upload_error_log != null) {
			upload_error_log.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log.d("DEBUG", "Uploading error log to RS main server");
					/* checking if log file exist */
					File file = new File(USSettings.DEFAULT_ERROR_LOG);

					// With no log file present, a plain toast is shown and no thread is started.
					if (file.exists() == false) {
						Toast.makeText(getActivity(), getString(R.string.NO_ERROR_LOG_TO_UPLOAD), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The upload runs on a new background thread so the click handler returns
						// at once. The toast on the next lines therefore appears before the upload
						// has finished.
						new Thread(new Runnable() {
							@Override
							public void run() {
								AppUtil.uploadLogcatInfoToServer(true);
							}
						}).start();

						ShowCustomToastMsg(getString(R.string.LOG_FILE_UPLOADED));
					}

					return true;
				}
			});
		}
	}

	/**
	 * Public, but it needs email_cache to be non-null, which holds only after onCreate found the
	 * preference_email_delete key.
	 */
	public void setEmailText() {
		String appEmail = UStarApp.gSettings.getSetting("stored_app_email", "");
		if ("".equalsIgnoreCase(appEmail))
			email_cache.setSummary(getString(R.string.delete_email_summary));
		else
			email_cache.setSummary(appEmail);
	}

	private void ShowCustomToastMsg(final String message) {
		/* showing toast notification */
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		View view = toast.getView();
		view.setBackgroundResource(R.drawable.moka_settings_toast_back);
		// Adds 30 pixels of padding on the left and right and none on the top and bottom.
		view.setPadding(30, 0, 30, 0);

		// android.R.id.message is the TextView in the toast's default layout, so the text color
		// and background are restyled there.
		TextView text = (TextView) view.findViewById(android.R.id.message);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.parseColor("#585656"));
		toast.show();
	}
}
