/*
 * Plays one media URL, given as the "url" intent extra, in a VideoView driven by a
 * MediaController. A progress bar shows until the player is prepared; sources ending in m4a show a
 * background image and hide the video surface; finished playback rewinds and shows the controls,
 * and Back goes through the app's navigation helper.
 */
package com.zenrotro.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

/**
 * Activity used to playback video
 */
public class SimplePlayVideoActivity extends Activity {

    private VideoView mVideoPlayer;

    private String mSongUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.addUncaughtExceptionHandler(this);
        UStarApp.mCurrentActivity = this;

        setContentView(R.layout.activity_simple_playvideo);
        ProgressBar pb = (ProgressBar) findViewById(R.id.playvideo_progressBar);
        pb.setVisibility(View.VISIBLE);

        mSongUrl = getIntent().getStringExtra("url");
        mVideoPlayer = (VideoView) findViewById(R.id.playvideo_videoView);
        Log.d("SIMPLE_PLAY_VIDEO_LOG", "song url: " + mSongUrl);
        mVideoPlayer.setVideoPath(mSongUrl);
        // Audio-only sources get a background image instead of the video surface
        if(mSongUrl.substring(mSongUrl.length()-3).equals("m4a")){
            AppUtil.makeImageViewFillWidthAndKeepAspectRatio(this, R.drawable.new_video_player_bg, R.id.simple_playvideo_background);
            ImageView backgroundimg = (ImageView) findViewById(R.id.simple_playvideo_background);
            backgroundimg.setVisibility(View.VISIBLE);
            // Alpha 0 hides the video surface while the audio keeps playing, leaving the
            // background image visible.
            mVideoPlayer.setAlpha(0);
        }
        final MediaController mc = new MediaController(this);

        mVideoPlayer.setMediaController(mc);

        // VideoView keeps start as its target state and begins once the source is prepared, so
        // calling it before the prepared listener is set still plays.
        mVideoPlayer.start();
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A timeout of 0 keeps the controller shown until it is hidden, here 1500 ms after
                // start.
                mc.show(0);
            }
        }, 1500);

        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("SIMPLE_PLAY_VIDEO_LOG", "playvideo log onprepared called");
                ProgressBar pb = (ProgressBar) findViewById(R.id.playvideo_progressBar);
                pb.setVisibility(View.INVISIBLE);
            }
        });

        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to the start and shows the controller with its default timeout, so the
                // user can replay.
                mVideoPlayer.seekTo(0);
                mc.show();
            }
        });
    }

    // Handle button inputs
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity's default finish does not run and
        // the navigation helper decides where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(this.getClass().getName(), "Back button pressed");
            UStarApp.gNavigationHelper.goBack(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added shows no options menu.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // stopPlayback stops the VideoView's player and releases it when the activity is
        // destroyed.
        mVideoPlayer.stopPlayback();
        mVideoPlayer = null;
    }

}
