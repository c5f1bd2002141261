package com.zenrotro.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.zenrotro.activity.MokaRecFinishActivity;
import com.zenrotro.app.UStarApp;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * SongUploadService
 * Uploads a recorded performance to UStarApp.gSettings.getSongUploadServiceURL() as one
 * multipart/form-data POST, with the sessid header of the logged-in user.
 *
 * Parts of the request:
 *   song        the file: "<recording without extension>_result.<ext>" (the voice mixed with the
 *               base) when it exists, else the recording itself; Content-Type video/mp4 for .mp4,
 *               audio/mp4 for .m4a
 *   title       MyRecording.songName
 *   artist      MyRecording.songArtist
 *   bid         MyRecording.baseID, the karaoke base id
 *   did         MyRecording.duetID, sent only when the recording has one
 *   cid         the competition id, sent only when the upload starts from MokaRecFinishActivity
 *               with a "cid" extra
 *   solo        "1" solo, "0" duet
 *   audio_only  "1" for an audio-only recording (.m4a), "0" for a video (.mp4)
 *   headset     "1" when recorded with a headset
 *   length      MyRecording.recordingLength, "minutes:seconds"
 *   latency     MyRecording.latency, voice/base sync correction in milliseconds
 *   volume      MyRecording.baseVolume, the base level used for the mix
 * A part whose value is null is left out.
 *
 * The server answers with the usual envelope: {"status":"OK","data":{...}} when it accepted the
 * song, otherwise {"status":..., "error":"..."}.
 *
 * The upload starts as soon as the constructor runs.
 */
public class SongUploadService {

	protected static final String TAG = "US " + SongUploadService.class.getName();

	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private MyRecording mRecording;
	private UploadCallback mCallback;
	private String mCompetitionID;

	public SongUploadService(Activity activity, MyRecording recording, UploadCallback cb) {
		mActivity = activity;
		mRecording = recording;
		mCallback = cb;

		if (activity instanceof MokaRecFinishActivity) {
			mCompetitionID = ((MokaRecFinishActivity) activity).mCompetitionID;
		}

		// The caller's dialog starts indeterminate and switches to a percentage once bytes flow.
		mProgressDialog = cb.getProgressDialog();
		mProgressDialog.setMessage("Uploading song...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);

		new UploadTask().execute(UStarApp.gSettings.getSongUploadServiceURL());
	}

	/**
	 * The mixed "_result" file when it exists, otherwise the recording itself.
	 */
	private String getUploadFilePath() {
		String recordPath = mRecording.songNameFullPath;
		int dot = recordPath.lastIndexOf(".");
		String resultPath = recordPath.substring(0, dot) + "_result" + recordPath.substring(dot);
		if (new File(resultPath).exists()) {
			return resultPath;
		}
		return recordPath;
	}

	private class UploadTask extends MultipartUploadTask {

		private void addField(ByteArrayOutputStream out, String name, String value) throws Exception {
			if (value == null) return;
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
					+ value + "\r\n").getBytes("UTF-8"));
		}

		/**
		 * Returns the reply body on HTTP 200, otherwise null.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			// keep the CPU awake while uploading
			PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();

			try {
				File file = new File(getUploadFilePath());
				boolean audioOnly = file.getName().indexOf(".mp4") == -1;

				ByteArrayOutputStream head = new ByteArrayOutputStream();
				addField(head, "title", mRecording.songName);
				addField(head, "artist", mRecording.songArtist);
				addField(head, "bid", mRecording.baseID);
				addField(head, "did", mRecording.duetID);
				addField(head, "cid", mCompetitionID);
				addField(head, "solo", mRecording.isSolo ? "1" : "0");
				addField(head, "audio_only", audioOnly ? "1" : "0");
				addField(head, "headset", mRecording.hasHeadset ? "1" : "0");
				addField(head, "length", mRecording.recordingLength);
				addField(head, "latency", "" + mRecording.latency);
				addField(head, "volume", "" + mRecording.baseVolume);
				head.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"song\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: " + (audioOnly ? "audio/mp4" : "video/mp4") + "\r\n\r\n").getBytes("UTF-8"));
				return post(sUrl[0], head.toByteArray(), file, TAG);
			} catch (Exception e) {
				AppUtil.universalException(e, TAG);
				return null;
			} finally {
				wl.release();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			Log.d(TAG, "Song upload reply: " + result);

			String error = null;
			if (result == null) {
				error = "Upload failed, please try again later!";
			} else {
				try {
					JSONObject reply = new JSONObject(result);
					if (!"OK".equalsIgnoreCase(reply.optString("status"))) {
						error = "Upload failed: " + reply.optString("error", reply.optString("status"));
					}
				} catch (Exception e) {
					AppUtil.universalException(e, TAG);
					error = "Upload failed, please try again later!";
				}
			}

			if (error != null) {
				Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
			} else {
				mCallback.onSongUploadFinished(mRecording, result);
			}
		}
	}
}
