// Stand-in for a Google Analytics tracker: hits are dropped, nothing is recorded or sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
	}
}
