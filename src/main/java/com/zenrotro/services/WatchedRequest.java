/*
 * Reports content as watched by sending an asynchronous request with no callback and returns true
 * without waiting for the reply.
 */
package com.zenrotro.services;

import com.zenrotro.app.UStarApp;

public class WatchedRequest extends ParentRequest {
	
	protected final static String TAG = "US " + WatchedRequest.class.getName();
	
	public boolean sendWatchedMessage(String content_id) {
		
	    // content_id is appended unencoded after the "watched" action.
	    String urlPath = UStarApp.gSettings.getMainServiceURL() + "watched&eid="+content_id;
	    
		sendHTTPMessageAsync(urlPath, null, true);
		
		return true;
	}

}
