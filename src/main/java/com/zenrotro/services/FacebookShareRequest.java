/*
 * Offers a share call that ignores all its arguments and always returns false.
 */
package com.zenrotro.services;

public class FacebookShareRequest extends ParentRequest {

	protected static final String TAG = "US " + FacebookShareRequest.class.getName();

	public boolean sendShareMessage(String artist, String title, String username, String entry_id) {
		return false;
	}

}
