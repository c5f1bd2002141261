/*
 * Fetches a user's full profile synchronously by email and password hash and builds a USUser from
 * the JSON reply. It also stores in settings whether the user has a phone number. It returns null
 * when hashing, the request, JSON parsing or any required field fails.
 */
package com.zenrotro.services;

import com.zenrotro.app.UStarApp;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserAllDataRequest extends ParentRequest {

	protected final String TAG = "US " + UserAllDataRequest.class.getName();

	/**
	 * Blocks the calling thread until the reply arrives; appid comes from GetAppID, which returns
	 * "empty" unless overridden.
	 */
	public USUser GetUserData(String email, String password) {
		
		String storedHash = AppUtil.generateHash(email, password);
		if(storedHash == null) return null;
		String appid = GetAppID();
		
		String urlPath = UStarApp.gSettings.getMainServiceURL()+"getUserAllData&email="+encode(email) + "&hash="+storedHash+"&appid="+appid;
		JSONObject resJSON = this.sendHTTPMessageSyncJSON(urlPath);
		if(resJSON == null) return null;
		
		USUser user = new USUser();
		user.email = email;
		user.password = password;
	   
		try {
			// getString throws JSONException for a missing key, so all six fields and avatar must
			// be present, or the method returns null.
			user.username = resJSON.getString("username");
			user.userid = resJSON.getString("user_id");
			user.status = resJSON.getString("status");
			user.phone = resJSON.getString("phone");
			user.banned = resJSON.getString("is_banned");
			user.country = resJSON.getString("country");
			
			// An empty avatar name leaves avatarURL null; otherwise the URL is built from the user
			// id and the avatar name plus a "_130.jpg" suffix.
			if(resJSON.getString("avatar") == null || "".equals(resJSON.getString("avatar"))) user.avatarURL = null;
			else user.avatarURL = "http://files.media-host.example/pictures//"+user.userid+"/"+resJSON.getString("avatar")+"_130.jpg";
		} catch(JSONException jE) {
			AppUtil.universalException(jE, TAG);
			return null;
		}
		
		// The flag is false for a null or empty phone, or the text "null" in any case; this last
		// case covers a JSON null, which getString returns as "null".
		if(user.phone == null || "".equalsIgnoreCase(user.phone) || "null".equalsIgnoreCase(user.phone) ) UStarApp.gSettings.saveSetting("stored_app_hasphone", false);
		else UStarApp.gSettings.saveSetting("stored_app_hasphone", true);
		
		return user;
	}

	private static String encode(String value) {
		if(value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
