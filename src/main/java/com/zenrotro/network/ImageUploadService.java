package com.zenrotro.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageUploadService
 * Uploads the user's avatar to USSettings.USER_AVATAR_UPLOAD as a multipart/form-data POST with
 * the sessid header. The one part is "avatar" (the image file, Content-Type image/png for a .png
 * file, else image/jpeg). The server answers {"status":"OK","data":{"useravatar":"<url>"}}.
 *
 * The upload starts as soon as the constructor runs.
 */
public class ImageUploadService {

	protected static final String TAG = "US " + ImageUploadService.class.getName();

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private UploadCallback mCallback;

	public ImageUploadService(Context context, String imageFullPath, UploadCallback cb) {
		mContext = context;
		mCallback = cb;

		mProgressDialog = cb.getProgressDialog();
		mProgressDialog.setMessage("Uploading image...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		new UploadTask().execute(USSettings.USER_AVATAR_UPLOAD, imageFullPath);
	}

	private class UploadTask extends AsyncTask<String, Integer, String> {

		/**
		 * params[0] is the URL, params[1] the image file. Returns the reply body on HTTP 200,
		 * otherwise null.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				File file = new File(params[1]);
				String boundary = "----USUpload" + System.currentTimeMillis();
				String contentType = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				byte[] head = ("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"avatar\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8");
				byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				if (UStarApp.gMokaUser != null && UStarApp.gMokaUser.tokenID != null) {
					connection.setRequestProperty("sessid", UStarApp.gMokaUser.tokenID);
				}
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);

				OutputStream output = connection.getOutputStream();
				output.write(head);
				input = new FileInputStream(file);
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.write(tail);
				output.flush();
				output.close();

				int responseCode = connection.getResponseCode();
				Log.d(TAG, "Image upload response code: " + responseCode);
				if (responseCode != HttpURLConnection.HTTP_OK) {
					return null;
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder response = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				return response.toString();
			} catch (Exception e) {
				AppUtil.universalException(e, TAG);
				return null;
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (Exception e) {
					AppUtil.universalException(e, TAG);
				}
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Without a reply the callback is not run; a reply of any content goes to it.
			if (result == null) {
				Toast.makeText(mContext, "Error occured during image upload!", Toast.LENGTH_SHORT).show();
			} else {
				mCallback.onUploadFinished(result);
			}
		}
	}
}
