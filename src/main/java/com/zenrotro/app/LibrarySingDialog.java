/*
 * Shows a full-screen translucent dialog for one song record, with album art, title, artist,
 * category and an mm:ss length. It lets the user preview the song's local MP3 with play, pause and
 * a seek bar, then sends them on to the camera activity to sing. The constructor builds and shows
 * the dialog, then checks storage, camera and audio permissions. Only when nothing must be
 * requested does it call initAudio, which creates the Handler and MediaPlayer that playDemo,
 * stopDemo and the seek bar use. While the song plays, mUpdateTimeTask and updateProgressBar post
 * each other every 200 ms to move the seek bar.
 */
package com.zenrotro.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCameraActivityULF;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.util.ArrayList;
import java.util.List;

public class LibrarySingDialog {

	protected static final String TAG = "US "
			+ LibrarySingDialog.class.getName();
	/**
	 * Static, so each new instance replaces the dialog that DismissWindow and ShowWindow act on
	 * for every instance.
	 */
	private static Dialog myDialog;

	private Activity mContext;
	private SingASongRecord mDataRecord;
	private ProgressBar mProgressbar;

	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekbar;
	private TextView mSongLength;
	private ImageView mStartButton;
	private ImageView mPauseButton;

	/**
	 * Created in initAudio and null until then, so updateProgressBar must not run before
	 * initAudio.
	 */
	private Handler handler;
	/**
	 * Reschedules itself only while the player is playing, so a pause ends the polling loop and
	 * playDemo must restart it. The max is reset from getDuration on each tick, which keeps the
	 * seek bar's range in milliseconds to match seekTo.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			if (mMediaPlayer.isPlaying()) {
				int duration = mMediaPlayer.getDuration();

				int currSongPosition = mMediaPlayer.getCurrentPosition();

				mSeekbar.setMax(duration);
				mSeekbar.setProgress(currSongPosition);

				updateProgressBar();
			}
		}
	};

	public LibrarySingDialog(Activity context, final SingASongRecord dataRecord,
			ProgressBar progressbar) {

		mContext = context;
		mProgressbar = progressbar;
		mDataRecord = dataRecord;

		myDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.library_sing_dialog);

		ImageView letssing_back_btn = (ImageView) myDialog
				.findViewById(R.id.letssing_back_btn);
		letssing_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDemo();
				DismissWindow();
			}
		});

		TextView letssing_header_text = (TextView) myDialog
				.findViewById(R.id.letssing_header_text);
		letssing_header_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDemo();
				DismissWindow();
			}
		});

		mSeekbar = (SeekBar) myDialog.findViewById(R.id.library_demo_seekbar);
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// fromUser is false when the update task sets progress, so those ticks never feed
				// back into seekTo; the null check covers drags made before initAudio has run.
				if (mMediaPlayer != null && fromUser) {
					mMediaPlayer.seekTo(progress);
				}
			}
		});

		mStartButton = (ImageView) myDialog.findViewById(R.id.library_play_btn);
		mPauseButton = (ImageView) myDialog
				.findViewById(R.id.library_pause_btn);
		mSongLength = (TextView) myDialog
				.findViewById(R.id.library_sing_song_length);

		Button mSingButton = (Button) myDialog
				.findViewById(R.id.library_start_singing_btn);
		mSingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses first so the preview does not keep playing behind the camera activity.
				stopDemo();
				GoToCameraActivity();
			}
		});

		ImageView albumImg = (ImageView) myDialog
				.findViewById(R.id.library_sing_album_image);
		// Loads the album image from its URL and caches it for one day; null is passed as the
		// placeholder drawable.
		UrlImageViewHelper.setUrlDrawable(albumImg, dataRecord.album_img, null,
				UrlImageViewHelper.CACHE_DURATION_ONE_DAY);

		TextView title = (TextView) myDialog
				.findViewById(R.id.library_sing_title);
		TextView artist = (TextView) myDialog
				.findViewById(R.id.library_sing_artist);
		TextView category = (TextView) myDialog
				.findViewById(R.id.library_demo_category_name);

		title.setText(dataRecord.title);
		artist.setText(dataRecord.artist);
		category.setText(dataRecord.category);

		// length is parsed as whole seconds, and a non-numeric value throws NumberFormatException
		// out of the constructor; for "245", seconds is 245 % 60 = 5 and minutes is (245 / 60) %
		// 60 = 4.
		long hours = Integer.parseInt(dataRecord.length);
		long seconds = (Integer.parseInt(dataRecord.length)) % 60;
		long minutes = ((Integer.parseInt(dataRecord.length)) / 60) % 60;
		long hour = ((Integer.parseInt(dataRecord.length)) / 3600) % 24;
		// Only minutes and seconds are shown, so 245 becomes "04:05" and a 3725-second song (1 h 2
		// min 5 s) becomes "02:05".
		String length_str = String.format("%02d:%02d", minutes, seconds);
		mSongLength.setText(length_str);

		// Runs on every dismissal, including the back key and DismissWindow; stop is called only
		// while playing, so a paused player is left as it is.
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}

				mProgressbar.setVisibility(View.INVISIBLE);
			}
		});
		// The dialog is shown before permissions are queried, so any permission prompt appears
		// over it.
		ShowWindow();

		// If any permission has to be requested, initAudio is not reached here and the player
		// stays null, so the play button does nothing until initAudio, which is public, is called.
		queryRequiredPermissions();

		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playDemo();
			}
		});

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopDemo();
			}
		});
	}

	/**
	 * Posting through runOnUiThread keeps the handler's postDelayed on the UI thread; together
	 * with mUpdateTimeTask this forms a 200 ms loop that lasts while playback continues.
	 */
	public void updateProgressBar() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handler.postDelayed(mUpdateTimeTask, 200);
			}
		});
	}

	/**
	 * Each permission that is not granted goes into permissionsList, and its readable label goes
	 * into permissionsNeeded only when addPermission returns false. For example, with storage
	 * granted, camera denied without a rationale and audio denied, the list is [CAMERA,
	 * RECORD_AUDIO] and the message reads "You need to grant access to Camera permission". The
	 * result comes back under RS_CAMERA_AUDIO_RECORD_PERMISSION.
	 */
	private void queryRequiredPermissions() {

		final List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();

		if (!addPermission(permissionsList,
				Manifest.permission.READ_EXTERNAL_STORAGE))
			permissionsNeeded.add("Read external storage");

		if (!addPermission(permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("Camera permission");

		// addPermission runs first, so RECORD_AUDIO is always checked even when earlier
		// permissions are missing; its result never adds a label.
		if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO)
				|| permissionsList.size() > 0) {
			if (permissionsList.size() > 0) {
				if (permissionsNeeded.size() > 0) {
					// Need Rationale
					String message = "You need to grant access to "
							+ permissionsNeeded.get(0);
					for (int i = 1; i < permissionsNeeded.size(); i++)
						message = message + ", " + permissionsNeeded.get(i);
					// The request is sent only on OK; Cancel closes the message and requests
					// nothing.
					showMessageOKCancel(message,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityCompat
											.requestPermissions(
													mContext,
													permissionsList
															.toArray(new String[permissionsList
																	.size()]),
													USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION);
								}
							});
					return;
				}
				ActivityCompat.requestPermissions(mContext,
						permissionsList.toArray(new String[permissionsList
								.size()]), USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION);
				return;
			}
		}
		initAudio();
	}

	private void showMessageOKCancel(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(mContext).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Adds the permission to the list whenever it is not granted, and returns false only when it
	 * is not granted and no rationale is to be shown; a granted permission, or one that needs a
	 * rationale, returns true.
	 */
	private boolean addPermission(List<String> permissionsList,
			String permission) {
		if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,
					permission))
				return false;
		}
		return true;
	}

	/**
	 * The MP3 path is APP_BASES_DIR + b_file_name + ".mp3". If isMediaEncrypted reports the file
	 * as encrypted, encryptDecriptMedia is applied before the player reads it. prepare is
	 * synchronous, and any failure is only printed, so mMediaPlayer stays assigned.
	 */
	public void initAudio() {
		// new Handler() binds to the calling thread's Looper, which here is the thread that
		// constructed the dialog.
		handler = new Handler();

		mMediaPlayer = new MediaPlayer();

		String mLocalSongMP3 = USSettings.APP_BASES_DIR
				+ mDataRecord.b_file_name + ".mp3";
		if (AppUtil.isMediaEncrypted(mLocalSongMP3)) {
			AppUtil.encryptDecriptMedia(mLocalSongMP3);
		}

		Log.d(TAG, mLocalSongMP3);

		try {
			mMediaPlayer.setDataSource(mLocalSongMP3);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playDemo() {
		// The player only exists once audio has been initialised
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.start();
		// Restarts the polling loop, which ended when playback last paused.
		updateProgressBar();
	}

	private void stopDemo() {
		if (mMediaPlayer != null) {
			// pause keeps the playback position, so the next playDemo resumes from the same point.
			mMediaPlayer.pause();
		}

	}

	/**
	 * Copies the record's fields into extras, with "fix_cut" fixed at "0", "camera_state" set to
	 * true and album_img sent under "albumID". It then dismisses the dialog and finishes the host
	 * activity, so going back from the camera does not return here.
	 */
	public void GoToCameraActivity() {

		Intent openCameraIntent = new Intent(mContext,
				MokaCameraActivityULF.class);
		openCameraIntent.putExtra("artist", mDataRecord.artist);
		openCameraIntent.putExtra("songname", mDataRecord.title);
		openCameraIntent.putExtra("fix_cut", "0");
		openCameraIntent.putExtra("baseName", mDataRecord.b_file_name);
		openCameraIntent.putExtra("baseID", mDataRecord.base_id);
		openCameraIntent.putExtra("baseType", mDataRecord.baseType);
		openCameraIntent.putExtra("albumID", mDataRecord.album_img);
		openCameraIntent.putExtra("camera_state", true);
		openCameraIntent.putExtra("isSolo", mDataRecord.isSolo);
		openCameraIntent.putExtra("duetID", mDataRecord.duet_id);

        // cid is added only when it is set, so the receiver sees no "cid" extra at all rather than
        // a null one.
        if(mDataRecord.cid != null){
            openCameraIntent.putExtra("cid", mDataRecord.cid);
        }

		Log.d(TAG, "start activity: " + openCameraIntent.toString());
		mContext.startActivity(openCameraIntent);
		DismissWindow();
		mContext.finish();
	}

	/**
	 * Dismissing also fires the dismiss listener, which stops playback and hides the caller's
	 * progress bar.
	 */
	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
