package com.zenrotro.network;

import android.app.ProgressDialog;

import com.zenrotro.ui.MyRecording;

/**
 * Hooks that the upload services (SongUploadService, ImageUploadService) use to borrow a dialog and
 * to hand over the server's reply. The finish methods run on the UI thread.
 */
public interface UploadCallback {
	/**
	 * Called by ImageUploadService with the reply body once the server has answered.
	 */
	public void onUploadFinished(String result);

	/**
	 * Called by SongUploadService with the uploaded recording and the reply body, only when the
	 * server accepted the upload.
	 */
	public void onSongUploadFinished(MyRecording uploadedSong, String result);

	/**
	 * Meant for the end of an intro video upload; no upload service of the app uploads one.
	 */
	public void onIntroUploadFinished(String result);

	/**
	 * Read once by the upload service constructors, which then restyle and show the dialog.
	 */
	public ProgressDialog getProgressDialog();
}
