/*
 * Runs an FFmpeg job through native methods on an AsyncTask worker thread while a progress dialog
 * blocks the screen, then calls back to play the result. One constructor sets up a mix of a
 * karaoke track with a recorded file's audio, optionally as audio only, and the other sets up a
 * compression with a logo. The string passed to execute picks which job runs. conversionProgress
 * publishes values to the UI thread, where they move the dialog, whose maximum is the file
 * duration.
 */
package com.zenrotro.ndk;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.CamcorderProfile;
import android.os.AsyncTask;

import com.zenrotro.activity.PlayCallBack;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

public class FFMpeg extends AsyncTask<String, Integer, Void> {

	static {
        // Loads the native library when the class is first used, before any native method can be
        // called.
        System.loadLibrary("ffmpeginvoke");
    }

    private ProgressDialog progressdialog;

    private int videoFileDuration;

    private String outputFile;
    private String karaokeBaseFile;
    private boolean audioOnly;
    
    private String videoFile;
    private String trim;
    
    private String logoFile;
    
    private String baseVolume;
    
    private Context context;
    private PlayCallBack cb;
    private CamcorderProfile camcorderProfile;

    public FFMpeg(Context context, String karaokeFile, String videoFile, int videoFileDuration, String outputFile, String trim, String baseVolume, PlayCallBack cb, boolean audioOnly)
    {
    	this.karaokeBaseFile = karaokeFile;
    	this.videoFile = videoFile;
    	this.videoFileDuration = videoFileDuration;
    	this.outputFile = outputFile;
    	this.trim = trim;
    	this.baseVolume = baseVolume;
    	this.context = context;
    	this.cb = cb;
    	this.audioOnly = audioOnly;
    }

    public FFMpeg(Context context, String videoFile, int videoFileDuration, String logoFile, String outputFile, PlayCallBack cb)
    {
    	this.videoFile = videoFile;
    	this.videoFileDuration = videoFileDuration;
    	this.logoFile = logoFile;
    	this.outputFile = outputFile;
    	this.context = context;
    	this.cb = cb;
    }

	@Override
	protected Void doInBackground(String... param) {
		// Only "compress" selects compression; any other first argument mixes, and audioOnly is
		// false for an object made with the compression constructor.
		if (param[0].equalsIgnoreCase("compress")) {
			compressVideo();
		} else {
			if(!audioOnly)
				mixAudioAndVideo();
			else
				mixAudioOnly();
		}
		return null;
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressdialog = new ProgressDialog(context);
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setMessage(UStarApp.app.getString(R.string.WORK_IN_PROGRESS));
        // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it; progress
        // values share the units of videoFileDuration.
        progressdialog.setCancelable(false);
        progressdialog.setMax(videoFileDuration);
        progressdialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        progressdialog.dismiss();
        // Runs on the UI thread after the native job returns, and dismisses the dialog before the
        // callback.
        cb.play();
    }

    private void compressVideo(){
    	runAudioVideoCompression(videoFile, logoFile, outputFile);
    }
    
    private void mixAudioAndVideo() {
        // [0:a] and [1:a] are the first and second inputs' audio; each is converted to mono float
        // planar at 22050 Hz, the first scaled by baseVolume into a1 and the second at 1.0 into
        // a2. amerge joins them as two channels and pan averages them back to one, so each source
        // contributes half.
        final String firstFilter = "[0:a]aformat=sample_fmts=fltp:sample_rates=22050:channel_layouts=mono,volume="+baseVolume;
        // aresample with async stretches or pads the second input's audio to match its timestamps,
        // first_pts=0 aligns its start, and the mix is labeled out.
        final String secondFilter = "[a1];[1:a]aresample=async=22050:min_hard_comp=0.01:first_pts=0,aformat=sample_fmts=fltp:sample_rates=22050:channel_layouts=mono,volume=1.0[a2];[a1][a2]amerge,pan=mono|c0=0.5*c0+0.5*c1[out]";
        // Full path to the FFmpeg shared library in the app's native library directory, passed to
        // runAudioVideo.
        final String soPath = UStarApp.gNativeLibDir  + "/libffmpeg.so";
        runAudioVideo(karaokeBaseFile, videoFile, outputFile, trim, firstFilter + secondFilter, soPath);
    }

    private void mixAudioOnly() {
        final String firstFilter = "[0:a]aformat=sample_fmts=fltp:sample_rates=22050:channel_layouts=mono,volume="+baseVolume;
        // The same mix as mixAudioAndVideo, but without the timestamp resampling and with no out
        // label on the result.
        final String secondFilter = "[a1];[1:a]aformat=sample_fmts=fltp:sample_rates=22050:channel_layouts=mono,volume=1.0[a2];[a1][a2]amerge,pan=mono|c0=0.5*c0+0.5*c1";
        runAudioOnly(karaokeBaseFile, videoFile, outputFile, trim, firstFilter + secondFilter);
    }

    private native void runVideoCompression(String videoFile, String watermarkFile, String outputFile);
    private native void runAudioVideoCompression(String videoFile, String watermarkFile, String outputFile);
    private native void runAudioVideo(String audioFile, String videoFile, String outputFile, String trim, String singleFilter, String externalLibPath);
    private native void runAudioOnly(String audioFile, String videoFile, String outputFile, String trim, String singleFilter);

    public void conversionProgress(int progress) {
        // publishProgress queues the value for onProgressUpdate, which then runs on the UI thread.
        synchronized (this) {
            publishProgress(progress);
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        progressdialog.setProgress(progress[0]);
    }
}
