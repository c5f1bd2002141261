/*
 * Synchronously asks the main service to delete a stored picture by file name, signed with the
 * stored email and its generated hash. It returns true only when the reply trims to "ok".
 */
package com.zenrotro.services;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

public class DeleteImageRequest extends ParentRequest {
	protected final String TAG = "US " + DeleteImageRequest.class.getName();

	
	public boolean sendDeleteImageMessage(String db_filename) {
		String userEmail = UStarApp.gSettings.getSetting("stored_app_email", "");
		String password = UStarApp.gSettings.getSetting("stored_app_password", "");
		String hash = AppUtil.generateHash(userEmail, password);
		if (hash != null) {
			// Both the email and the file name go through LoginRequest.encode before being joined
			// into the URL.
			String url = UStarApp.gSettings.getMainServiceURL() + "deletePicture&email=" + LoginRequest.encode(userEmail) + "&hash=" + hash + 
						"&file_name=" + LoginRequest.encode(db_filename);
			boolean result = sendHTTPMessageSync(url);
			if (!result || mResponse == null) {
				return (false);
			}
			if (mResponse.trim().equals("ok")) {
				return (true);
			}
		}
		return (false);
	}
}
