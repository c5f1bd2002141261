/*
 * Requests a push registration id with the app's sender id on a background thread, retrying after
 * a doubling delay until a call succeeds, then hands the id to the app-wide GCMManager on the main
 * thread. SetContext must be called before execute when a null GoogleCloudMessaging is passed,
 * because the task then builds its own instance from that context.
 */
package com.zenrotro.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.IOException;

public class GCMRegisterTask extends AsyncTask<GoogleCloudMessaging, Integer, String> { 
	
	protected static final String TAG = "RS " + GCMRegisterTask.class.getName();
	
	private String mRegID = null;
	private Context mContext = null;
	/**
	 * Delay in milliseconds, doubled before each wait, so failed attempts are followed by pauses
	 * of 1000, 2000, 4000 ms and so on.
	 */
	private int mRetryIncrement = 500;
	
	//SET PARENT ACTIVITY CONTEXT
	public void SetContext(Context context) {
		mContext = context;
	}
	
	@Override
	protected String doInBackground(GoogleCloudMessaging... params) {
		
		String msg = "";
		boolean success = false;
		GoogleCloudMessaging gcm = params[0];
		
		do {
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(mContext);
                }
                mRegID = gcm.register(USSettings.GCM_SENDER_ID);
                
                success = true;
                
                msg = "Device registered, registration ID=" + mRegID;
                Log.d(TAG, msg);
            } catch (IOException ex) {
            	AppUtil.universalException(ex, TAG);
            }
            
            if (!success) {
            	try {
            		//WAIT BETWEEN RETRIES
            		mRetryIncrement = mRetryIncrement * 2;
					// An interrupt only cuts the current wait short; the loop still tries again.
					Thread.sleep(mRetryIncrement);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
        } while (!success);
        
        return msg;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			//STORE REG ID
			UStarApp.gGCMManager.storeRegistrationId(mRegID);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
}
