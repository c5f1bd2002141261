package com.zenrotro.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrotro.activity.MokaPerformancesActivity;
import com.zenrotro.tv.R;
import com.zenrotro.util.USSettings;

public class GcmIntentService extends IntentService {

    private final String TAG = "RS " + GcmIntentService.class.getName();
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        //PREPARE NOTIFICATION INTENT
        Intent newIntent;
        int msgType = -1;
        
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type: only regular messages
             * produce a notification.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
				
				String rsMsgType = extras.getString("messageType");
				if (rsMsgType != null && !rsMsgType.isEmpty()) {
					Log.d("TAG", "Message type: " + rsMsgType);
				} else {
					Log.e("TAG", "ERROR: Message type is null or empty! setting to plain...");
					rsMsgType = "plain";
				}
				
				//SELECT PROPER ACTION BASED ON MESSAGES CONTENT (TAG)
				newIntent = new Intent(Intent.ACTION_MAIN);
    	        newIntent.setClass(getApplicationContext(), MokaPerformancesActivity.class);
    	        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	        
    	        //ONLY TOP MENU
    	        newIntent.putExtra("selectedMenu", 1);
    	        //PROMPT PUSH DIALOG
    	        newIntent.putExtra("openPushDialog", 1);
    	        //PASS ALERT MESSAGE
    	        newIntent.putExtra("pushMessage", extras.getString("alert"));
    	        //PASS MESSAGE TYPE
    	        newIntent.putExtra("messageType", rsMsgType);
    	        
    	        //GENERATE INTENTS
				switch (rsMsgType) {
					//	comment
					case "comment":
    	        		processCommentMessage(extras, newIntent);
						break;
					//	plain - basic message
					case "plain": 
						String rsOpeningFragment = extras.getString("openingFragment", "");
						//CHECK WHICH FRAGMENT TO OPEN
						switch (rsOpeningFragment) {
							case "singasong": msgType = 1;		break;
							case "competitions": msgType = 0;	break;
							default: msgType = -1;				break;
						}
						switch (msgType) {
							case -1: 	//DEFAULT: DO NOT CHANGE
								break;
							case 0: 	//OPEN COMPETITIONS
								newIntent.putExtra("selectedMenu", 3);
								break;
							case 1: 	//OPEN SING A SONG
								newIntent.putExtra("selectedMenu", 2);
								break;
						}
						break;
					//	new karaoke base
					case "new_karaoke_base":
						newIntent.putExtra("selectedMenu", 2);
						break;
					//	unknown
					default:
						Log.d("unknown messageType", "unknown messageType: " + messageType);
						break;
				}
				sendNotification(extras.getString("alert"), newIntent);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        RSReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, Intent targetIntent) {
    	
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Notification")
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			    .setContentText(msg);
		
		//SET IMAGE
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
	    mBuilder.setLargeIcon(bMap);
	    
	    //SET AUTO DISMISS AFTER CLICK
	    mBuilder.setAutoCancel(true);
	    
	    //SET SOUND
	    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		//SET LED LIGHT
	    int ledColor = 0xFF7A15EC;
	    mBuilder.setLights(ledColor, 700, 700);
	    
	    //SET INTENT
	    mBuilder.setContentIntent(contentIntent);

		// mId allows you to update the notification later on.
		mNotificationManager.notify(USSettings.RS_NOTIFICATION_ID, mBuilder.build());
    }

	private void processCommentMessage(Bundle extras, Intent targetIntent) {
		String mSong = extras.getString("song", null);
		//CHECK DATA INTEGRITY
		if (mSong == null) {
		}
	}

}
