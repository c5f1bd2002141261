/*
 * Base class for service requests. Each call wraps a new HTTPRequestTask and logs the URL without
 * its query part, then either blocks for the reply or hands a callback to the task. Sync calls
 * store the reply text and response code in mResponse and mResultCode, and the parse methods turn
 * mResponse into mJSONArray or mJSONObject. These fields belong to the instance, so a later call
 * overwrites an earlier result. Failures are logged through AppUtil.universalException rather than
 * thrown.
 */
package com.zenrotro.services;

import android.util.Log;

import com.zenrotro.network.HTTPRequestTask;
import com.zenrotro.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentRequest {


	protected static final String TAG = "US " + ParentRequest.class.getName();
	
	protected int mResultCode;
	protected String mResponse;
	protected JSONArray mJSONArray = null;
	protected JSONObject mJSONObject = null;
	
	protected String GetAppID() { return "empty"; }

	// Request parameters may carry credentials, so only the address part is logged
	private static String withoutQuery(String urlPath) {
		// The cut falls at whichever of '?' or '&' comes first: "host/api?x=1&y=2" gives
		// "host/api", and "base&email=a" gives "base".
		if(urlPath == null) return null;
		int cut = urlPath.length();
		int question = urlPath.indexOf('?');
		if(question >= 0) cut = question;
		int amp = urlPath.indexOf('&');
		if(amp >= 0 && amp < cut) cut = amp;
		return urlPath.substring(0, cut);
	}
	
	/**
	 * get() blocks the calling thread until the task finishes. The method returns true once a
	 * reply has been stored and false if execution or waiting threw.
	 */
	public boolean sendHTTPMessageSync(String urlPath) {
		
		try {
			HTTPRequestTask taskAsync = new HTTPRequestTask();
			Log.d(TAG, withoutQuery(urlPath));
			mResponse = taskAsync.execute(urlPath).get(); 
			mResultCode = taskAsync.getReponseCode();
			return true;
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
		return false;
		
	}

	/**
	 * Blocks like sendHTTPMessageSync. It returns mJSONObject only when the reply parses as a JSON
	 * object, and null otherwise.
	 */
	public JSONObject sendHTTPMessageSyncJSON(String urlPath) {
		
		try {
			HTTPRequestTask taskAsync = new HTTPRequestTask();
			taskAsync.isResponseJSON = true;
			Log.d(TAG, "Http request:"+withoutQuery(urlPath));
			mResponse = taskAsync.execute(urlPath).get(); 
			mResultCode = taskAsync.getReponseCode();
			if(parseResultJSONAsObject()) {
				return mJSONObject;
			}
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
		return null;
	}
	
	
	/**
	 * Returns at once without waiting; act is handed to the task, and isJSON is set before execute
	 * so the task reads it.
	 */
	public void sendHTTPMessageAsync(String urlPath, JsonDataCallback act, boolean isJSON) {
		
		try {
			HTTPRequestTask taskAsync = new HTTPRequestTask(act);
			taskAsync.isResponseJSON = isJSON;
			Log.d(TAG, "Http request:"+withoutQuery(urlPath));
			taskAsync.execute(urlPath);
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
		
	}
	
	
	/**
	 * Same as the three-argument form, but parameters is passed as the task's second execute
	 * argument.
	 */
	public void sendHTTPMessageAsync(String urlPath, String parameters, JsonDataCallback act, boolean isJSON) {
		
		try {
			HTTPRequestTask taskAsync = new HTTPRequestTask(act);
			taskAsync.isResponseJSON = isJSON;
			Log.d(TAG, "Http request:"+withoutQuery(urlPath));
			taskAsync.execute(urlPath, parameters);
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
		
	}
	
	/**
	 * On a parse failure the previous mJSONArray stays in place and false is returned;
	 * parseResultJSONAsObject behaves the same for mJSONObject.
	 */
	public boolean parseResultJSONAsArray() {
		try {
			
			mJSONArray = new JSONArray(mResponse);
			return true;
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
		
		return false;
	}
	
	public boolean parseResultJSONAsObject() {
		try {
			
			mJSONObject = new JSONObject(mResponse);
			return true;
		} catch(Exception e)
		{
			AppUtil.universalException(e, TAG);
		}
		
		return false;
	}
	
	
	
}
