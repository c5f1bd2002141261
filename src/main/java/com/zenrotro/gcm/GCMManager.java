/*
 * Keeps the device's push registration id for the app. The constructor checks that Google Play
 * services can be used, then reads the id saved under "gcm_reg_id" in app settings. If none is
 * saved, it starts a GCMRegisterTask, which reports back later through storeRegistrationId on the
 * app-wide manager. storeRegistrationId updates the in-memory id and the saved setting together.
 * getGCMRegistrationID returns only the in-memory copy, so it stays empty until registration
 * finishes.
 */
package com.zenrotro.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

public class GCMManager {
	
    private final String TAG = "US " + GCMManager.class.getName();
    
    private Context context;
    private GoogleCloudMessaging gcm;
    /**
     * Stays null when the Play services check fails, and is empty while a first registration is
     * still running.
     */
    private String mRegID;
    
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    /*
     * 	CONSTRUCTOR
     */
    public GCMManager(Context appContext) {
    	context = appContext;
    	//CHECK IF PLAY SERVICES ARE AVAILABLE
    	if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            mRegID = getRegistrationId();
            
            // An empty id means none was saved, so a new one is requested asynchronously and the
            // constructor returns before it arrives.
            if (mRegID.isEmpty()) {
            	registerInBackground();
            } else {
				Log.d(TAG, "GCM reg id: " + mRegID);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
    
    /*
     * 	CHECK PLAY SERVICES 
     */
    private boolean checkPlayServices() {
        
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-recoverable error returns false and leaves the activity open; any other
            // failure finishes it, which needs the context to be an Activity.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                return false;
            } else {
                Log.i(TAG, "This device is not supported.");
                ((Activity) context).finish();
                return false;
            }
        }
        return true;
    }
    
    /*
     * 	STORE REGISTRATION ID
     */
    public void storeRegistrationId(String regId) {
    	mRegID = regId;
    	UStarApp.gSettings.saveSetting("gcm_reg_id", regId);
    }
    
    /*
     * 	UNREGISTER REGISTRATION ID
     */
    public void unregister() { 
    	Log.d(TAG, "Unregistering GCM...");
    	Thread thread = new Thread() {
    	    @Override 
    	    public void run() {
    	    	try
    	    	{
    	    		gcm.unregister();
    	    	} catch (Exception ex) {
    	    		AppUtil.universalException(ex, TAG);
    	    	}
    	    	// The saved id is cleared whether or not the unregister call threw, while mRegID
    	    	// in memory keeps its old value.
    	    	UStarApp.gSettings.saveSetting("gcm_reg_id", "");
    	    }
    	};

    	thread.start();
    	
    }
    
    /*
     * 	GET REGISTRATION ID FROM STORAGE
     */
    private String getRegistrationId() {
    	
    	String rId = UStarApp.gSettings.getSetting("gcm_reg_id", "");
    	
    	if (rId.equalsIgnoreCase("")) {
    		Log.d(TAG, "No GCM registration found");
            return rId;
    	}
    	
    	return rId;
    }
    
    /* 
     * 	REGISTER IN BACKGROUND
     */
    private void registerInBackground() {
        GCMRegisterTask gcmTask = new GCMRegisterTask();
        gcmTask.execute(gcm);
    }
    
    /*
     * 	GET GCM REGISTRATION ID
     */
    
    public String getGCMRegistrationID() {
    	return mRegID;
    }
}
