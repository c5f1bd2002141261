/*
 * Builds URLs for user-profile endpoints from USSettings constants and sends each one
 * asynchronously through ParentRequest with JSON parsing on. All result handling is left to the
 * caller's callback. Free-text values (phone, about text, email, search text) are URL-encoded,
 * while user ids are appended as given.
 */
package com.zenrotro.services;

import com.zenrotro.util.USSettings;

import java.net.URLEncoder;

public class UserService extends ParentRequest {
	protected static final String TAG = "US " + UserService.class.getName();

	/**
	 * userId is appended unencoded, as in getUserStat and getUserOnlyInformation.
	 */
	public void getUserInformation(JsonDataCallback act, String userId) {
		
	    String urlPath = USSettings.USER_ALL_INFORMATION + "&uid=" + userId ;
	    sendHTTPMessageAsync(urlPath, act, true);
	   
	}
	
	public void getUserStat(JsonDataCallback act, String userId) {
		
	    String urlPath = USSettings.USER_STAT + "&uid=" + userId ;
	    sendHTTPMessageAsync(urlPath, act, true);
	   
	}
	
	public void getUserOnlyInformation(JsonDataCallback act, String userId) {
		
		String urlPath = USSettings.USER_INFORMATION + "&uid=" + userId ;
		sendHTTPMessageAsync(urlPath, act, true);
		   
		}
	
	/**
	 * A null phone makes URLEncoder throw; the stack trace is printed and no request is sent, so
	 * act is never called. The about and email methods behave the same way.
	 */
	public void sendUserPhoneToServer(JsonDataCallback act, String phone) {
		try{
			String encodedPhone = URLEncoder.encode(phone, "UTF-8");
			String urlPath = USSettings.USER_SEND_PHONE_URL + "&phone="+encodedPhone;
			sendHTTPMessageAsync(urlPath, act, true);
			
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public void sendUserAboutToServer(JsonDataCallback act, String about) {
		try{
			String encodedAbout = URLEncoder.encode(about, "UTF-8");
			// "saveinfo" is appended right after the base constant and before the about parameter.
			String urlPath = USSettings.USER_SEND_USER_ABOUT + "saveinfo"+"&about="+encodedAbout;
			    
			sendHTTPMessageAsync(urlPath, act, true);
			
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public void sendUserEmailToServer(JsonDataCallback act, String email) {
		try{
			String encodedEmail = URLEncoder.encode(email, "UTF-8");
			String urlPath = USSettings.USER_SEND_EMAIL + "&email="+encodedEmail;
			sendHTTPMessageAsync(urlPath, act, true);
			
		} catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	
	public void checkEmailVerification(JsonDataCallback act) {
		
		// The contact type is fixed to email here and in sendVerificationMail.
		String urlPath = USSettings.USER_CHECKVERIFICATION_URL + "&contact=email";
		sendHTTPMessageAsync(urlPath, act, true);
	}
	
	public void sendVerificationMail(JsonDataCallback act) {
		
		String urlPath = USSettings.USER_SEND_VERIFICATION_MAIL_URL + "&contact=email";
		sendHTTPMessageAsync(urlPath, act, true);
	}
	
	public void userCredits(JsonDataCallback act) {
		
		String urlPath = USSettings.USER_CREDITS_URL;
		sendHTTPMessageAsync(urlPath, act, true);
	}
	
	public void removeAvatar(JsonDataCallback act) {
		String urlPath = USSettings.USER_REMOVE_AVATAR;
		sendHTTPMessageAsync(urlPath, act, true);
	}
	
	public void searchForUsers(JsonDataCallback act, String subStr) {
		
		// The encoded text is appended directly to SEARCH_USER, so that constant must end where
		// the search value begins; a null subStr becomes "null".
		String urlPath = USSettings.SEARCH_USER + LoginRequest.encode(subStr);
		sendHTTPMessageAsync(urlPath, act, true);
	}
}
