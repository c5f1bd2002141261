/*
 * Receives HTTP request results, with separate entry points for a JSON array, a JSON object and
 * plain text.
 */
package com.zenrotro.services;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonDataCallback {

	public void processJSONResponse(JSONArray result, String sourceTag);
	public void processJSONResponse(JSONObject result, String sourceTag);
	public void processNormalResponse(String result);
}
