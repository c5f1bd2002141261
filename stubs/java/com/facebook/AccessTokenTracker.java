// Stand-in for the Facebook SDK's AccessTokenTracker: told of every change of the current token
// while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * New trackers hear nothing until startTracking, unlike the Facebook SDK, whose constructor starts
 * tracking.
 */
public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> sTracking = new ArrayList<>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		synchronized (sTracking) {
			if (!sTracking.contains(this)) sTracking.add(this);
		}
	}

	public void stopTracking() {
		synchronized (sTracking) {
			sTracking.remove(this);
		}
	}

	static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
		List<AccessTokenTracker> trackers;
		synchronized (sTracking) {
			trackers = new ArrayList<>(sTracking);
		}
		for (AccessTokenTracker tracker : trackers) {
			tracker.onCurrentAccessTokenChanged(oldToken, newToken);
		}
	}
}
