/*
 * Builds login URLs for either email and password or a Facebook token and sends them
 * asynchronously, with JSON parsing on; encode is shared with other services.
 */
package com.zenrotro.services;

import com.zenrotro.util.USSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginRequest extends ParentRequest {

	protected final String TAG = "US " + LoginRequest.class.getName();

	public void sendRSLoginMessageAsync(String email, String password, JsonDataCallback cb) {
		String urlPath = USSettings.USER_LOGIN + "&email="+encode(email) + "&password="+encode(password);
		sendHTTPMessageAsync(urlPath, cb, true);
	}
	
	public void sendFBLoginMessageAsync(String token, JsonDataCallback cb) {
		String urlPath = USSettings.USER_LOGIN_FB + "&access_token="+encode(token);
		sendHTTPMessageAsync(urlPath, cb, true);
	}

	/**
	 * A null value is returned as null, which string concatenation turns into "null". UTF-8 is
	 * always supported, so the checked exception is rethrown unchecked.
	 */
	static String encode(String value) {
		if(value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	

}
