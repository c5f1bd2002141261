/*
 * Fetches the server's minimum app version on a background thread, and onPostExecute decides
 * whether this build may run. Callers poll isAppValidityCheckRunning until it turns false, then
 * read isAppAllowedToRun. Both flags change only in onPostExecute, which runs on the UI thread.
 */
package com.zenrotro.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckAppLocalVersion extends AsyncTask<Context, String, String> {
	protected final String TAG = "US " + CheckAppLocalVersion.class.getName();

	private boolean app_allowed_to_run = false;
	/**
	 * Starts true, so callers see the check as pending until onPostExecute finishes.
	 */
	private boolean app_validity_just_running = true;
	
	@Override
	protected String doInBackground(Context... params) {

		URL url;
		HttpURLConnection connection = null;
		String response = null;

		try {
			url = new URL("http://version.example/version.php");
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("GET");
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.flush();
			wr.close();

			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			BufferedReader rd = new BufferedReader(isr);

			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			isr.close();
			rd.close();
			return (response);
		} catch (Exception e) {
			Log.e(TAG, "HTTP GET:" + e.toString());
			// Any network or stream failure yields this text, which later fails JSON parsing and
			// so blocks the app.
			response = new String("NETWORK ERROR!");
		}
		return (response);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, result);

		if (result == null) {
			app_validity_just_running = false;
			app_allowed_to_run = true;
			return;
		}

		try {
			String str_result = new JSONObject(result).getString("minver");
			if (str_result == null) {
				app_validity_just_running = false;
				app_allowed_to_run = true;
				return;
			}

			// The "minver" value is itself a JSON string, which is parsed again to read its
			// "android" entry.
			String str = new JSONObject(str_result).getString("android");
			Log.d(TAG, "Android version: " +  str);
			
			// The app may run only if its version code reaches the required minimum
			if (str != null) {
		        // Example: the server says "10" and versioncodeStr is "12"; since 12 >= 10, the
		        // app is allowed. If the server said "15", the app would be blocked.
		        Integer v = Integer.parseInt(str);
		        int versionCode = Integer.parseInt(USSettings.versioncodeStr);
				if (versionCode >= v.intValue()) {
					app_validity_just_running = false;
					app_allowed_to_run = true;
					return;
				}
			}
			app_allowed_to_run = false;
			app_validity_just_running = false;
		} catch (Exception ex) {
			// An unparsable response or version string blocks the app but still ends the check.
			app_allowed_to_run = false;
			AppUtil.universalException(ex, TAG);
			app_validity_just_running = false;
		}
	}
	
	public boolean isAppValidityCheckRunning() {
		return (app_validity_just_running);
	}

	public boolean isAppAllowedToRun() {
		return (app_allowed_to_run);
	}

}
