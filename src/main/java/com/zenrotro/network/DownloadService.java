/*
 * Downloads one URL to a local file in the background while driving a progress dialog supplied by
 * the caller. The constructor configures the dialog, starts the inner AsyncTask at once and ties
 * dialog cancellation to it. The task streams the body to the destination under a partial wake
 * lock and publishes percentage progress. On completion it dismisses the dialog and either shows
 * an error toast or hands type, path and record to the callback.
 */
package com.zenrotro.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.zenrotro.data.SingASongRecord;
import com.zenrotro.tv.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * DownloadService
 * AsyncTask especifico para baixar q denominamos DownloadTask.
 *
 */
public class DownloadService {

    /**
     * Carried through unchanged and handed to postProcessDownloadedFile so the caller knows what
     * kind of file arrived.
     */
    public enum DownloadType {KARAOKE_RECORDER_BASE, KARAOKE_PREVIEW_BASE, ONLINE_SONG, KARAOKE_RECORDER_BASE_CRC}

    ;

    protected static final String TAG = "RS " + DownloadService.class.getName();
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private DownloadType mDownloadType;
    private SingASongRecord mSelectedItem;

    /**
     * Creating the object is what starts the download; the activity is kept because onPostExecute
     * changes its requested orientation.
     */
    public DownloadService(Activity activity, String sUrl, DownloadCallback cb, final DownloadType dt, final String dest, final SingASongRecord selectedItem) {
        mActivity = activity;
        mDownloadType = dt;
        mSelectedItem = selectedItem;

        // The dialog is owned by the callback; it starts indeterminate because the size is unknown
        // until the first progress update.
        mProgressDialog = cb.getProgressDialog();
        mProgressDialog.setMessage(activity.getString(R.string.DOWNLOADING));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        // The dialog is configured before execute() so that onPreExecute, which runs on the UI
        // thread, shows it already set up.
        final DownloadTask downloadTask = new DownloadTask(activity, cb, dest);
        downloadTask.execute(sUrl);

        // With setCancelable(false) the back key does not cancel the dialog, so this listener runs
        // only when cancel() is called on it; cancel(true) also interrupts the worker thread.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true); //cancel the task
            }
        });
    }


    /**
     * Returns null for success or an error description; it reads the outer dialog, activity, type
     * and record directly.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        protected final String TAG = "RS " + DownloadTask.class.getName();
        private Context context;
        private DownloadCallback cb;
        private String dest;

        public DownloadTask(Context context, DownloadCallback cb, String dest) {
            this.context = context;
            this.cb = cb;
            this.dest = dest;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // keep the CPU awake while downloading
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Keeps the CPU running while the screen may turn off; the outer finally releases it
            // on every exit, early returns and exceptions included.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();
            try {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Any non-200 status becomes the result string, which onPostExecute turns
                        // into the error toast; the finally block still disconnects.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(this.dest);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            // Once cancelled, AsyncTask calls onCancelled instead of
                            // onPostExecute, so this null never reaches the success callback.
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a read error, becomes the result
                    // through its toString.
                    return e.toString();
                } finally {
                    // Streams close before disconnecting; a close failure is only logged and
                    // leaves the result unchanged.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ioe) {
                        Log.e(TAG, ioe.getMessage());
                    }
                    if (connection != null)
                        connection.disconnect();
                }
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
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss the progress dialog once completed
            mProgressDialog.dismiss();
            // enable orientation change
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Every non-null result, HTTP status or exception text alike, produces the same
            // generic toast and skips the callback.
            if (result != null)
                Toast.makeText(context, context.getString(R.string.CANNOT_DOWNLOAD_SONG), Toast.LENGTH_LONG).show();
            else {
                //When Everything is done!
                cb.postProcessDownloadedFile(mDownloadType, dest, mSelectedItem);
            }
        }
    }
}
