package com.zenrotro.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCameraActivityULF;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that appears on screen after the search or browse page before going to
 * the song page
 * 
 * */
@SuppressWarnings("deprecation")
public class MokaLetsSingDialog {

	protected static final String TAG = "US " + MokaLetsSingDialog.class.getName();

	private Context mContext;
	/**
	 * Static, so constructing another instance replaces the dialog that DismissWindow and
	 * ShowWindow act on.
	 */
	private static Dialog myDialog;
	private SingASongRecord mDataRecord;
	/**
	 * Camera is on by default. The switch below updates this value, and it is passed to the camera
	 * activity as camera_state.
	 */
	private boolean mCameraOnOff = true;
	/**
	 * class constructor
	 * 
	 * @param context
	 *            - every dialog requires a context
	 * @param data
	 *            - data record of the song we need the pop-up
	 * 
	 * */
	public MokaLetsSingDialog(Context context, SingASongRecord data) {
		// The views are filled first and the dialog is shown at the end of the constructor.
		mContext = context;
		mDataRecord = data;
		myDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_lets_sing_dialog);
		// Start recording video
		final SingASongRecord dataRecord = data;
		final Button lets_sing_start = (Button) myDialog.findViewById(R.id.lets_sing_start);
		lets_sing_start.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
	    			// These arguments are only logged; GoToCameraActivity reads the same values
	    			// back from mDataRecord.
	    			recordSingaSongVideo(dataRecord.title, dataRecord.artist, dataRecord.fix_cut, dataRecord.b_file_name, dataRecord.baseType, dataRecord.album_img, dataRecord.cid, dataRecord.cb_id);
			}
		});

		// Set titles and artist
		TextView lets_sing_song_title = (TextView) myDialog.findViewById(R.id.lets_sing_song_title);
		TextView lets_sing_song_artist = (TextView) myDialog.findViewById(R.id.lets_sing_song_artist);
		lets_sing_song_title.setText(data.title);
		lets_sing_song_artist.setText(data.artist);

		SwitchCompat lets_sing_camera_switch = (SwitchCompat) myDialog.findViewById(R.id.lets_sing_camera_switch);
		lets_sing_camera_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AppUtil.sendGAEvent("Camera", "select", "on");
							mCameraOnOff = true;
						} else {
							AppUtil.sendGAEvent("Camera", "select", "off");
							mCameraOnOff = false;
						}
					}
				});

		// Define left arrow button
		ImageView lest_sing_left_arrow = (ImageView) myDialog.findViewById(R.id.lest_sing_left_arrow);
		lest_sing_left_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DismissWindow();
			}
		});

		// Load the album image from its URL, cached for one day
		final ImageView lets_sing_album = (ImageView) myDialog.findViewById(R.id.lets_sing_album);
		UrlImageViewHelper.setUrlDrawable(lets_sing_album, data.album_img, null,UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
		ShowWindow();
	}

	/**
	 * Method that initializes the activity for recording
	 * 
	 * @param songname
	 *            - name of the song
	 * @param artist
	 *            - name of the artist
	 * @param fix_cut
	 *            - value set if we just need to cut the song or not
	 * @param karaokeBaseName
	 *            - name of the base karaoke file
	 * @param albumID
	 *            - url of image file
	 * */
	public void recordSingaSongVideo(String songname, String artist, String fix_cut,
			String karaokeBaseName, String baseType, String albumID, String cid, String baseID) {

		AppUtil.sendGAEvent("Start button", "press", "Song page screen");

		if (USSettings.noSDCARD)
		{
			Toast.makeText(mContext, mContext.getString(R.string.SDCARD_NOT_FOUND),Toast.LENGTH_LONG).show();
		}
		else
		{	
					Log.d(TAG, artist);
					Log.d(TAG, songname);
					Log.d(TAG, karaokeBaseName);
					Log.d(TAG, albumID);
	
					queryRequiredPermissions();
		}
	}

    /**
     * Collects CAMERA and RECORD_AUDIO when they are not granted. If both are already granted, it
     * goes straight to the camera screen. Otherwise they are requested on the activity that opened
     * the dialog with request code 777, and nothing here continues after the grant.
     */
    private void queryRequiredPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera permission");
        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Microphone record");

        if (permissionsList.size() > 0) {
            // permissionsNeeded holds only the permissions for which addPermission returned false.
            // When it is non-empty, an OK/Cancel prompt comes first, and Cancel returns without
            // requesting.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) mContext,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions((Activity) mContext,
                        permissionsList.toArray(new String[permissionsList.size()]),
                        USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION);
            }
        } else {
            GoToCameraActivity();
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale is due. Returns true when it is granted or when a rationale should
     * be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(mContext,
                permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permission))
                return false;
        }
        return true;
    }

	/**
	 * fix_cut is always sent as "0" whatever the record holds, and cid is added only when
	 * non-null. mContext must be an Activity, because it is finished after the camera screen
	 * starts, so Back does not return to it.
	 */
	public void GoToCameraActivity() {
        Intent intent = new Intent(mContext, MokaCameraActivityULF.class);
        intent.putExtra("artist", mDataRecord.artist);
        intent.putExtra("songname", mDataRecord.title);
        intent.putExtra("fix_cut", "0");
        intent.putExtra("baseName", mDataRecord.b_file_name);
        intent.putExtra("baseID", mDataRecord.cb_id);
        intent.putExtra("baseType", mDataRecord.baseType);
        intent.putExtra("albumID", mDataRecord.album_img);
        intent.putExtra("camera_state", mCameraOnOff);
        intent.putExtra("isSolo", mDataRecord.isSolo);
        intent.putExtra("duetID", mDataRecord.id);
        if (mDataRecord.cid != null) {
            intent.putExtra("cid", mDataRecord.cid);
        }
        Log.d(TAG, "start activity: " + intent.toString());

        mContext.startActivity(intent);
        DismissWindow();
        ((Activity) mContext).finish();
	}
	
	/**
	 * Function that dismiss the window
	 * */
	public void DismissWindow() {
		myDialog.dismiss();
	}

	/**
	 * Function that shows the window
	 * */
	public void ShowWindow() {
		myDialog.show();
	}
}
