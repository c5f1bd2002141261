/*
 * Asks the main service whether a Facebook or Google id is registered. On a JSON reply it keeps
 * the returned country and user id, and GetUserID exposes the user id.
 */
package com.zenrotro.services;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

import org.json.JSONObject;

public class CheckSocialID extends ParentRequest {
	protected final String TAG = "US " + CheckSocialID.class.getName();

	private String country_code;
	private String user_id;
	
	public boolean SendCheckRequestMessage(String f_id, String g_id) {
		
		String id_key;
		
		// A non-null Facebook id wins; otherwise the Google id is used, even if it is null.
		if (f_id != null) {
			id_key = "facebook_id&s_id=" + f_id;
		}
		else {
			id_key = "google_id&s_id=" + g_id;
		}
		
		String url = UStarApp.gSettings.getMainServiceURL() + "checkSocialId&id_key=" + id_key;

		boolean result = sendHTTPMessageSync(url);
		
		if (!result || mResponse == null) {
			return (false);
		}

		// A literal "ko" reply means no match. Any other reply must be JSON with both keys, or the
		// call returns false.
		if (mResponse.trim().equals("ko")) {
			return (false);
		}
		
		try {
			mJSONObject = new JSONObject(mResponse);
			
			country_code = mJSONObject.getString("country");
			user_id = mJSONObject.getString("user_id");
			return (true);
		}
		catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}
		return (false);
	}
	
	public String GetUserID() {
		return (user_id);
	}
}
