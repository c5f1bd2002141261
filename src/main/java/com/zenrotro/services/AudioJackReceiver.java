package com.zenrotro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keeps track of the wired headset. Registered for ACTION_HEADSET_PLUG, a sticky broadcast, so the
 * current state arrives as soon as the receiver is registered.
 */
public class AudioJackReceiver extends BroadcastReceiver {

	protected final String TAG = "US " + AudioJackReceiver.class.getName();

	public static boolean isHeadsetPluggedIn = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// "state" is 0 for unplugged, 1 for plugged
			isHeadsetPluggedIn = intent.getIntExtra("state", 0) == 1;
			Log.d(TAG, "Headset plugged in: " + isHeadsetPluggedIn);
		}
	}
}
