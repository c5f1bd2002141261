package com.zenrotro.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.network.PostData;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the licence server (USSettings.APP_VALIDITY_URL) whether this build may run.
 * POST form fields: package (the application id), version (versionName), keyhash (Base64 SHA-1 of
 * the signing certificate) and device (the Android id).
 * The app is allowed to run only when the server answers HTTP 200 with the JSON object
 * {"allowed": true}. Any other answer, an error or no answer means it is not allowed.
 */
public class CheckAppValidity extends AsyncTask<Context, String, String> {
	protected final String TAG = "US " + CheckAppValidity.class.getName();

	// Polled from another thread while the check runs
	private volatile boolean app_allowed_to_run = false;
	private volatile boolean app_validity_just_running = true;

	@Override
	protected String doInBackground(Context... params) {

		HttpURLConnection connection = null;
		String response = null;

		try {
			PostData postData = new PostData();
			postData.addParam("package", params[0].getPackageName());
			postData.addParam("version", "" + UStarApp.versionName);
			postData.addParam("keyhash", ("" + UStarApp.sha1Hash).trim());
			postData.addParam("device", "" + USSettings.androidDeviceID);

			URL url = new URL(USSettings.APP_VALIDITY_URL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(postData.createData());
			wr.flush();
			wr.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Validity check answered HTTP " + connection.getResponseCode());
				return null;
			}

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
		} catch (Exception e) {
			AppUtil.universalException(e, TAG);
			response = null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return (response);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d(TAG, "Validity check reply: " + result);

		boolean allowed = false;
		try {
			if (result != null) {
				allowed = Boolean.TRUE.equals(new JSONObject(result).opt("allowed"));
			}
		} catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}

		app_allowed_to_run = allowed;
		app_validity_just_running = false;
	}

	public boolean isAppValidityCheckRunning() {
		return (app_validity_just_running);
	}

	public boolean isAppAllowedToRun() {
		return (app_allowed_to_run);
	}

}
