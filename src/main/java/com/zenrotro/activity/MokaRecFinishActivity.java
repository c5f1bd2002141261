/*
 * Shows a finished karaoke recording and lets the user tune, replay and upload it. FFMpeg mixes
 * the karaoke base with the user's recording into a "_result" file, and a MediaPlayer plays that
 * file onto a TextureView. Moving the latency or base-volume bar stops playback and deletes the
 * mix, so the next play builds it again with the new values. Playback starts through
 * startStopClick, either from the button or once the texture is available. A 250 ms handler loop
 * keeps the seek bar in step with the player. Fields are shared with the listeners through the
 * static mMokaRecFinishActivity, and onDestroy stops and releases the player before clearing its
 * references.
 */
package com.zenrotro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.MokaCompetitionChooserDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.ndk.FFMpeg;
import com.zenrotro.network.SongUploadService;
import com.zenrotro.network.UploadCallback;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the UploadCallback for SongUploadService, so the upload results come back to the
 * onSongUploadFinished, onIntroUploadFinished and onUploadFinished methods below.
 */
public class MokaRecFinishActivity extends AppCompatActivity implements UploadCallback {

    protected static final String TAG = "US " + MokaRecFinishActivity.class.getName();

    /**
     * Set to this in onCreate, and most listeners read the performance and URLs through it rather
     * than through the enclosing instance.
     */
    public static MokaRecFinishActivity mMokaRecFinishActivity;

    public String mAlbumID;
    public String mSongname;
    public String mArtist;
    public String mURL;
    public String mFixCut;
    public String mBaseName;
    public String mKaraokeBaseURL;
    public String mBaseType;
    public String mCompetitionID;

    // Current song
    public MyRecording mPerformance;

    /**
     * STOPPED at start and after stopPerformance, STARTED in playPerformance, and PAUSED only in
     * the pause branch of startStopClick.
     */
    enum PlayState {STARTED, STOPPED, PAUSED};

    private SeekBar mMediaSeekBar;
    private final Handler handler = new Handler();
    private boolean isSeekbarMoving = false;

    /**
     * Latency in milliseconds; the sync bar shows it in 20 ms steps, so a latency of 300 sets
     * progress 15.
     */
    private int mCurrentLatency = 0; // Performance timestamp synchronizion
    /**
     * Kept only so the sync listener can log how far the latency moved since the last change.
     */
    private int mLastLatency = 0;

    // Synchronizing
    private SeekBar syncSeekBar;
    private SeekBar karaokeVolumeBar;

    // Audio Only parameters
    private boolean audioOnly;
    private TextureView mVideoPlayer;

    private PlayState mPlayMode;
    /**
     * Scales the base volume into volume-bar progress: a volume of 1.0 gives progress (int)16.5 =
     * 16.
     */
    private float VOLUME_MAX = 16.5f;

    private MediaPlayer mMediaPlayer = null;
    private ProgressDialog mProgressDialog;

    private Uri embedMP3File;
    private String karaokeBaseName;

    /**
     * True only after the prepared listener has run, and every seekTo call checks it first.
     */
    private boolean mediaPlayerPrepared = false;
    private boolean mCameraOn;
    private PowerManager.WakeLock wl = null;

    private ImageView mStartStopBtn;

    /**
     * Goes through Float.toString so the float is rounded as printed rather than as its binary
     * value, e.g. 0.4848485f with decimal 1 gives 0.5.
     */
    public static BigDecimal round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    /**
     * The file that is played: either the derived "_result" mix path, or mURL itself when no mix
     * is needed (see the end of onCreate).
     */
    private String mixedVoiceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the locale before setContentView, so the layout and getString calls below resolve
        // in that language.
        AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));

        mMokaRecFinishActivity = this;

        UStarApp.mCurrentActivity = this;

        // GA
        AppUtil.sendGAScreenEvent("Result");

        Intent intent = getIntent();

        //Get UI data
        mSongname = intent.getStringExtra("songname");
        mArtist = intent.getStringExtra("artistname");
        mURL = intent.getStringExtra("url");
        mFixCut = intent.getStringExtra("fix_cut");
        mBaseName = intent.getStringExtra("baseName");
        mKaraokeBaseURL = intent.getStringExtra("karaokeBaseUrl");
        mBaseType = intent.getStringExtra("baseType");
        mCompetitionID = intent.getStringExtra("cid");

        mCameraOn = intent.getBooleanExtra("camera_state", false);

        mAlbumID = intent.getStringExtra("albumID");

        // Everything below reads mPerformance (latency, songFile, hasHeadset, baseVolume), so this
        // extra must be present.
        mPerformance = (MyRecording) intent.getSerializableExtra("PerformanceEntry");

        // Inflate the Layout component
        setContentView(R.layout.moka_rec_finish);

        // Synchronize Sound
        karaokeVolumeBar = (SeekBar) findViewById(R.id.VoiceSeekbar);

        TextView title = (TextView) findViewById(R.id.lets_sing_title);
        title.setText(mSongname);

        // Seeds both the sync bar position and the latency given to the mix with the stored value.
        mCurrentLatency = mMokaRecFinishActivity.mPerformance.latency;

        // Seek bar Playback result & the videoview
        mVideoPlayer = (TextureView) findViewById(R.id.videoView);
        mMediaSeekBar = (SeekBar) findViewById(R.id.playback_video_seekbar);

        mPlayMode = PlayState.STOPPED;
        ImageView mAlbumCoverBackround = (ImageView) findViewById(R.id.momem_album_cover);

        // Without the camera there is no video to show, so the album cover is loaded from a URL
        // built from base name and album ID and cached for 86400000 ms (one day).
        if (!mCameraOn) {
            String album_img = "http://files.example/bases/" + mBaseName + mAlbumID + "_9_16_150.jpg";
            UrlImageViewHelper.setUrlDrawable(mAlbumCoverBackround, album_img, null, 86400000l);
        } else {
            mAlbumCoverBackround.setVisibility(View.GONE);
        }

        // Start/pause button
        mStartStopBtn = (ImageView) findViewById(R.id.playback_start_stop_btn);

        //Restart Singing button click handler
        final ImageView restartSingBtn = (ImageView) findViewById(R.id.rec_finish_restart_sing);
        restartSingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtil.sendGAEvent("Retry button", "press", "Recorder screen");
                OpenRestartSingDialog();
            }
        });

        //X button
        ImageView closeBtn = (ImageView) findViewById(R.id.rec_finish_close_x);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtil.sendGAEvent("X button", "press", "Recorder screen");
                onBackPressed();
            }
        });

        //Mixer open button
        ImageView mixerOpenBtn = (ImageView) findViewById(R.id.rec_mixer_open);

        // Check if the user has a headset attached or not
        if (mPerformance.hasHeadset) {
            mixerOpenBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppUtil.sendGAEvent("Sync button", "press", "Recorder screen");
                    LinearLayout settings_layout = (LinearLayout) findViewById(R.id.rec_finish_settings_layout);
                    if (settings_layout.getVisibility() == View.INVISIBLE) {
                        settings_layout.setVisibility(View.VISIBLE);
                    } else {
                        settings_layout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            LinearLayout mixer_button_layout = (LinearLayout) findViewById(R.id.mixer_button_layout);
            mixer_button_layout.setVisibility(View.GONE);
        }

        //Upload Song button
        Button upload = (Button) findViewById(R.id.rec_finish_upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenMenuPopup();
            }
        });

        // Button "save my hit" --> just the confirmation
        Button save_private = (Button) findViewById(R.id.rec_finish_save_private);
        // Makes no upload and no change here: it only shows the saved toast and leaves through
        // onBackPressed.
        save_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MokaRecFinishActivity.this, getString(R.string.REC_FINISH_SONG_SAVED), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });

        // Start playback once the surface texture is available
        mVideoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Autostart: mPlayMode is still STOPPED here, so the toggle either starts a new
                // mix or plays an existing one.
                startStopClick();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Now we "play" the backing (MP3) and the encoded recording for playback (mediaplayer)
        // Get the karaoke base name:
        karaokeBaseName = mMokaRecFinishActivity.mKaraokeBaseURL.substring(mMokaRecFinishActivity.mKaraokeBaseURL.lastIndexOf("/") + 1, mMokaRecFinishActivity.mKaraokeBaseURL.lastIndexOf(".mp3"));

        // karaokeBaseName is the text between the last "/" and the last ".mp3" of the base URL, so
        // "a/bases/song1.mp3" gives "song1"; a URL without ".mp3" makes substring throw.
        embedMP3File = checkMP3inRawDir(karaokeBaseName);
        if(embedMP3File != null ){
            AppUtil.copyFileFromRawToSDCard(mMokaRecFinishActivity, karaokeBaseName, USSettings.APP_BASES_DIR + karaokeBaseName + ".mp3");
            AppUtil.encryptDecriptMedia(USSettings.APP_BASES_DIR + karaokeBaseName);
        }

        mMediaPlayer = new MediaPlayer();
        mediaPlayerPrepared = false;
        // Check if audio only or video
        if (mMokaRecFinishActivity.mPerformance.songFile.indexOf(".mp4") != -1) {
            audioOnly = false;
        } else {
            audioOnly = true;
        }

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "MediaPlayer prepared...");
                // Seek bar units are milliseconds, so its progress can be passed straight to
                // seekTo and set from getCurrentPosition.
                mMediaSeekBar.setMax(mp.getDuration());

                Log.d(TAG, "Audio / Video duration:" + mp.getDuration());

                mediaPlayerPrepared = true;

                // Update the Seek Bar!
                handler.postDelayed(posRunnable, 250);

                // Video playback!
                // We also attach the connection to the video!
                SurfaceTexture tex = mVideoPlayer.getSurfaceTexture();
                // The surface is attached only when the texture already exists; audio-only
                // playback needs none.
                if (tex != null) {
                    Surface s = new Surface(mVideoPlayer.getSurfaceTexture());
                    mp.setSurface(s);
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "MediaPlayer error: " + String.valueOf(what) + "," + String.valueOf(extra));
                // Returning false means the error is not handled here, so MediaPlayer then calls
                // the completion listener, which runs stopPerformance.
                return false;
            }
        });

        // Set the seekbar listener
        // The progress bar for Audio only listener
        mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onProgressChanged");
                // The loop is stopped while seeking; updatePosition below reads the new position
                // and restarts it.
                handler.removeCallbacks(posRunnable);

                // Check if we are not off the mediaseekbar
                int seekPos = seekBar.getProgress();
                int duration = mMediaPlayer.getDuration();
                // Only positions from 0 to the duration are used, and only once the player is
                // prepared; other values are only logged.
                if (seekPos <= duration && seekPos >= 0) {
                    if (mediaPlayerPrepared) {
                        mMediaPlayer.seekTo(seekPos);
                    }
                } else {
                    Log.e(TAG, "Invalid seek position " + seekPos + " " + duration);
                }

                // Fetch the current position:
                updatePosition();

                isSeekbarMoving = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch");
                handler.removeCallbacks(posRunnable);

                isSeekbarMoving = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        //Synchronize time delay
        syncSeekBar = (SeekBar) findViewById(R.id.TimeSeekbar);
        syncSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the bar down to whole 100 ms steps: progress 17 gives 17*20/100 = 3 in
                // integer math, so the latency is 300 and the bar is reset to 15.
                mCurrentLatency = ((seekBar.getProgress() * 20 / 100)) * 100;
                seekBar.setProgress(mCurrentLatency / 20);

                // Log the input changes in the synchronisation bar
                Log.i("", "latency difference" + (mCurrentLatency - mLastLatency) + " currentLatency:" + mCurrentLatency);
                mLastLatency = mCurrentLatency;
                // Auto stop the sound:
                // Save the new latency time in the file location
                mMokaRecFinishActivity.mPerformance.latency = mCurrentLatency;
                if (AppUtil.isMediaEncrypted(mMokaRecFinishActivity.mKaraokeBaseURL)) {
                    AppUtil.encryptDecriptMedia(mMokaRecFinishActivity.mKaraokeBaseURL);
                }
                // Stopping and then deleting the mix makes the next startStopClick find no file
                // and run FFMpeg again with the new latency.
                stopPerformance();
                deleteMixedVoiceFile();

               // Both modes rewind to the start when the player is prepared.
               if (audioOnly) {
                   if (mediaPlayerPrepared) {
                       mMediaPlayer.seekTo(0);
                    }
                } else {
                    if (mediaPlayerPrepared) {
                        mMediaPlayer.seekTo(0);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
        // Puts the bar at the stored latency, e.g. 300 ms gives progress 15, matching the scale
        // used on release.
        syncSeekBar.setProgress((int) (mCurrentLatency / 20.0));

        //Volume bar for backing track
        karaokeVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Set new karaoke base settings
                BigDecimal result = round((float)seekBar.getProgress()/VOLUME_MAX, 1);

                // Set level of karaoke vs. recording volume
                mMokaRecFinishActivity.mPerformance.baseVolume = result.floatValue();

                // Rebuilt the performance with new data and delete the original one
                stopPerformance();
                // As with latency, the old mix is discarded so the next play mixes again with the
                // new base volume.
                deleteMixedVoiceFile();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
        // Converts the stored volume back to progress, e.g. 0.5 * 16.5 = 8.25, which becomes 8.
        karaokeVolumeBar.setProgress((int)(mMokaRecFinishActivity.mPerformance.baseVolume * VOLUME_MAX));

        // Add the listener on the button
        mStartStopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startStopClick();
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The mode becomes STOPPED, so the next click goes through the file check and
                // replays the existing mix from the start.
                stopPerformance();
            }
        });

        //This should be only true when the user is coming back from Start Recording page.
        if (!mMokaRecFinishActivity.mURL.contains("_result.") && mMokaRecFinishActivity.mPerformance.hasHeadset) {

            if (!audioOnly) {
                // Derives the mix path from the recording path, e.g. "rec/take.mp4" gives
                // "rec/take_result.mp4"; audio recordings get "_result.m4a".
                mixedVoiceUrl = mMokaRecFinishActivity.mURL.substring(0, mMokaRecFinishActivity.mURL.lastIndexOf(".")) + "_result.mp4";
            } else {
                mixedVoiceUrl = mMokaRecFinishActivity.mURL.substring(0, mMokaRecFinishActivity.mURL.lastIndexOf(".")) + "_result.m4a";
            }
        } else {
            // The URL is already a result file, or there is no headset, so it is played directly
            // and deleteMixedVoiceFile never removes it.
            mixedVoiceUrl = mMokaRecFinishActivity.mURL;
        }

        // The user's song count, for the upload limit of OpenMenuPopup
        new UserService().getUserStat(new JsonDataCallback() {
            @Override
            public void processJSONResponse(JSONArray json, String result) {}

            @Override
            public void processJSONResponse(JSONObject json, String result) {
                try {
                    // The upload count arrives as a string; FillUserDataCallback parses it into
                    // mUserSongs, which stays -1 until then and makes the upload menu ask the user
                    // to wait.
                    UStarApp.gMokaUser.songs = AppUtil.getAJSONValue(json.getJSONObject("data"), "uploads");
                    FillUserDataCallback(UStarApp.gMokaUser);
                } catch (Exception ex) {
                    AppUtil.universalException(ex, TAG);
                }
            }

            @Override
            public void processNormalResponse(String result) {}
        }, UStarApp.gMokaUser.userid);

        // Keep Android from going to sleep if the user waits at the finish screen (overwrites standard timeout)
        mMokaRecFinishActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Saves the current latency as the "videoLatency" setting first, then deletes the mix. A
     * missing or unwritable file is only logged.
     */
    private void deleteMixedVoiceFile() {
        // First save the latency output
        UStarApp.gSettings.saveSetting("videoLatency", mCurrentLatency);

        // A recording that is played as it is (mixedVoiceUrl is mURL) is never deleted.
        if (mixedVoiceUrl != null && !mixedVoiceUrl.equals(mURL)) {
            File mixedVoiceFile = new File(mixedVoiceUrl);
            if (mixedVoiceFile != null && mixedVoiceFile.exists() && mixedVoiceFile.isFile() && mixedVoiceFile.canWrite()) {
                mixedVoiceFile.delete();
            } else {
                Log.e(TAG, "Can't delete file: " + mixedVoiceUrl);
            }
        }
    }

    /**
     * Toggles playback. From STOPPED or PAUSED it plays the mix, or builds it first if the file is
     * missing. From STARTED it pauses.
     */
    private void startStopClick() {

        // The audio file is now playing or currently stopped!
        handler.removeCallbacks(posRunnable);
        // The latency written to the performance is the one the mix uses: the stored latency until
        // the sync bar commits another.
        mPerformance.latency = mCurrentLatency;
        // The base is passed through encryptDecriptMedia whenever it reports encrypted, before
        // FFMpeg can read it.
        if (AppUtil.isMediaEncrypted(mMokaRecFinishActivity.mKaraokeBaseURL)) {
            AppUtil.encryptDecriptMedia(mMokaRecFinishActivity.mKaraokeBaseURL);
        }

        if (mPlayMode == PlayState.PAUSED || mPlayMode == PlayState.STOPPED) {

            mStartStopBtn.setImageResource(R.drawable.btn_pause_sing);

            // If we already encoded the file we just forward to the encoding
            File perfVoiceFile = new File(mixedVoiceUrl);
            // The existence of the mix file is the only test for whether FFMpeg must run; deleting
            // it is how the bars force a new mix.
            if (!perfVoiceFile.exists()) {
                // Not encoded yet so we just convert the audio file and play at end
                wakeLock();

                // recordingLength must be "minutes:seconds": "3:25" gives 3*60+25 = 205 seconds,
                // and any other form throws here.
                String[] sDuration = mMokaRecFinishActivity.mPerformance.recordingLength.split(":");
                int duration = Integer.parseInt(sDuration[0]) * 60 + Integer.parseInt(sDuration[1]);
                // Latency is passed as hours:minutes:seconds, so 300 ms becomes "0:0:0.3".
                String sLatency = "0:0:" + mCurrentLatency / 1000.0f;

                // The PlayCallBack hands control back to playPerformance, so playback of the new
                // mix starts when FFMpeg calls play().
                FFMpeg ffmpeg = new FFMpeg(mMokaRecFinishActivity,
                        mMokaRecFinishActivity.mKaraokeBaseURL,
                        mMokaRecFinishActivity.mURL, duration,
                        mixedVoiceUrl,
                        sLatency,
                        "" + mMokaRecFinishActivity.mPerformance.baseVolume,
                        new PlayCallBack() {
                            @Override
                            public void play() {
                                playPerformance();
                            }
                        }, audioOnly);

                ffmpeg.execute("");

                // Stores the performance metadata, including the latency just set and the
                // audio-only flag, next to the recording.
                AppUtil.createRSPerformanceFile(mPerformance.songNameFullPath, mPerformance.songName,
                        mPerformance.songArtist, mPerformance.karaokeBase, mPerformance.recordingLength, mPerformance.hasHeadset,
                        mPerformance.isSolo, audioOnly, false, mPerformance.latency, mAlbumID, mPerformance.baseID, mPerformance.duetID);
                AppUtil.sendGAEvent("Conversion", "successful", "Recorder screen");

            } else {
                playPerformance();
            }
        } else {
            // Reached only in STARTED; pausing keeps the position, and playPerformance later
            // resumes it with start instead of preparing again.
            mPlayMode = PlayState.PAUSED;
            if (mediaPlayerPrepared) {
                mMediaPlayer.pause();
            }
            mStartStopBtn.setImageResource(R.drawable.btn_play_sing);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Encrypt the karaoke base again
        if (!AppUtil.isMediaEncrypted(mMokaRecFinishActivity.mKaraokeBaseURL)) {
            AppUtil.encryptDecriptMedia(mMokaRecFinishActivity.mKaraokeBaseURL);
        }

        // The player is stopped if it was playing, and released, before the references are cleared.
        stopMediaPlayer();
        handler.removeCallbacks(posRunnable);

        // Cleared after release; stopPerformance checks mMediaPlayer for null before touching it.
        mVideoPlayer = null;
        mMediaPlayer = null;
        wakeUnlock();

    }

    // Here we need to update the position of the seekbar
    private void updatePosition() {
        // Removing first keeps a single pending post, so repeated calls cannot stack several
        // loops; mMediaPlayer must not be null here.
        handler.removeCallbacks(posRunnable);
        mMediaSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
        handler.postDelayed(posRunnable, 250);
    }

    /**
     * While the user drags the seek bar the loop is not reposted, and it stays stopped until
     * onStopTrackingTouch calls updatePosition.
     */
    private final Runnable posRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSeekbarMoving) {
                updatePosition();
            }
        }
    };

    // Play the encoded media file of the song plus the voice recording
    private void playPerformance() {
        Log.d(TAG, "MediaPlayer play performance...");
        AppUtil.sendGAEvent("Play button", "press", "Recorder screen");

        // PAUSED resumes in place. Any other state reloads mixedVoiceUrl with reset, setDataSource
        // and a synchronous prepare before start.
        if (mPlayMode == PlayState.PAUSED) {
            mMediaPlayer.start();
            mPlayMode = PlayState.STARTED;
        } else {

            mPlayMode = PlayState.STARTED;
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mixedVoiceUrl);
                mMediaPlayer.prepare();

            } catch (Exception ex) {
                AppUtil.universalException(ex, TAG);
            }

            mMediaPlayer.start();
            mStartStopBtn.setImageResource(R.drawable.btn_pause_sing);
        }
    }

    // Stop the performance
    private void stopPerformance() {
        Log.d(TAG, "Stopperformance...");
        AppUtil.sendGAEvent("Stop button", "press", "Recorder screen");

        // The mode is set before stopping so the next click always goes through the file check.
        mPlayMode = PlayState.STOPPED;
        if(!audioOnly) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
             }
        } else{
            // Reset the mediaplayer on stop
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // In audio-only mode a playing player is also reset, returning it to the idle
                // state; playPerformance then loads the file again.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
        }
        mMediaSeekBar.setProgress(0);
        handler.removeCallbacks(posRunnable);
        if(mStartStopBtn != null) mStartStopBtn.setImageResource(R.drawable.btn_play_sing);
    }

    public Uri checkMP3inRawDir(String baseName) {
        // No MP3 files are looked up in the raw directory
        return null;
    }

    // Callback function to share the conversion progress of the mobile app. called by native code
    public void conversionProgress(int currentBytes) {
        // This function is a callback from the FFMPEG process and returns the conversion progress (int = number of bytes that
        // have been converted in the encoding procress
        Log.i(TAG, "current bytes from JNI" + currentBytes);
    }

    // Hold a partial wake lock while the recording is converted
    private void wakeLock() {
        // Any held lock is released first, so at most one lock from this method is held at a time;
        // the screen itself is kept on by FLAG_KEEP_SCREEN_ON.
        if (wl != null) wakeUnlock();
        PowerManager pm = (PowerManager) mMokaRecFinishActivity.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wl.acquire();
    }

    private void wakeUnlock() {
        if (wl != null) {
            wl.release();
            wl = null;
        }
    }

    private void scaleVideo(MediaPlayer mPlayer) {
        ViewGroup.LayoutParams videoParams = mVideoPlayer.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        int videoHeight = mPlayer.getVideoHeight();
        int videoWidth = mPlayer.getVideoWidth();

        // Compares screen and video aspect ratios to size the view so it fills the screen. For a
        // 1080x2340 screen and 720x1280 video, hRatio is 1.828/1.5 = 1.219, so x = -118 and the
        // width becomes 1080 + 236 = 1316.
        double hRatio = height * 1.0 / videoHeight / (width * 1.0 / videoWidth);
        int x = (int) (hRatio <= 1 ? 0 : Math.round(-(hRatio - 1) / 2 * width));
        int y = (int) (hRatio >= 1 ? 0 : Math.round((-1 / hRatio + 1) / 2 * height));

        videoParams.width = width - x * 2;
        videoParams.height = height - y * 2;

        Log.e(TAG, "x:" + x + " y:" + y);

        mVideoPlayer.setScaleX(1.0f + 0.00001f); // We always perform one change!
        mVideoPlayer.requestLayout();
        mVideoPlayer.invalidate();
    }

    @Override
    public void onBackPressed() {
        // Back always opens ToplistActivity and finishes this screen, rather than returning to
        // whatever came before.
        Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
        startActivity(intent);
        finish();
    }

    private void OpenRestartSingDialog() {

        // On yes, the camera activity is started with the same song, base, duet and competition
        // extras and fix_cut "0", and this screen is finished.
        new UniversalTwoButtonDialog(this, null, getString(R.string.record_again_question), new DialogCallback() {
            @Override
            public void okPress() {
                Intent intent;
                intent = new Intent(MokaRecFinishActivity.this, MokaCameraActivityULF.class);

                intent.putExtra("artist", mArtist);
                intent.putExtra("songname", mSongname);
                intent.putExtra("baseName", mBaseName);
                intent.putExtra("fix_cut", "0");
                intent.putExtra("baseType", mBaseType);
                intent.putExtra("camera_state", mCameraOn);
                intent.putExtra("albumID", mAlbumID);

                intent.putExtra("baseID", mPerformance.baseID);
                intent.putExtra("isSolo", mPerformance.isSolo);
                intent.putExtra("duetID", mPerformance.duetID);
                intent.putExtra("cid", mCompetitionID);

                Log.d(TAG, "Starting Camera activity...");
                startActivity(intent);
                mMokaRecFinishActivity.finish();
            }

            @Override
            public void noPress() {}
        });
    }




    ////////////////////////////////////////////////////////////////////////////////////////
    //
    // Callbacks of the Upload service
    //
    ////////////////////////////////////////////////////////////////////////////////////////


    public void onSongUploadFinished(MyRecording uploadedSong, String result)  {

        // The song upload is complete: tell the user it is being processed

        Log.d(TAG, "Song Upload complete");
        // After a successful upload the user confirms the processing notice and is taken to the
        // toplist, finishing this screen.
        AppUtil.sendGAEvent("Upload", "successful", "Recorder screen");
        new UniversalDialog(MokaRecFinishActivity.this, getString(R.string.SONG_UNDER_PROCESSING_TITLE), getString(R.string.SONG_UNDER_PROCESSING), getString(R.string.ud_ok_btn), new DialogCallback() {
            @Override
            public void okPress() {
                Intent intent;
                intent = new Intent(MokaRecFinishActivity.this, ToplistActivity.class);
                Bundle extras = new Bundle();
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }

            @Override
            public void noPress() {}
        }, true);
    }

    public void onIntroUploadFinished(String result) {

        Log.d(TAG, "Video Upload complete...");
    }

    public void onUploadFinished(String result) {

        Log.d(TAG, "Upload complete");
    }

    /**
     * Returns the dialog OpenMenuPopup creates before each upload; it is null before the first
     * upload is started.
     */
    public ProgressDialog getProgressDialog() {

        return mProgressDialog;

    }

    //
    //          ================= USERDATA FETCH ===============
    //


    public void FillUserDataCallback(USUser user) {

        // Runs on the UI thread, where OpenMenuPopup reads mUserSongs; a parse failure leaves the
        // old value, -1 at first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "Fill user about at rec finish screen...");
                try {
                    mUserSongs = Integer.parseInt(user.songs);

                } catch (Exception ex) {
                    AppUtil.universalException(ex, TAG);
                }
            }
        });

    }

    /**
     * -1 means the upload count has not been loaded yet; the upload menu refuses until it is set.
     */
    private int mUserSongs = -1;

    public void OpenMenuPopup() {


        // With a competition ID, a SongUploadService is built right away with this activity as
        // context and callback, and the song-count limit is not checked.
        if (mCompetitionID != null) {
            mProgressDialog = new ProgressDialog(this);
            SongUploadService songUpload = new SongUploadService(MokaRecFinishActivity.this, mMokaRecFinishActivity.mPerformance, MokaRecFinishActivity.this);
        } else {
            // Global dialog
            final CharSequence[] options = {"Upload song into a competition", "Just upload the song"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Please choose an option");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            MokaCompetitionChooserDialog chooserDialog = new MokaCompetitionChooserDialog(MokaRecFinishActivity.this);

                            break;
                        case 1:

                            // Not premium - and we already have at least 3 songs
                            if (mUserSongs == -1) {
                                // The limit allows a non-premium user to upload while they have
                                // fewer than 3 songs: with 2 the upload goes ahead, with 3 it is
                                // refused.
                                Toast.makeText(MokaRecFinishActivity.this, getString(R.string.UPLOAD_FETCH_DATA_WAIT), Toast.LENGTH_LONG).show();
                            } else if (!UStarApp.gMokaUser.mPremium && mUserSongs >= 3) {
                                Toast.makeText(MokaRecFinishActivity.this, getString(R.string.UPLOAD_SORRY_REACHED_MAX), Toast.LENGTH_LONG).show();
                            } else {
                                // Everything is fine and we can upload the song to the server
                                mProgressDialog = new ProgressDialog(MokaRecFinishActivity.this);
                                SongUploadService songUpload = new SongUploadService(MokaRecFinishActivity.this, mMokaRecFinishActivity.mPerformance, MokaRecFinishActivity.this);
                            }

                            break;
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Stops the player only while it is playing, then releases it; after this it cannot be used
     * again, which is why onDestroy clears the reference.
     */
    private void stopMediaPlayer() {

        Log.d(TAG, "Mediaplayer stop");
        if (mMediaPlayer.isPlaying()) {
            //Prevent track end listener getting activated
            mMediaPlayer.stop();
        }
        mMediaPlayer.release();

        // Remove the handler post
        handler.removeCallbacks(posRunnable);
    }
}
