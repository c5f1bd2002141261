// Stand-in for the in-app billing broadcast receiver: tells its listener that the store's
// purchases changed (the stand-in store itself sends no such broadcast).
package com.zenrotro.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mListener.receivedBroadcast();
	}
}
