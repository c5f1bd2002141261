package com.zenrotro.network;

import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The part SongUploadService and ImageUploadService share: one multipart/form-data POST of the
 * head (the form fields and the file part's header), the file and the closing boundary, with the
 * sessid header of the logged-in user. The percentage of the file sent is published as progress.
 */
abstract class MultipartUploadTask extends AsyncTask<String, Integer, String> {

	protected final String boundary = "----USUpload" + System.currentTimeMillis();

	/**
	 * Returns the reply body on HTTP 200, otherwise null.
	 */
	protected String post(String url, byte[] head, File file, String tag) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			long fileLength = file.length();

			connection = (HttpURLConnection) new URL(url).openConnection();
			if (UStarApp.gMokaUser != null && UStarApp.gMokaUser.tokenID != null) {
				connection.setRequestProperty("sessid", UStarApp.gMokaUser.tokenID);
			}
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setFixedLengthStreamingMode(head.length + fileLength + tail.length);

			OutputStream output = connection.getOutputStream();
			output.write(head);
			input = new FileInputStream(file);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				total += count;
				if (fileLength > 0)
					publishProgress((int) (total * 100 / fileLength));
			}
			output.write(tail);
			output.flush();
			output.close();

			int responseCode = connection.getResponseCode();
			Log.d(tag, "Upload response code: " + responseCode);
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
			AppUtil.universalException(e, tag);
			return null;
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
				AppUtil.universalException(e, tag);
			}
			if (connection != null)
				connection.disconnect();
		}
	}
}
