// Stand-in for Google Play services' cloud messaging client (push registration and the message
// types of a received push intent). Registration is answered locally with a made-up id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging sInstance;

	private String mRegistrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	/**
	 * The registration id of this installation; the same one until unregister.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (mRegistrationId == null) {
			mRegistrationId = "gcm-" + UUID.randomUUID().toString().replace("-", "");
		}
		return mRegistrationId;
	}

	public synchronized void unregister() throws IOException {
		mRegistrationId = null;
	}

	/**
	 * The "message_type" extra of a received push intent; a plain message has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
