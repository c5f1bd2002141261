/*
 * Synchronously asks the main service to delete a favorite, authenticating with the stored email
 * and a hash from AppUtil.generateHash. It returns true only when the reply trims to "ok".
 */
package com.zenrotro.services;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

public class DeleteFavoriteRequest extends ParentRequest {
	protected static final String TAG = "US " + DeleteFavoriteRequest.class.getName();

	public boolean sendDeleteFavoriteMessage(String favid) {
		String userEmail = UStarApp.gSettings.getSetting("stored_app_email", "");
		String password = UStarApp.gSettings.getSetting("stored_app_password", "");
		String hash = AppUtil.generateHash(userEmail, password);
		// A null hash skips the request, and the method reports failure.
		if (hash != null) {
			String url = UStarApp.gSettings.getMainServiceURL() + "deleteFav&email=" + LoginRequest.encode(userEmail) + "&hash=" + hash + 
					"&fav_id=" + favid;
	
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
