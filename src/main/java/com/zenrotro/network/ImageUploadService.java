package com.zenrotro.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zenrotro.util.USSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;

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

	private class UploadTask extends MultipartUploadTask {

		/**
		 * params[0] is the URL, params[1] the image file. Returns the reply body on HTTP 200,
		 * otherwise null.
		 */
		@Override
		protected String doInBackground(String... params) {
			File file = new File(params[1]);
			String contentType = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"avatar\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			return post(params[0], head, file, TAG);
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
