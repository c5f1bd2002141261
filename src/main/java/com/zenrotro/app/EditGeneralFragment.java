/*
 * Lets the user edit the profile's about text and email and change or remove the avatar.
 * onCreateView binds the fields, wires the buttons and requests the current profile, whose reply
 * fills the form on the UI thread. Save sends the about text and the email as separate requests
 * that share the callback field and the mRepliesAwaited counter; the counter is set before the
 * sends, and the form closes only after every reply is OK. Photo and gallery picks are started on
 * EditInformationActivity, so their results return to that activity rather than here, and
 * setAvatarImage lets a caller put a bitmap into the avatar view.
 */
package com.zenrotro.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.EditInformationActivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditGeneralFragment extends Fragment {
	
	protected final String TAG ="US "+ EditGeneralFragment.class.getName();
	
	private EditText edit_username;
	private EditText edit_email;
	private EditText edit_description;
	private ImageView mAvatarView;
	private View mView;
	/** Save replies still awaited; -1 once the server refused one. */
	private int mRepliesAwaited;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_edit_general, container, false);
        edit_username = (EditText)mView.findViewById(R.id.edit_username);
        edit_email = (EditText)mView.findViewById(R.id.edit_email);
        edit_description = (EditText)mView.findViewById(R.id.edit_description);
        
        Button cancel = (Button)mView.findViewById(R.id.edit_cancel);
        cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Leaves through the navigation helper without sending anything to the server.
				UStarApp.gNavigationHelper.goBack(EditInformationActivity.mEditInformationActivity);
			}
        	
        });
        
        Button save = (Button)mView.findViewById(R.id.edit_save);
        save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String aboutText = edit_description.getText().toString().trim();
				String username = edit_username.getText().toString().trim();
				String email = edit_email.getText().toString().trim();
				
				// Checks run in this order and stop at the first failure: about text over 100
				// characters after trimming (exactly 100 passes, 101 is refused), then an empty
				// email, then an empty username.
				if (aboutText.length() > 100){
					Toast.makeText(EditInformationActivity.mEditInformationActivity, "Your about text reached the maximum 100 character!", Toast.LENGTH_SHORT).show();
				} else if (email.length() == 0 ){
					Toast.makeText(EditInformationActivity.mEditInformationActivity, "Email address cannot be empty!", Toast.LENGTH_SHORT).show();
				} else if (username.length() == 0) {
					Toast.makeText(EditInformationActivity.mEditInformationActivity, "Username cannot be empty!",
							Toast.LENGTH_SHORT).show();
				} else {
					UserService service = new UserService();
					// The about text is always sent, even when empty. The callback updates the local
					// user and closes the form once every reply is OK, or tells of a refusal.
					mRepliesAwaited = 1;
					service.sendUserAboutToServer(callback, aboutText);
					// Validation above already refused an empty email, so by this point the
					// counter is raised to 2.
					if (email.trim().length()!=0){
						mRepliesAwaited++;
						service.sendUserEmailToServer(callback, email);
					}
				}
			}
        });
        
        mAvatarView = (ImageView)mView.findViewById(R.id.editinfo_avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/*
				 * Open popup
				 */
				OpenImageUploadSelectPopup();
			}
        	
        });
        
        final UserService uService = new UserService();
        // Fills the form from the server's copy of the profile, except the email field, which
        // comes from the locally stored user because the reply's email is not read.
        JsonDataCallback userInfoCallback = new JsonDataCallback() {
			@Override
			public void processNormalResponse(String result) {
				
			}
			@Override
			public void processJSONResponse(JSONArray json, String url) {
				
			}
			@Override
			public void processJSONResponse(JSONObject json, String url) {
				
				Log.d(TAG, url);
				try {
					json = json.getJSONObject("data");
					// getJSONObject throws when data is missing and getString throws when username
					// is missing; either way the catch only prints the trace and the form stays
					// unfilled.
					final String username = json.getString("username");
					final String aboutText = AppUtil.getAJSONValue(json, "about");
					final String avatar = AppUtil.getAJSONValue(json, "avatarURL");
					
					// The widgets are set inside runOnUiThread, so the form is filled on the main
					// thread whichever thread delivers the reply.
					EditInformationActivity.mEditInformationActivity.runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									SetAvatarView(avatar);
									edit_username.setText(username);
									edit_email.setText(UStarApp.gMokaUser.email);
									edit_description.setText(aboutText);
								}
							});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// profile_user_id selects whose information loads; the request starts as soon as the view
		// is created.
		uService.getUserInformation(userInfoCallback, EditInformationActivity.profile_user_id);
        
		Button removeAvatar = (Button)mView.findViewById(R.id.remove_image_btn);
		removeAvatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On an OK status the view falls back to the bundled noavatar image; any other
				// status or an unreadable reply leaves the current avatar shown.
				uService.removeAvatar(new JsonDataCallback() {
					@Override
					public void processNormalResponse(String result) {
					}
					@Override
					public void processJSONResponse(JSONArray json, String url) {
					}
					@Override
					public void processJSONResponse(JSONObject json, String url) {
						Log.d(TAG, url);
						try {
							String status = json.getString("status");
							if ("OK".equalsIgnoreCase(status)){
								mAvatarView.setImageResource(R.drawable.noavatar);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
			}
		});
		return mView;
	}
	/**
	 * Offers two choices: index 0 picks an image from content, index 1 goes through the permission
	 * check before the camera. Both activities are started from EditInformationActivity, so their
	 * results are delivered to it.
	 */
	private void OpenImageUploadSelectPopup() {
		final CharSequence[] options = { 
				getString(R.string.SELECT_FILE),
				getString(R.string.CREATE_PICTURE)};

		AlertDialog.Builder builder = new AlertDialog.Builder(EditInformationActivity.mEditInformationActivity);

		builder.setTitle("Please select an option");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // SELECT FILE
				{
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					
					// Request code 2 marks a picked file; the camera path uses 1.
					EditInformationActivity.mEditInformationActivity.startActivityForResult(Intent.createChooser(intent,EditInformationActivity.mEditInformationActivity.getString(R.string.SELECT_FILE_TO_YOUR_IMAGE)), 2);
					
				}
					break;
				case 1: // TAKE PHOTO
				{
					queryRequiredPermissions();
				}
					break;

				default:
					break;
				}
			}
		});
		builder.show();
	}
	
    /**
     * Checks camera and microphone access before taking a photo. If both are already granted, the
     * camera opens at once with request code 1; otherwise only a permission request is made, and
     * the camera is not opened from this method.
     */
    private void queryRequiredPermissions(){
        List<String> permissionsNeeded = new ArrayList<String>();
 
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission( permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera permission");
        
        if (!addPermission( permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Microphone record");
        
        if (permissionsList.size() > 0) {
            // permissionsNeeded holds the labels for which addPermission returned false. With the
            // camera denied with no rationale flag and the microphone granted, the list is
            // [CAMERA] and the dialog reads "You need to grant access to Camera permission"; OK
            // then asks for CAMERA alone.
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) 
                    message = message + ", " + permissionsNeeded.get(i);
                
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives in the activity's onRequestPermissionsResult with
                        // code REQUEST_ACCESS (777); Cancel only closes the dialog and requests
                        // nothing.
                        ActivityCompat.requestPermissions(EditInformationActivity.mEditInformationActivity, permissionsList.toArray(new String[permissionsList.size()]),
                                REQUEST_ACCESS);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(EditInformationActivity.mEditInformationActivity, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_ACCESS);
            }
        }else{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            EditInformationActivity.mEditInformationActivity.startActivityForResult(intent, 1);
        }
    }
 
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(EditInformationActivity.mEditInformationActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
 
    private final static int REQUEST_ACCESS = 777;
    /**
     * Adds the permission to permissionsList when it is not granted. Returns true when it is
     * granted or when a rationale should be shown, and false only when it is missing and
     * shouldShowRequestPermissionRationale is false.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(EditInformationActivity.mEditInformationActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(EditInformationActivity.mEditInformationActivity, permission))
                return false;
        }
        return true;
    }

	/**
	 * Needs onCreateView to have run first, since mAvatarView is bound there.
	 */
	public void setAvatarImage(Bitmap image) {
		mAvatarView.setImageBitmap(image);
	}
	
	
	/**
	 * A null or empty URL shows the bundled noavatar image; otherwise the image loads with a
	 * one-day cache (86,400,000 ms).
	 */
	public void SetAvatarView(String avatarURL){
		if (avatarURL != null && !"".equalsIgnoreCase(avatarURL)) {
			UrlImageViewHelper.setUrlDrawable(mAvatarView, avatarURL, null, 24*60*60*1000*1);
		} else {
			mAvatarView.setImageResource(R.drawable.noavatar);
		}
	}
	
	/**
	 * Shared by both save requests, so replies are counted, not told apart. With two sends, the
	 * first OK takes the counter from 2 to 1 and does nothing, and the second takes it from 1 to 0
	 * and saves. If the first reply is refused, the counter becomes -1 and a later OK only drives
	 * it to -2, so the form stays open until the next save resets the counter.
	 */
	private JsonDataCallback callback = new JsonDataCallback() {
		@Override
		public void processNormalResponse(String result) {
			
		}
		@Override
		public void processJSONResponse(JSONArray json, String url) {
			
		}
		@Override
		public void processJSONResponse(JSONObject json, String url) {
			Log.d(TAG, url);
			// A reply whose status cannot be read leaves this empty, and it is then handled as a
			// refusal.
			String status = "";
			try {
				status = json.getString("status");
			} catch (Exception e) {
				AppUtil.universalException(e, TAG);
			}

			if (!status.equalsIgnoreCase("OK")) {
				Log.e(TAG, "ERROR: profile data save server error!");
				mRepliesAwaited = -1;
				Toast.makeText(EditInformationActivity.mEditInformationActivity, "Data not saved",
				Toast.LENGTH_SHORT).show();
			} else if (--mRepliesAwaited == 0) {
				// The stored user takes the field contents as they are when the last reply
				// arrives, which may differ from what was sent if the fields were edited
				// meanwhile.
				UStarApp.gMokaUser.about = edit_description.getText().toString().trim();
				UStarApp.gMokaUser.email = edit_email.getText().toString().trim();
				UStarApp.gSettings.saveSetting("stored_app_email", UStarApp.gMokaUser.email);
				 Toast.makeText(EditInformationActivity.mEditInformationActivity, "Data saved",
				 Toast.LENGTH_SHORT).show();
				 UStarApp.gNavigationHelper.goBack(EditInformationActivity.mEditInformationActivity);
			}

		}
	};
}
