/*
 * Runs one karaoke take. It plays a local backing track with MediaPlayer, shows timed lyrics in
 * five text rows, and records the singer with MediaRecorder, as an audio-only M4A or, when the
 * camera is open, as an MP4 video. A RecorderMode and RecorderState pair drives the record
 * controls. A tap or countdown leads to startRecord, which prepares the player, and the player's
 * prepared callback then starts the lyrics task, playback and the recorder. Stopping by button,
 * end of song or the recorder's time limit goes through stopRecord, which tears down recorder and
 * player before asking whether to keep the file. A kept take is described in a MyRecording and
 * handed to MokaRecFinishActivity; back, close and discard return to SingActivity, and a restart
 * relaunches this activity for the same song.
 */
package com.zenrotro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.MokaHeadphonedDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.camera.CameraManager;
import com.zenrotro.dialogs.CounterCallback;
import com.zenrotro.dialogs.CounterDialog;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.karaokelyrics.Line;
import com.zenrotro.karaokelyrics.Lyrics;
import com.zenrotro.services.AudioJackReceiver;
import com.zenrotro.timedtext.KaraokeLyricsTask;
import com.zenrotro.timedtext.RoundedBackgroundSpan;
import com.zenrotro.tv.R;
import com.zenrotro.ui.KaraokeVideoView;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.MemoryStatus;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the seek bar listener itself, so that a drag pauses the position tick and a release
 * seeks the backing track.
 */
public class MokaCameraActivityULF extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Points to the most recently created instance; onCreate sets it and nothing in this class
     * clears it.
     */
    public static MokaCameraActivityULF mMokaCameraActivity = null;
    protected final String TAG = "US " + MokaCameraActivityULF.class.getName();
    public CamcorderProfile mMediaRecorderProfile;
    public KaraokeVideoView mVideoTextureView;
    public Lyrics lyric;
    private final Handler handler = new Handler();
    private RecorderState mRecState;
    private RecorderMode mRecMode;
    private String mSongName;
    private String mSongArtist;
    private String mFixCut;
    private String mKaraokeBaseName;
    private String mLocalSongULF;
    private String mLocalSongMP3;
    private String mLocalSongMP4;
    private String mLocalRecordSong;
    private String mAlbumID;
    private String mBaseID;
    private String mBaseType;
    private String mCompetitionID;
    private String mDuetID;
    private String mRecordDate;
    private String mRecordingLength;
    private MediaPlayer mKaraokePlayer;
    private MediaRecorder mMediaRecorder;
    private TextureView mCameraTextureView;
    private MokaCameraTextureListener mCameraSurfaceTextureListener;
    private TextView mTimeDisplay;
    private TextView mLengthDisplay;
    private SeekBar mSeekBar;
    private ImageView mClose_recorder_btn;
    private ImageView mRecButton;
    private Button mPostToKaratop;
    private TextView mTapStartText;
    private LinearLayout mRecButtonLayout;
    private LinearLayout mText_layout;
    private KaraokeLyricsTask karaokeTexerTask = null;
    public boolean stopKaraokeTexer = false;
    private TextView txtDisplay1;
    private TextView txtDisplay2;
    private TextView txtDisplay3;
    private TextView txtDisplay4;
    private TextView txtDisplay5;
    private SpannableStringBuilder stringBuilder1;
    private SpannableStringBuilder stringBuilder2;
    private SpannableStringBuilder stringBuilder3;
    private SpannableStringBuilder stringBuilder4;
    private SpannableStringBuilder stringBuilder5;
    private RoundedBackgroundSpan mRoundedSpan1;
    private RoundedBackgroundSpan mRoundedSpan2;
    private RoundedBackgroundSpan mRoundedSpan3;
    private RoundedBackgroundSpan mRoundedSpan4;
    private RoundedBackgroundSpan mRoundedSpan5;
    /**
     * Partial wake lock held from startRecord until stopRecord, onDestroy or the next acquire;
     * wakeLock and wakeUnlock keep at most one lock held.
     */
    private PowerManager.WakeLock wl = null;
    private boolean mCameraOn;
    private String mRecordSongName;
    private CameraManager mCameraManager;
    private int mRecordingEndPosition;
    /**
     * Player position in ms, captured when stopRecord runs and compared with the minimum take
     * length.
     */
    private int mKaraokeSongEndPosition;
    /**
     * True while the user drags the seek bar; posRunnable then does nothing and does not
     * reschedule itself, so the tick stays stopped until onStopTrackingTouch restarts it.
     */
    private boolean isSeekbarMoving = false;
    private MokaHeadphonedDialog mUseHeadphonesDialog;
    private AudioJackReceiver audioJackReceiver;
    /**
     * Headset state sampled once in startRecord and stored with the take, so plugging or
     * unplugging later does not change what is saved.
     */
    private boolean recordingWithHeadset;
    private boolean mIsSolo;
/**
 * True only from a successful MediaRecorder.start until stopRecordCam releases that recorder.
 */
private boolean recorderStarted;

/**
 * Reads the song's identity and file paths from the launching intent, builds the views and starts
 * in PRACTICE/IDLE. The lyric rows, their builders and the parsed lyrics are created only when at
 * least 100 MiB is free.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mMokaCameraActivity = this;
	UStarApp.mCurrentActivity = this;
	AppUtil.sendGAScreenEvent("Recorder");
	AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
	AppUtil.addUncaughtExceptionHandler(this);
	
	
	// Sticky immersive mode keeps the status and navigation bars hidden during the take; a swipe
	// shows them briefly and they hide again.
	this.getWindow().getDecorView()
	.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	// Keeps the display lit while this window is visible, so the lyrics stay readable without the
	// user touching the screen.
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	

	Intent intent = getIntent();
	mSongName = intent.getStringExtra("songname");
	mSongArtist = intent.getStringExtra("artist");
	mKaraokeBaseName = intent.getStringExtra("baseName");
	mAlbumID = intent.getStringExtra("albumID");
	mBaseID = intent.getStringExtra("baseID");
	mFixCut = intent.getStringExtra("fix_cut");
	mBaseType= intent.getStringExtra("baseType");
	mCameraOn = intent.getBooleanExtra("camera_state", false);
	mCompetitionID = intent.getStringExtra("cid");
	mIsSolo = intent.getBooleanExtra("isSolo", true);
	mDuetID = intent.getStringExtra("duetID");
	// Every local file derives from the base name: for base name "abc", the bases dir holds
	// abc.mp3, abc.mp4 and abc.ulf, while the record path is only a prefix that prepareRecordCam
	// completes with a timestamp and an extension.
	mLocalSongMP4 = USSettings.APP_BASES_DIR + mKaraokeBaseName + ".mp4";
	mLocalSongULF = USSettings.APP_BASES_DIR + mKaraokeBaseName + ".ulf";
	mLocalRecordSong = USSettings.APP_RECORDS_DIR + mKaraokeBaseName;
	mLocalSongMP3 = USSettings.APP_BASES_DIR + mKaraokeBaseName + ".mp3";

	setContentView(R.layout.activity_moka_camera);
	
	// The listener receives the camera preview surface; its surfaceTexture, width and height are
	// what openCamera later passes to CameraManager.
	mCameraSurfaceTextureListener = new MokaCameraTextureListener(this);
	mCameraTextureView = (TextureView) findViewById(R.id.moka_texture_camera_view);
	mCameraTextureView.setSurfaceTextureListener(mCameraSurfaceTextureListener);
	mCameraTextureView.setOpaque(false);
	
	mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
	mLengthDisplay = (TextView) findViewById(R.id.lengthDisplay);
	mText_layout= (LinearLayout) findViewById(R.id.text_layout);
	
	TextView mRecorder_song_title=(TextView) findViewById(R.id.recorder_song_title); 
	TextView mRecorder_song_artist=(TextView) findViewById(R.id.recorder_song_artist); 
	mRecorder_song_title.setText(mSongName);
	mRecorder_song_artist.setText(mSongArtist);
	mVideoTextureView = (KaraokeVideoView) findViewById(R.id.moka_texture_video_view);
	mCameraManager = new CameraManager();
	mRecButtonLayout = (LinearLayout) findViewById(R.id.moka_playrec_layout);
	mRecButton = (ImageView) findViewById(R.id.moka_playrec_img);
	// The play/record controls stay hidden until updateButtons shows them on entering
	// RECORD_START.
	mRecButtonLayout.setVisibility(View.INVISIBLE);
	mPostToKaratop = (Button) findViewById(R.id.post_to_karatop);
	mTapStartText=(TextView) findViewById(R.id.record_tap_start);
	// The tap-start prompt is the entry to recording: it hides itself and runs the headset check
	// and countdown in onStartRecording. It is shown again when a duet is started without
	// headphones.
	mTapStartText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mTapStartText.setVisibility(View.GONE);
			onStartRecording(null);
		}
	});
	mClose_recorder_btn=(ImageView) findViewById(R.id.close_recorder_btn); 
	// Closing uses the same teardown as the system back key.
	mClose_recorder_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});
	mSeekBar = (SeekBar) findViewById(R.id.moka_seekBar);
	mSeekBar.setOnSeekBarChangeListener(this);
	// Only startPreviewPlay enables seeking; updateButtons disables it again on RECORD_START.
	mSeekBar.setEnabled(false);
	
	ImageView mokaLogo = (ImageView) findViewById(R.id.moka_risingstarsLogo);
	// Without the camera, the album art fills the logo view instead; 86400000 ms is the 24-hour
	// cache time given to UrlImageViewHelper.
	if (!mCameraOn) {
		String album_img = "http://files.demo.example/bases/" + mKaraokeBaseName
				+ mAlbumID + "_9_16_150.jpg";
		UrlImageViewHelper.setUrlDrawable(mokaLogo, album_img, null,
				86400000L);
	}
	
	// Must run after mRecButton and the other controls are found, because switchRecorderState
	// redraws them through updateButtons.
	switchRecorderState(RecorderMode.PRACTICE, RecorderState.IDLE);
	
	// Created here, but registered for headset plug broadcasts in onResume and unregistered in
	// onDestroy; the headset checks read AudioJackReceiver.isHeadsetPluggedIn.
	audioJackReceiver = new AudioJackReceiver();
	
	// Converts bytes to MiB. For example, 104857600 bytes is exactly 100.0 and passes. Below 100
	// the lyric views, span builders and lyric stay null, so the modal dialog leads back to the
	// songs.
	double samrtPhoneFreeSpace = MemoryStatus
			.getAvailableExternalMemorySize() / (1024.0 * 1024.0);
	if ((samrtPhoneFreeSpace) < 100) {
		new UniversalDialog(this, getString(R.string.STORAGE_SPACE_PROBLEM),
				getString(R.string.INSUFFICIENT_STORAGE_AVAILABLE), "Ok",
				new DialogCallback() {
					@Override
					public void okPress() {
						startSingActivity();
					}

					@Override
					public void noPress() {
					}
				}, true);
	} else {	
		txtDisplay1 = (TextView) this.findViewById(R.id.moka_txtDisplay1);
		txtDisplay2 = (TextView) this.findViewById(R.id.moka_txtDisplay2);
		txtDisplay3 = (TextView) this.findViewById(R.id.moka_txtDisplay3);
		txtDisplay4 = (TextView) this.findViewById(R.id.moka_txtDisplay4);
		txtDisplay5 = (TextView) this.findViewById(R.id.moka_txtDisplay5);
		
		stringBuilder1 = new SpannableStringBuilder();
		stringBuilder2 = new SpannableStringBuilder();
		stringBuilder3 = new SpannableStringBuilder();
		stringBuilder4 = new SpannableStringBuilder();
		stringBuilder5 = new SpannableStringBuilder();
		
		mRoundedSpan1 = new RoundedBackgroundSpan();
		mRoundedSpan2 = new RoundedBackgroundSpan();
		mRoundedSpan3 = new RoundedBackgroundSpan();
		mRoundedSpan4 = new RoundedBackgroundSpan();
		mRoundedSpan5 = new RoundedBackgroundSpan();	
		
		// Parses the .ulf timing file for this base, from the path built above, into lyric.
		lyric = new Lyrics();
		lyric.parseULF(mLocalSongULF);
		// Only the display width in pixels is used; the display name is just logged.
		Display display = getWindowManager().getDefaultDisplay();
		String displayName = display.getName();
		Log.i(TAG, "displayName  = " + displayName);
		Point Size = new Point();
		display.getSize(Size);
		int width = Size.x;
		// smaller lyrics text on narrow screens
		if (width < 768) {
			txtDisplay1.setTextSize(14);
			txtDisplay2.setTextSize(14);
			txtDisplay3.setTextSize(14);
			txtDisplay4.setTextSize(14);
		}
	}
}


	/**
	 * Position tick: each run moves the seek bar and the time labels to the player's position.
	 * updatePosition both updates and schedules the next run 150 ms later, so the loop goes on
	 * until removeCallbacks is called or the user grabs the seek bar.
	 */
	private final Runnable posRunnable = new Runnable()
	{
	    @Override
	    public void run()
	    {
	    	if (!isSeekbarMoving)
	    	{
		        updatePosition();
		        if(mKaraokePlayer!=null)
		        {
		        	setTimeDisplay(mKaraokePlayer.getCurrentPosition(),mKaraokePlayer.getDuration());
		        	if(mMediaRecorder!=null)
		        		mMediaRecorder.getMaxAmplitude();
		        }
	    	}
	    }
	};
	
	/**
	 * Refreshes the labels from the player and does nothing once the player has been released and
	 * set to null.
	 */
	private void updateTimeDisplay()
	{
		if(mKaraokePlayer != null)
			setTimeDisplay(mKaraokePlayer.getCurrentPosition(),mKaraokePlayer.getDuration());
	}
	
	/**
	 * Formats two millisecond values as mm:ss into the elapsed and length labels. A value of zero
	 * or less leaves its label unchanged, which is why callers pass 1 to show a zero time:
	 * setTimeDisplay(1, 1) sets both labels to "00:00".
	 */
	private void setTimeDisplay(long start, long end)
	{
		if (mTimeDisplay != null && mLengthDisplay != null) 
		{
			try
			{
		    	// The mm:ss pattern wraps every hour. For example, 3725000 ms shows as "02:05".
		    	// The times are durations, so they are formatted in UTC, not the device's zone.
		    	DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
		    	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		    	
		    	Date startDate = null;
		    	Date lengthDate = null;
		    	
		    	if (start > 0)
		    	{
		    		startDate = new Date(start);
		    	}
		    	
		    	if (end > 0)
		    	{
		    		lengthDate = new Date(end);
		    	}
		
		    	if (startDate != null)
		    	{
			    	String start_time = formatter.format(startDate);
			    	mTimeDisplay.setText(start_time);
		    	}
		    	if (lengthDate != null)
		    	{
			    	String end_time = formatter.format(lengthDate);
			    	mLengthDisplay.setText(end_time);	
		    	}
			}
			catch (StackOverflowError e)
			{
				// On a StackOverflowError while formatting, both labels fall back to "--:--".
				Log.e("calendar", "calendar error");
				mTimeDisplay.setText("--:--");
		    	mLengthDisplay.setText("--:--");
			}
		}
	}
	
	/**
	 * Requires a non-null mKaraokePlayer; stopKaraoke, chooseSingASong and onDestroy remove the
	 * tick before they release the player. Removing first keeps only one run queued when this is
	 * called from outside the runnable.
	 */
	private void updatePosition()
	{
		handler.removeCallbacks(posRunnable);
		mSeekBar.setProgress(mKaraokePlayer.getCurrentPosition());
		handler.postDelayed(posRunnable, 150);	
	}
		
    /**
     * Sets mode and state together and redraws the controls; it starts or stops nothing itself, so
     * callers pair it with the matching player or recorder call.
     */
    public void switchRecorderState(RecorderMode mode, RecorderState state)
    {
    	Log.i(TAG, "switchRecoderState");
       	mRecMode = mode;
       	mRecState = state;
		updateButtons();
    }
    /**
     * Only the button image, its enabled flag, the record layout, the post button and the seek bar
     * change here. In PRACTICE, IDLE and PRACTICE_STOP show the play-sing image and enable the
     * button, and PRACTICE_START disables it; in RECORD, RECORD_START shows the record controls
     * and CONVERTING disables the button. Other pairs leave the views as they are.
     */
    private void updateButtons()
    {
    	
    	if (mRecMode == null || mRecState == null) return;
    	
    	switch (mRecMode)
    	{
    		case PRACTICE:
    			if (mRecState.equals(RecorderState.IDLE))
    			{
    				mRecButton.setImageResource(R.drawable.btn_play_sing);
    				mRecButton.setEnabled(true);
    			}
    			if (mRecState.equals(RecorderState.PRACTICE_START))
    			{
    				mRecButton.setEnabled(false);
    			}
    			if (mRecState.equals(RecorderState.PRACTICE_STOP))
    			{
    				mRecButton.setImageResource(R.drawable.btn_play_sing);
    				mRecButton.setEnabled(true);
    			}
    			break;
    		case RECORD:
    			if (mRecState.equals(RecorderState.CONVERTING)) {
    				mRecButton.setEnabled(false);
    			}
    			
    			if (mRecState.equals(RecorderState.RECORD_START)) {
    				mRecButtonLayout.setVisibility(View.VISIBLE);
    				mPostToKaratop.setVisibility(View.VISIBLE);
    				mRecButton.setImageResource(R.drawable.path94r);
    				mSeekBar.setEnabled(false);
    			}
    			break;
    		default:
    			break;
    	}
    }
	
	/**
	 * Progress changes during a drag are ignored; the seek happens once, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	
    /**
     * Stops the position tick so it does not move the thumb under the user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    	isSeekbarMoving = true;
    	handler.removeCallbacks(posRunnable);
    }
    /**
     * Seeks the player to the released position and restarts the tick. onPrepared sets the bar's
     * max to the duration, so positions from 0 to the duration are accepted: on a 200000 ms track,
     * 150000 seeks to 2:30, and anything outside that range is only logged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    	isSeekbarMoving = false;
    	Log.i(TAG,"onProgressChanged progress:"+String.valueOf(seekBar.getProgress()));
    	if(mKaraokePlayer!=null)
    	{
	    	handler.removeCallbacks(posRunnable);
	    	int duration = mKaraokePlayer.getDuration();
	        int seekPos  = seekBar.getProgress();
	        if (seekPos <= duration && seekPos >= 0)
	        	mKaraokePlayer.seekTo(seekPos);
	        else
	        	Log.e(TAG, "invalid seek position " + String.valueOf(seekPos));
	        updateTimeDisplay();
	    	updatePosition();
    	}
    }
	
	/**
	 * Forwards onStart to the app-wide UStarApp.gFacebookController.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		UStarApp.gFacebookController.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Toggles the camera. Turning it off shows the album logo at 30% opacity, hides the preview
	 * and releases the camera. Turning it on succeeds only if openCamera does; otherwise mCameraOn
	 * stays false and the views are unchanged. The recorder reads CameraManager.isOpened when it
	 * is prepared, so this choice decides audio or video for the next take.
	 */
	public void onCameraSwitchButtonClick(View viewButton) {
	if(mCameraOn)
	{
		mCameraOn=false;
		findViewById(R.id.moka_risingstarsLogo).setVisibility(View.VISIBLE);
		findViewById(R.id.moka_risingstarsLogo).setAlpha(0.3f);
		findViewById(R.id.moka_texture_camera_view).setVisibility(View.INVISIBLE);
		mCameraManager.release();
		mCameraManager.unlock();
	}
	else
	{
    	boolean isCameraOpen = openCamera();	
    	if(isCameraOpen)
    	{
	    	mCameraOn=true;
	    	findViewById(R.id.moka_risingstarsLogo).setVisibility(View.INVISIBLE);
	    	findViewById(R.id.moka_texture_camera_view).setVisibility(View.VISIBLE);
    	}
    }

    }

	
	/**
	 * Toggles practice preview: PRACTICE/IDLE plays the track without recording, and
	 * PRACTICE/PRACTICE_START stops it. In RECORD mode only IDLE acts, switching back to PRACTICE
	 * before playing. The state is switched before the player call, so updateButtons has already
	 * disabled the button while the track starts.
	 */
	public void onPracticePlayButtonClick(View viewButton) {
		
		Log.i(TAG,"onPracticePlayButtonClick " + (mRecMode == RecorderMode.PRACTICE ? "PRACTICE" : "RECORD"));
		
		switch (mRecMode)
		{
			case PRACTICE:
				Log.i(TAG,"PRACTICE");
				
				if (mRecState.equals(RecorderState.IDLE))
				{
					Log.i(TAG,"onPracticePlayButtonClick IDLE->START");
					switchRecorderState(RecorderMode.PRACTICE,RecorderState.PRACTICE_START);
					startPreviewPlay();
				}
				else if (mRecState.equals(RecorderState.PRACTICE_START))
				{
					Log.i(TAG,"onPracticePlayButtonClick START->STOP->IDLE");
					switchRecorderState(RecorderMode.PRACTICE,RecorderState.IDLE);
					stopPreviewPlay();
				}
				break;
				
			case RECORD:
			{
	    		if (mRecState.equals(RecorderState.IDLE))
	    		{
	    			Log.i(TAG,"onPracticePlayButtonClick RECORD IDLE->PRACTICE_START");
	    			switchRecorderState(RecorderMode.PRACTICE,RecorderState.PRACTICE_START);
	    			startPreviewPlay();
	    		} 
	    		else
	    		{

	    			Log.i(TAG,"RECORD");
	    		}
	    	}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Serves as both start and stop: in RECORD_START it forwards to onPlayRecButtonClick, which
	 * stops the take. Otherwise recording starts after a countdown, and without a headset the
	 * headphones dialog comes first.
	 */
	public void onStartRecording(View viewButton) {
		
		if(mRecState.equals(RecorderState.RECORD_START))
		{
			AppUtil.sendGAEvent("Stop button", "press","Recorder screen");
			onPlayRecButtonClick(null);
		}
		else
		{
			AppUtil.sendGAEvent("Record button", "press","Recorder screen");
			if (!AudioJackReceiver.isHeadsetPluggedIn) {
				
				mUseHeadphonesDialog=new MokaHeadphonedDialog(this, new DialogCallback() {
					
					@Override
					public void okPress() {
						
						// After the dialog, a solo take goes ahead regardless, but a duet goes
						// ahead only if a headset is now plugged in; otherwise the tap-start
						// prompt returns for another try.
						if(mIsSolo || (!mIsSolo && AudioJackReceiver.isHeadsetPluggedIn))
						
						{
							CounterDialog counterDialog = new CounterDialog(MokaCameraActivityULF.this,MokaCameraActivityULF.this, new CounterCallback()
							{
								@Override
								public void counterfinished() {
									// runOnUiThread makes the view and player changes in
									// onPlayRecButtonClick happen on the UI thread, running at
									// once if already on it.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											onPlayRecButtonClick(null);
											
										}
									});
								}
							});
						    counterDialog.ShowWindow();
						    	
						}
						else {
								mTapStartText.setVisibility(View.VISIBLE);
							}
						
					}
					
					@Override
					public void noPress() {
					}
				});
				AppUtil.sendGAEvent("Recording", "start","Without Headset");
				mUseHeadphonesDialog.ShowWindow();
			}
			else {
				AppUtil.sendGAEvent("Recording", "start","With Headset");
	            CounterDialog counterDialog = new CounterDialog(this, this, new CounterCallback()
	               {
						@Override
						public void counterfinished()
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									onPlayRecButtonClick(null);
								}
							});
						}
	               });
	               counterDialog.ShowWindow();
			}
		}
		
	}
	
	
	/**
	 * Moves the record state machine: from IDLE in either mode it enters RECORD/RECORD_START and
	 * starts a take, and from RECORD_START it enters CONVERTING and stops it. Any other state,
	 * such as a running practice preview, is ignored.
	 */
	public void onPlayRecButtonClick(View viewButton) {
    	
		Log.i(TAG,"onPlayRecButtonClick:"+mRecMode);

		switch (mRecMode)
		{
		case PRACTICE:
			if (mRecState.equals(RecorderState.IDLE)) {
				Log.i(TAG,"onPlayRecButtonClick IDLE->RECORD_START");
				switchRecorderState(RecorderMode.RECORD,RecorderState.RECORD_START);
				startRecord();
			}
			break;
		case RECORD:
			
			if (mRecState.equals(RecorderState.IDLE)) {
				Log.i(TAG,"onPlayRecButtonClick RECORD IDLE->RECORD_START");
				switchRecorderState(RecorderMode.RECORD,RecorderState.RECORD_START);
				startRecord();
			} 
			else if (mRecState.equals(RecorderState.RECORD_START)) {
				Log.i(TAG,"onPlayRecButtonClick RECORD_START->CONVERTING");
				switchRecorderState(RecorderMode.RECORD,RecorderState.CONVERTING);
				stopRecord();
			}
            break;
		default:
			break;
		}
		

	}
	
	
	public void onSingASongButtonClick(View viewButton) {
		chooseSingASong(viewButton);
	}
	
	/**
	 * The position tick and the lyrics task, which read the player, stop first. stop and reset run
	 * only while the player is playing. release always runs before leaving for SingActivity.
	 */
	public void chooseSingASong(View viewButton) {
		handler.removeCallbacks(posRunnable);
		stopKaraokeTexer = true;
		if (karaokeTexerTask!=null)karaokeTexerTask.cancel(true);
		if(mKaraokePlayer != null)
		{
			if(mKaraokePlayer.isPlaying())
			{
				mKaraokePlayer.stop();
				mKaraokePlayer.reset();
			}
			mKaraokePlayer.release();
			mKaraokePlayer = null;
		}
		startSingActivity();

	}
	
	/**
	 * Recording starts in two steps: this prepares the backing track, and the player's onPrepared
	 * callback then starts the recorder because the state is already RECORD_START. A failed
	 * prepare returns the state to PRACTICE/IDLE. The lyrics layout is shown and the wake lock
	 * taken before the track is prepared.
	 */
	private void startRecord() {
		Log.i(TAG,"startRecord");
		mText_layout.setVisibility(View.VISIBLE);
		wakeLock();
		if (!AudioJackReceiver.isHeadsetPluggedIn) {
			Toast.makeText(this, getString(R.string.USE_EARPHONES_FOR_BETTER_QUALITY),Toast.LENGTH_LONG).show();
			recordingWithHeadset = false;
		}
		else
		{
			recordingWithHeadset = true;
		}
		
		prepareKaraoke(1.0f);
	}
	
	/**
	 * Releases any lock still held before taking a new one, so repeated takes never stack locks;
	 * the partial lock keeps the CPU running, tagged with this class's name.
	 */
	private void wakeLock() {
	        if(wl != null) wakeUnlock();           
	        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
	        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        wl.acquire();           
	}
	    
	/**
	 * Does nothing when no lock is held, so every stop path can call it without checking.
	 */
	private void wakeUnlock() {
	        if(wl != null) { 
	                wl.release();
	                wl = null;
	        }       
	}	
	
	
	/**
	 * The player position and the elapsed label are read before stopKaraoke, because stopKaraoke
	 * releases the player and resets the elapsed label to "00:00". After recorder and player stop,
	 * the take is judged by length: a short one is deleted and the user sent back, and a longer
	 * one brings the keep-or-discard question.
	 */
	private void stopRecord() {
		
		Log.i(TAG,"stopRecord");
		
		mKaraokeSongEndPosition = mKaraokePlayer.getCurrentPosition();
		
		mRecordingLength = (String) mTimeDisplay.getText();
		
		stopKaraokeTexer = true;
		karaokeTexerTask.cancel(true);
		
		stopRecordCam();
		stopKaraoke();
		wakeUnlock();
		
		// The minimum is the fix_cut seconds plus 5 s, in ms, so fix_cut must be decimal text for
		// parseInt. With fix_cut "10" the minimum is 15000 ms; a take stopped at 12000 ms is
		// deleted, and the dialog reports 15 seconds.
		int minimumSongLength = Integer.parseInt(mFixCut)*1000 + 5000;
		if(mKaraokeSongEndPosition < minimumSongLength)
		{
			new File(mRecordSongName).delete();
			{
				new UniversalDialog(this, getString(R.string.short_recording), getString(R.string.short_recording_details,minimumSongLength/1000), "OK", new DialogCallback() 
				{
				
					@Override
					public void okPress() 
					{
						startSingActivity();
					}
				
					@Override
					public void noPress() 
					{
						
					}
				
				}, true);
			}
		}
		else 
		{
			// Yes finalizes the take and moves on to the finish screen; no deletes the file and
			// returns to SingActivity.
			new UniversalTwoButtonDialog(this, null, getString(R.string.karaoke_song_save_recording_question), new DialogCallback()
			{
				@Override
				public void okPress() 
				{
					AppUtil.sendGAEvent("Convert popup button", "press", "yes");
					
					finalizeRecording();
				}
			
				@Override
				public void noPress() 
				{	
					AppUtil.sendGAEvent("Convert popup button", "press", "no");
					
					new File(mRecordSongName).delete();
					
					startSingActivity();
				}
			});
		}
		
	}

	/**
	 * Builds the take's MyRecording and leaves for the finish screen. audioOnly is read again from
	 * CameraManager.isOpened; for video the camera is released first, and logo.png is copied from
	 * the app assets into the default dir when it is not already there. The file name passed on is
	 * the part after the last "/": "/d/recs/abc_rec.mp4" gives "abc_rec.mp4".
	 */
	private void finalizeRecording()
	{		
		boolean audioOnly = true;
		if(mCameraManager!=null)
		{
			audioOnly = !(mCameraManager.isOpened);
		}
		MyRecording myperformance = new MyRecording();
		myperformance.songName = mSongName;
		myperformance.songNameFullPath = mRecordSongName;
		// Fixed values stored with every take: base volume 0.8 and latency 600, and the latency is
		// also written to the performance file.
		myperformance.baseVolume = 0.8f;
		myperformance.latency = 600;
		myperformance.songArtist = mSongArtist;
		
		myperformance.hasHeadset = recordingWithHeadset;
		myperformance.karaokeBase = mKaraokeBaseName;
		myperformance.recordingLength = mRecordingLength;
		myperformance.isSolo = mIsSolo;
		
		if (!audioOnly) {
			mCameraManager.release();
			mCameraManager.unlock();
			if (!new File((USSettings.APP_DEFAULT_DIR + "/logo.png"))
					.exists()) {
				AppUtil.copyFileFromAsset(this, "images/logo.png",
						USSettings.APP_DEFAULT_DIR
								+ "/logo.png");
			}

			startFinishRecordingActivity(
					mSongName,
					mSongArtist,
					mRecordSongName.substring(
							mRecordSongName.lastIndexOf("/") + 1,
							mRecordSongName.length()), myperformance,
							audioOnly);

		} else {
			startFinishRecordingActivity(
					mSongName,
					mSongArtist,
					mRecordSongName.substring(
							mRecordSongName.lastIndexOf("/") + 1,
							mRecordSongName.length()), myperformance,
							audioOnly);
		}

	}

	
	/**
	 * Stops the lyrics task, the recorder and the player, then returns to SingActivity and
	 * finishes this activity.
	 */
	@Override
	public void onBackPressed() {

			stopKaraokeTexer = true;
			if (karaokeTexerTask!=null)karaokeTexerTask.cancel(true);
			stopRecordCam();
			stopKaraoke();
			Intent intent = new Intent(getApplicationContext(), SingActivity.class);
			startActivity(intent);
			finish();
	}
	
	/**
	 * Builds a fresh MediaRecorder for each take. Video takes configure the camera and a
	 * CamcorderProfile through initCamera and write .mp4; audio takes record AAC in MPEG-4 at 128
	 * kbit/s and 44.1 kHz to .m4a. A prepare failure shows a toast and stops the backing track.
	 */
	private void prepareRecordCam() {
		Log.i(TAG,"prepareRecordCam");

		// create a new Recorder
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				Log.e(TAG,"MediaRecorder Error");
				
			}});
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				
				Log.i(TAG,"MediaRecorder Info "+String.valueOf(what)+" "+String.valueOf(extra));
				
			}
		});
			

		// LL is the month number, so names take the form prefix_yyyy_MM_dd_HH_mm_ss_rec plus the
		// extension, which makes them unique only down to the second.
		DateFormat df = new SimpleDateFormat("yyyy_LL_dd_HH_mm_ss",Locale.US);
		Date today = Calendar.getInstance().getTime();
		mRecordDate = df.format(today);

		boolean audioOnly = true;
		if (mCameraManager != null) {
			audioOnly = !(mCameraManager.isOpened);
		}
		
		if (!audioOnly) {
			initCamera();
			mRecordSongName = mLocalRecordSong + "_" + mRecordDate
					+ "_rec.mp4";

		} else {
			// The audio source comes from the SELECT_MICROPHONE setting, default 0. MediaRecorder
			// needs the source set before the output format, and the format set before the encoder
			// settings.
			mMediaRecorder
					.setAudioSource(UStarApp.gSettings.getSetting(
							"SELECT_MICROPHONE",
							0));
			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setAudioEncodingBitRate(128000);
			mMediaRecorder.setAudioSamplingRate(44100);

			mRecordSongName = mLocalRecordSong + "_" + mRecordDate
					+ "_rec.m4a";
		}
		
		final int inputSource = UStarApp.gSettings.getSetting(
				"SELECT_MICROPHONE",
				0);
		Log.i(TAG, "Using microphone (5) = camcorder :" + inputSource);
		
		// Caps a take at 500000 ms, which is 8 min 20 s; at that point the recorder reports
		// MAX_DURATION_REACHED and this listener runs stopRecord.
		mMediaRecorder.setMaxDuration(500000);
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					Log.i(TAG,"Maximum Duration Reached");
					stopRecord();
				}
			}
		});
		
		mMediaRecorder.setMaxFileSize(0);

		// set the output file
		mMediaRecorder.setOutputFile(mRecordSongName);

		// now lets prepare
		try
		{
			// prepare needs the output file set above and opens that file for writing.
			mMediaRecorder.prepare();
		}
		catch (Exception e1)
		{
			AppUtil.universalException(e1,TAG);
			Toast.makeText(this, "Recorder prepare error: " + e1.getMessage(), Toast.LENGTH_LONG).show();
			stopKaraoke();
		}
	}

	/**
	 * Hands the camera to the recorder. Camera.unlock must come before setCamera so that
	 * MediaRecorder can use the camera, and the audio and video sources must be set before
	 * setProfile, which then sets output format, encoders and bitrates. The orientation hint tags
	 * the file with the camera's rotation.
	 */
	private void initCamera() {
		mCameraManager.getCamera().unlock();
		mMediaRecorder.setCamera(mCameraManager.getCamera()); // Front Camera or Back Camera                                                      
		mMediaRecorder.setAudioSource(UStarApp.gSettings.getSetting("SELECT_MICROPHONE", 0));
		mMediaRecorder
				.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOrientationHint(mCameraManager
				.getCameraOrientationAngle());

		Log.i(TAG, "USSettings.CAMERA_X_RES=" + USSettings.CAMERA_X_RES
				+ " USSettings.CAMERA_Y_RES=" + USSettings.CAMERA_Y_RES);
		
		//set the camera profile
		mMediaRecorderProfile = null;
		try
		{
			Log.i(TAG, "Current Camera Quality:" + UStarApp.gSettings.getSetting("CAMERA_QUALITY", 4));
			
			final int currentCamera = mCameraManager.getFrontCameraId();
			// CamcorderProfile.get throws RuntimeException when the chosen quality is not
			// supported; the fallback is QUALITY_LOW, announced with a toast. Both lookups use the
			// front camera id.
			mMediaRecorderProfile = CamcorderProfile.get(currentCamera, UStarApp.gSettings.getSetting("CAMERA_QUALITY", 4));
		}
		catch (RuntimeException e)
		{
			Toast.makeText(this, getString(R.string.camera_profile_change), Toast.LENGTH_LONG).show();
			
			mMediaRecorderProfile = CamcorderProfile.get(mCameraManager.getFrontCameraId(), android.media.CamcorderProfile.QUALITY_LOW);
			AppUtil.universalException(e, TAG);
		}

		mMediaRecorder.setProfile(mMediaRecorderProfile);

		// Called after setProfile, this overrides the profile's frame size with the app's
		// configured resolution.
		mMediaRecorder.setVideoSize(USSettings.CAMERA_Y_RES,
				USSettings.CAMERA_X_RES); // switch y/x because of image
											// orientation
	}

	
	/**
	 * Only a successful start sets recorderStarted; on IllegalStateException the backing track is
	 * stopped and the flag stays false.
	 */
	private void startRecordCam() {
		Log.i(TAG,"startRecordCam");
		try
		{
			mMediaRecorder.start();
			recorderStarted = true;
		}
		catch (IllegalStateException e)
		{
			AppUtil.universalException(e,TAG);
			Toast.makeText(this, getString(R.string.UNABLE_TO_START_VIDEO_RECORDING),Toast.LENGTH_LONG).show();
			stopKaraoke();
		}
	}
	
	/**
	 * Stops the recorder, relocks the camera so CameraManager can use it again, then releases the
	 * recorder. A RuntimeException from stop, which MediaRecorder throws when it received no valid
	 * data, returns at once, before the lock and the release below.
	 */
	private void stopRecordCam() {
		
		Log.i(TAG,"stopRecordCam");
		// Nothing is stopped unless start() succeeded since the last release.
		if(recorderStarted)
		{
			try
			{
				mMediaRecorder.stop();
			}
			catch (IllegalStateException e)
			{
				AppUtil.universalException(e,TAG);
				Toast.makeText(this, getString(R.string.UNABLE_TO_STOP_VIDEO_RECORDING), Toast.LENGTH_LONG).show();
			}
			catch (RuntimeException stopException)
			{
				AppUtil.universalException(stopException,TAG);
				return;
			}
			
			if (mCameraManager != null && mCameraManager.isOpened) {
				mCameraManager.getCamera().lock();
			}
			
		}
		// The next take prepares a new recorder, so this one gives back the microphone now.
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
			recorderStarted = false;
		}
	}
	
	
	/**
	 * Prepares and starts the track for practice and opens seeking; nothing is recorded, because
	 * the state is not RECORD_START. If prepare fails, the seek bar stays disabled.
	 */
	private void startPreviewPlay() {
		if (!prepareKaraoke(1.0f)) return;
		startKaraoke();
        mSeekBar.setEnabled(true);
	}
	
	/**
	 * Cancels the lyrics task, blanks the rows and stops the player, then shows zero in both
	 * labels: stopKaraoke has set the length to the duration, and setTimeDisplay(1, 1) overwrites
	 * it with "00:00".
	 */
	private void stopPreviewPlay() {
		
		stopKaraokeTexer = true;
		karaokeTexerTask.cancel(true);
		clearScreen();
		stopKaraoke();
		setTimeDisplay(1,1);//reset to zero
        mSeekBar.setEnabled(false);
	}
	
	
	
	/**
	 * Returns false, with the player released and the recorder back to IDLE, if the base cannot
	 * be prepared.
	 */
	private boolean prepareKaraoke(float mVolume) {

		// An earlier player is released, so each prepare starts from a new MediaPlayer with fresh
		// listeners.
		try {
			if (mKaraokePlayer != null) {
				mKaraokePlayer.release();
				mKaraokePlayer = null;
			}
			mKaraokePlayer = new MediaPlayer();
			
			mKaraokePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			{
			   
				public void onCompletion(MediaPlayer mp) 
			   	{
					// At the end of the song a running take is stopped as if the user had pressed
					// stop; otherwise the preview is stopped. Both paths return to PRACTICE/IDLE
					// first.
					if(mRecState == RecorderState.RECORD_START){
						Log.d(TAG, "recording has reached the end of song! quitting...");
						switchRecorderState(RecorderMode.PRACTICE, RecorderState.IDLE);
						stopRecord();
						setTimeDisplay(1, 1); //stop the timer on zeros
					}
					else
					{
						switchRecorderState(RecorderMode.PRACTICE, RecorderState.IDLE);
						stopPreviewPlay();
					}
					
			   	}
			});
			
			// Every prepare ends here, whether it came from practice preview or from recording.
			// Each time, this callback starts a new lyrics task and starts playback; only a
			// recording then prepares and starts the MediaRecorder.
			mKaraokePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			   public void onPrepared(MediaPlayer mp) {
			   	  Log.i(TAG, "mKaraokePlayer::onPrepared " + String.valueOf(mp.getDuration()) + " " + String.valueOf(mp.getCurrentPosition()));
			   	  
			   	  Log.d(TAG, "THREAD STARTING: " + System.currentTimeMillis());
			   	  
			   	  karaokeTexerTask = new KaraokeLyricsTask(mKaraokePlayer);
			   	  karaokeTexerTask.execute("");
			   	  
			   	  startKaraoke();
			   	
			      Log.d(TAG, "Karaoke Player prepared......................................");
			      mSeekBar.setMax(mp.getDuration());
			      
			      updateTimeDisplay();
		    	  updatePosition();
		    	  // Practice preview ends here; only a take in RECORD_START goes on to the
		    	  // recorder.
		    	  if (mRecState != RecorderState.RECORD_START) return;
		    	  boolean audioOnly = true;
				  if(mCameraManager!=null)
				  {
					audioOnly = !(mCameraManager.isOpened);
				  }
		    	  // Audio-only takes wait 1000 ms after playback starts before the recorder is
		    	  // prepared and started.
		    	  if(audioOnly)
		    	  {
		    		try{Thread.sleep(1000);} catch(Exception e){AppUtil.universalException(e,TAG);};
		    	  }
		    	  prepareRecordCam();
		    	  startRecordCam();
			   }
			});
			
			mKaraokePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			    public boolean onError(MediaPlayer mp, int what, int extra) {
			        return false;/*true - because we process error,false - when we do not process error*/
			    }
			 });
 
			mKaraokePlayer.setVolume(mVolume, mVolume);
			
			// When AppUtil reports the base MP3 as encrypted, encryptDecriptMedia runs on it
			// before it becomes the data source; stopKaraoke and onDestroy run it again when the
			// file is not reported encrypted.
			if(AppUtil.isMediaEncrypted(mLocalSongMP3))
			{
				AppUtil.encryptDecriptMedia(mLocalSongMP3);
			}
			mKaraokePlayer.setDataSource(mLocalSongMP3);
		} catch (Exception e) {
			AppUtil.universalException(e,TAG);
			Toast.makeText(this,"karaoke prepare error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		try {
			mKaraokePlayer.prepare();
			
		} catch (Exception e) {
			AppUtil.universalException(e,TAG);
			Toast.makeText(this, getString(R.string.KARAOKE_BASE_PREPARE_ERROR)+ e.getMessage(), Toast.LENGTH_LONG).show();
			mKaraokePlayer.release();
			mKaraokePlayer = null;
			switchRecorderState(RecorderMode.PRACTICE, RecorderState.IDLE);
			return false;
		}
		return true;
	}
	
	/**
	 * Requires a prepared player; onPrepared and startPreviewPlay both call it.
	 */
	private void startKaraoke() {

		mKaraokePlayer.start();

	}
	
	/**
	 * Removes the tick before releasing the player, because the tick reads the player. Before
	 * release, the length label gets the track duration and the elapsed label "00:00"; a 215000 ms
	 * track shows "03:35". The seek bar resets to 0 and is disabled. With the player already null,
	 * only the seek bar reset and the MP3 check run.
	 */
	private void stopKaraoke() {
		handler.removeCallbacks(posRunnable);
		mSeekBar.setProgress(0);
        mSeekBar.setEnabled(false);
        
        
		if (mKaraokePlayer != null) {
			mKaraokePlayer.stop();
			setTimeDisplay(1,mKaraokePlayer.getDuration());
			mKaraokePlayer.reset();
			mKaraokePlayer.release();

			
			mKaraokePlayer = null;
		}
		
		if (!AppUtil.isMediaEncrypted(mLocalSongMP3)) {
			AppUtil.encryptDecriptMedia(mLocalSongMP3);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Opens the camera only when mCameraOn, set from camera_state or by the switch button, is
	 * true.
	 */
	public void textureAvailable(MokaCameraTextureListener cameraSurfaceTextureListener) {

		mCameraTextureView.getHeight();
		mCameraTextureView.getWidth();

		if (Build.VERSION.SDK_INT < 21) {

			
		}
		
		if (mCameraOn)openCamera();
		

	}
	
	/**
	 * Returns true without reopening if the camera is already open.
	 */
	private boolean openCamera() {
		
		if(!mCameraManager.isOpened)
		{
			// The preview texture and its size come from the texture listener, which must already
			// hold them; the screen size in pixels is passed as well.
			boolean isCameraAvailable = mCameraManager.open(
					mCameraSurfaceTextureListener.surfaceTexture,
					mCameraSurfaceTextureListener.width,
					mCameraSurfaceTextureListener.height, this.getResources()
							.getDisplayMetrics().widthPixels,
					this.getResources().getDisplayMetrics().heightPixels);
			
			if (!isCameraAvailable) {
				Log.i(TAG, "NO FRONT CAMERA");
				Toast.makeText(this, getString(R.string.NO_FRONT_CAMERA),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Registers for HEADSET_PLUG broadcasts each time the activity resumes; onDestroy unregisters
	 * the receiver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(audioJackReceiver, filter);
        mbAlreadyCreated = true;
	}

	private boolean mbAlreadyCreated = false;
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Releases everything the activity may hold: lyrics task, tick, camera, player, recorder,
	 * headset receiver and wake lock. The player steps share one try, so an exception there skips
	 * the rest of that block but not the later teardown. A recorder that never started throws
	 * IllegalStateException from stop; it is ignored, and the recorder is still released.
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy() - called");
		
		super.onDestroy();
		
        stopKaraokeTexer = true;
        if (karaokeTexerTask!= null) karaokeTexerTask.cancel(true);
        
		handler.removeCallbacks(posRunnable);
		
		if (mCameraManager != null) {
			mCameraManager.release();
			mCameraManager.unlock();
		}

		if (mKaraokePlayer != null) {
			try {
				Log.d(TAG,"stopping player");
				mKaraokePlayer.stop();
				Log.d(TAG,"resetting player");
				mKaraokePlayer.reset();
				Log.d(TAG,"Release player");
				mKaraokePlayer.release();
				
				if (!AppUtil.isMediaEncrypted(mLocalSongMP3)) 
				{
					AppUtil.encryptDecriptMedia(mLocalSongMP3);
				}
				
			} catch (Exception e) {
				AppUtil.universalException(e,TAG);
			}
			
		}

		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (IllegalStateException e) {
			}
			mMediaRecorder.release();
		}
		
		mKaraokePlayer = null;
		mMediaRecorder = null;
		mCameraManager = null;

		if (audioJackReceiver != null) {
			unregisterReceiver(audioJackReceiver);
		}
		
		wakeUnlock();
	}
	
	/**
	 * Writes the performance description through AppUtil, then opens MokaRecFinishActivity with
	 * the song, the recording URL in the records dir, the base MP3 path and the MyRecording, and
	 * finishes this activity. The competition_id extra comes from the app-wide
	 * UStarApp.mCompetitionID, while cid is the value this activity was launched with, added only
	 * when non-null.
	 */
	private void startFinishRecordingActivity(String songname, String artist,
			String songFile,  MyRecording myperformance, boolean audioOnly)
	{
		AppUtil.createRSPerformanceFile(mRecordSongName, mSongName, mSongArtist, mKaraokeBaseName, mRecordingLength, recordingWithHeadset,mIsSolo, audioOnly, false,myperformance.latency, mAlbumID, mBaseID, mDuetID);
		
		Intent intent = new Intent(getApplicationContext(),MokaRecFinishActivity.class);
		intent.putExtra("songname", songname);
		intent.putExtra("artistname", artist);
		intent.putExtra("url", USSettings.APP_RECORDS_DIR+ songFile);
		intent.putExtra("competition_id", UStarApp.mCompetitionID);
		intent.putExtra("baseName", mKaraokeBaseName);
		intent.putExtra("fix_cut", mFixCut);
		intent.putExtra("karaokeBaseUrl", USSettings.APP_BASES_DIR + mKaraokeBaseName +".mp3");
		intent.putExtra("baseType", mBaseType);
		intent.putExtra("camera_state", mCameraOn);
		
		intent.putExtra("albumID", mAlbumID);
		
		if(mCompetitionID!=null) {
			intent.putExtra("cid", mCompetitionID);
		}
		
		myperformance.songFile = songFile;
		
		myperformance.duetID = mDuetID;
		myperformance.baseID=  mBaseID;
		
		intent.putExtra("PerformanceEntry", myperformance);
		
		startActivity(intent);
		finish();
	}

	/**
	 * Record-control states: onCreate, the click handlers and the player callbacks move between
	 * IDLE, PRACTICE_START, RECORD_START and CONVERTING, and updateButtons also handles
	 * PRACTICE_STOP.
	 */
	enum RecorderState 
	{
		DOWNLOAD,
		IDLE, PRACTICE_START, PRACTICE_STOP, RECORD_START, RECORD_STOP, CONVERTING
	}

	/**
	 * PRACTICE while idle or previewing; RECORD while a take runs and after the stop button, with
	 * the end of the song switching back to PRACTICE.
	 */
	enum RecorderMode 
	{
		PRACTICE, RECORD
	}
	/**
	 * Both permissions start as granted in the map, so only a denial reported in the results
	 * counts: results that deny only RECORD_AUDIO show the denied toast. Other request codes are
	 * ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	    switch (requestCode) 
	    {
	        case USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION: {
	        	
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.CAMERA,PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.RECORD_AUDIO,PackageManager.PERMISSION_GRANTED);
	            // Fill with results
	            for (int i = 0; i < permissions.length; i++)
	                perms.put(permissions[i], grantResults[i]);
	            // Check for CAMERA and RECORD_AUDIO
	            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
	                    && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) 
	            {
	                System.out.println("Permissions are GRANTED!!!!");
	            } else {
	                Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT).show();
	            }
	            return;
	        }
	    }
	}
	
	/**
	 * Opens the song list and finishes this activity; it follows a discarded or short take and the
	 * low-storage dialog.
	 */
	private void startSingActivity() {
		Intent intent = new Intent(getApplicationContext(),SingActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Empties the first four lyric rows and their builders.
	 */
	public void clearScreen()
	{
		txtDisplay1.setText("");
		txtDisplay2.setText("");
		txtDisplay3.setText("");
		txtDisplay4.setText("");
		stringBuilder1.clear();
		stringBuilder2.clear();
		stringBuilder3.clear();
		stringBuilder4.clear();
		
	}
	
	/**
	 * Shows up to five lyric lines, one per row in order; lines past the fifth are ignored. All
	 * five builders are cleared first, and row 5's view is blanked.
	 */
	public void changeScreen(ArrayList<Line> linee) 
	{
		Log.d(TAG, "changeScreen - KBP");

		stringBuilder1.clear();
		stringBuilder2.clear();
		stringBuilder3.clear();
		stringBuilder4.clear();
		stringBuilder5.clear();
		txtDisplay5.setText("");

		for ( int i=0 ; i<linee.size() ; i++){
 		   
 		   switch (i) {
			case 0:
				stringBuilder1.append(linee.get(i).mText + " ");
				txtDisplay1.setText(stringBuilder1);
				break;
			case 1:
				stringBuilder2.append(linee.get(i).mText + " ");
				txtDisplay2.setText(stringBuilder2);
				break;
			case 2:
				stringBuilder3.append(linee.get(i).mText + " ");
				txtDisplay3.setText(stringBuilder3);
				break;
			case 3:
				stringBuilder4.append(linee.get(i).mText + " ");
				txtDisplay4.setText(stringBuilder4);
				break;
			case 4:
				stringBuilder5.append(linee.get(i).mText + " ");
				txtDisplay5.setText(stringBuilder5);
				break;
			default:
				break;
			}

 	    }
	}

	/**
	 * Marks singing progress on one lyric row. In duets all five spans are recoloured on each
	 * call: singer 1 gets the duet colour, any other value the solo colour, while solo takes keep
	 * the current colour. The row's span then covers characters from 0 up to spanEndIndex:
	 * actualLine 2 with spanEndIndex 12 spans characters 0 to 11 of row 3. A row outside 0 to 4
	 * changes no span, but all rows are still set again.
	 */
	public void highlightText(int spanStartIndex, int spanEndIndex , double perc ,int actualLine , int singer){

		   if(!mIsSolo){
		       if(singer == 1){
		    	   mRoundedSpan1.changeColorToDuet();
		    	   mRoundedSpan2.changeColorToDuet();
		    	   mRoundedSpan3.changeColorToDuet();
		    	   mRoundedSpan4.changeColorToDuet();
		    	   mRoundedSpan5.changeColorToDuet();
		       }else
		       {
		    	   mRoundedSpan1.changeColorToSolo();
		    	   mRoundedSpan2.changeColorToSolo();
		    	   mRoundedSpan3.changeColorToSolo();
		    	   mRoundedSpan4.changeColorToSolo();
		    	   mRoundedSpan5.changeColorToSolo();
		       }
		   }
		   
		   switch (actualLine) {
			case 0:
				mRoundedSpan1.setRatio(perc);
				mRoundedSpan1.setFirstCharacterIndex(spanStartIndex);
				// Each row reuses one span object, so setSpan moves the existing span rather than
				// stacking a new one on every call.
				stringBuilder1.setSpan(mRoundedSpan1, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 1:
				mRoundedSpan2.setRatio(perc);
				mRoundedSpan2.setFirstCharacterIndex(spanStartIndex);
				stringBuilder2.setSpan(mRoundedSpan2, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 2:
				mRoundedSpan3.setRatio(perc);
				mRoundedSpan3.setFirstCharacterIndex(spanStartIndex);
				stringBuilder3.setSpan(mRoundedSpan3, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 3:
				mRoundedSpan4.setRatio(perc);
				mRoundedSpan4.setFirstCharacterIndex(spanStartIndex);
				stringBuilder4.setSpan(mRoundedSpan4, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 4:
				mRoundedSpan5.setRatio(perc);
				mRoundedSpan5.setFirstCharacterIndex(spanStartIndex);
				stringBuilder5.setSpan(mRoundedSpan5, 0, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			default:
				break;
			}
	    	
	    	
		// Setting every row's text again makes each view draw the updated span ratio and colours.
		txtDisplay1.setText(stringBuilder1);
		txtDisplay2.setText(stringBuilder2);
		txtDisplay3.setText(stringBuilder3);
		txtDisplay4.setText(stringBuilder4);
		txtDisplay5.setText(stringBuilder5);
	}
	
	/**
	 * Stops lyrics, recorder and track before asking, so playback is already stopped whichever
	 * button is chosen. Yes relaunches this activity for the same song with fix_cut "0", which
	 * lowers stopRecord's minimum to 5000 ms, and with camera_state true; no leaves the screen
	 * with playback stopped.
	 */
	public void RestartRecording(View v){
		stopKaraokeTexer = true;
        if (karaokeTexerTask != null)
        	karaokeTexerTask.cancel(true);
        stopRecordCam();
		stopKaraoke();
		
		new UniversalTwoButtonDialog(this, "Restart recording", "Are you sure?",
	 		      new DialogCallback() {
					
					@Override
					public void okPress() {
						Intent intent = new Intent(
								MokaCameraActivityULF.this,
								MokaCameraActivityULF.class);
						intent.putExtra("artist", mSongArtist);
						intent.putExtra("songname", mSongName);
						intent.putExtra("fix_cut", "0");
						intent.putExtra("baseName", mKaraokeBaseName);
						intent.putExtra("baseID", mBaseID);
						intent.putExtra("baseType", mBaseType);
						intent.putExtra("albumID",mAlbumID);
						intent.putExtra("camera_state", true);
						intent.putExtra("isSolo", mIsSolo);
						intent.putExtra("duetID", mDuetID);



						if(mCompetitionID!=null){
							intent.putExtra("cid", mCompetitionID);}
						

						Log.d(TAG,"start activity: " + intent.toString());
						startActivity(intent);
						finish();
						
					}
					
					@Override
					public void noPress() {
						
						
					}
				});
			
	}

}
