/*
 * Sends an abuse report for a piece of content. Its wrapper callback forwards only a JSON object
 * reply to the caller, while array and plain-text replies are dropped.
 */
package com.zenrotro.services;

import com.zenrotro.util.USSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAbuseService extends ParentRequest  {

	protected static final String TAG = "US " + ReportAbuseService.class.getName();
	
	public void sendAbuseMessage(final JsonDataCallback act, String message, String content_id, String content_type) {
		
		// Only the message text is URL-encoded; the content id and content type go into the URL as
		// given.
		String urlPath = USSettings.REPORT_ABUSE_URL+"&cid="+content_id+"&ct="+content_type+"&text="+LoginRequest.encode(message);
		
		JsonDataCallback webReplyCB = new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray result, String sourceTag) {}

			@Override
			public void processJSONResponse(JSONObject result, String sourceTag) {
				act.processJSONResponse(result, sourceTag);
				}

			@Override
			public void processNormalResponse(String result) {}

		};
		
		this.sendHTTPMessageAsync(urlPath, webReplyCB, true);
	}
	
	
}
