// Stand-in for the Facebook SDK's Graph API reply, made by the GraphRequest stand-in.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject mObject;
	private final String mError;

	GraphResponse(JSONObject object, String error) {
		mObject = object;
		mError = error;
	}

	@Override
	public String toString() {
		return "{Response: " + (mObject != null ? mObject.toString() : "null") + ", error: " + mError + "}";
	}
}
