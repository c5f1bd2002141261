/*
 * Keeps one push WebSocket connection. connectWebSocket builds a client that, once the socket
 * opens, sends the user's id and token. After that, each incoming text frame becomes a stored push
 * message plus a system notification that opens PushMsgActivity. closeConnection and sendMessage
 * act on the client that connectWebSocket last created, so connectWebSocket must be called first.
 * sendNotification expects each frame to be JSON with a "message" field.
 */
package com.zenrotro.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenrotro.activity.PushMsgActivity;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketManager {
	protected final String TAG = "US " + WebSocketManager.class.getName();
	private WebSocketClient mWebSocketClient;
	
	public void connectWebSocket() {
	    URI uri;
	    try {
	        uri = new URI("ws://push.example:8080");
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	        return;
	    }
	
	    // The anonymous subclass supplies the handlers that the library calls for each socket
	    // event.
	    mWebSocketClient = new WebSocketClient(uri) {
	        @Override
	        public void onOpen(ServerHandshake serverHandshake) {
	            Log.i(TAG, "Websocket Opened......");
	            // The first frame after the handshake identifies the user: "author" carries the
	            // user id and "message" carries the token. If building the frame throws, nothing
	            // is sent.
	            JSONObject json = new JSONObject();
	            try {
					json.put("author", UStarApp.gMokaUser.userid);
		            json.put("message", UStarApp.gMokaUser.tokenID);
	            }
	            catch (Exception ex) {
	            	AppUtil.universalException(ex, TAG);
	            	return;
	            }
	            
	            mWebSocketClient.send(json.toString());
	        }
	
	        @Override
	        public void onMessage(String message) {
	            Log.i(TAG, message);
	            UStarApp.gPushMessageController.AddMessage(new PUSHMessage(message, "", "", ""));
	            
				Intent launch = new Intent(UStarApp.app, PushMsgActivity.class);
				// NEW_TASK lets the activity start from the application context rather than from
				// an activity; CLEAR_TASK makes it replace any task it would otherwise join.
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            sendNotification(message, launch);
	        }
	
	        @Override
	        public void onClose(int code, String reason, boolean remote) {
	
	        }
	
	        @Override
	        public void onError(Exception e) {
	            Log.i(TAG, "Error " + e.getMessage());
	        }
	    };
	    
		Log.i(TAG, "Connecting to Websocket....");
	    // connect() returns at once, and the outcome arrives later through onOpen or onError.
	    mWebSocketClient.connect();
	}
	
	public void closeConnection() {
		mWebSocketClient.close();
	}
	
	public void sendMessage(String message) {
		mWebSocketClient.send(message);
	}
	
	
	
	
/**
 * Shows the frame's "message" text. If msg is not JSON or lacks that key, the exception is
 * reported and the notification is still posted with empty text.
 */
private void sendNotification(String msg, Intent launch) {
		String realMsg = "";
		try {
			JSONObject jObj = new JSONObject(msg);
			realMsg = jObj.getString("message");
		}
		catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}
	
	    NotificationManager mNotificationManager = (NotificationManager) UStarApp.app.getSystemService(UStarApp.app.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it with
		// the latest launch intent.
		PendingIntent contentIntent = PendingIntent.getActivity(UStarApp.app, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(UStarApp.app)
		        .setSmallIcon(R.drawable.ic_launcher).setContentTitle("Notification")
		        .setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(realMsg))
		        .setContentText(realMsg);
		
		
		Bitmap bMap = BitmapFactory.decodeResource(UStarApp.app.getResources(), R.drawable.ic_launcher);
		mBuilder.setLargeIcon(bMap);
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		mBuilder.setLights(0xFF7A15EC, 700, 700);
		
		mBuilder.setContentIntent(contentIntent);
		// The fixed id means each new push replaces the previous notification instead of stacking.
		mNotificationManager.notify(USSettings.RS_NOTIFICATION_ID, mBuilder.build());
	}
}
