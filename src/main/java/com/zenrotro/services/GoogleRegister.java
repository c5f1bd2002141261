/*
 * Registers or logs in a Google account. It packs the display name, email and Google id into a
 * JSON object and posts it as the gp_data form field to the main service URL with "reguser"
 * appended. The work runs in the background. A reply containing "ok" is reduced to "OK"; any other
 * reply, or "" after a failure, is returned as is.
 */
package com.zenrotro.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GoogleRegister extends AsyncTask<String, Integer, String> {
	
	protected final String TAG = "US " + GoogleRegister.class.getName();
	String displayName, email, googleID;
	private Context mContext;
	
	public GoogleRegister(Context act) {
		mContext = act;
	}
	
	@Override
	protected String doInBackground(String... data) {
		
		// data needs at least three strings, in the order display name, email, Google id.
		displayName = data[0];
		email = data[1];
		googleID = data[2];
		
		String result = "";
        // Construct data
		String urlParameters = null;
		
		// org.json's put removes the key when the value is null, so a missing argument leaves its
		// key out of the JSON instead of failing.
		JSONObject googleJSON = new JSONObject();
		try {
			googleJSON.put("displayName", displayName);
			googleJSON.put("email", email);
			googleJSON.put("id", googleID);
		} catch(Exception ee) {
			AppUtil.universalException(ee, TAG);
		}
		
		try {
			urlParameters =  
			       URLEncoder.encode("gp_data", "UTF-8") + "=" + URLEncoder.encode(googleJSON.toString(), "UTF-8");
			
			
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
        
        // Send data 
        URL url;
        BufferedReader rd = null; 
        
        try {
        	 // "reguser" is appended directly to the main service URL, so that base must end
        	 // exactly where the action name belongs.
        	 url = new URL(UStarApp.gSettings.getMainServiceURL()+"reguser");
             URLConnection conn = url.openConnection();
             conn.setDoOutput(true);
             OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
             wr.write(urlParameters);
             wr.flush();
             
             // Get the response
             rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
             StringBuilder sb = new StringBuilder();
             String line = null;
             while ((line = rd.readLine()) != null)
             {
                 sb.append(line);
             }

             result = sb.toString();
         	Log.d(TAG, "Google register/login US server response: " + result);
        } catch (Exception e)
        {
        	AppUtil.universalException(e, TAG);
        }
        finally
        {
            try
            {
            	rd.close();
            }
            catch (Exception e)
            {
            	AppUtil.universalException(e, TAG);
            }
        }
        
        if(result.indexOf("ok") != -1) {
        	// The reply is read as fields split by "|", so "ok|abc" gives index 1 "abc". A reply
        	// containing "ok" but no "|" throws ArrayIndexOutOfBoundsException here, and nothing
        	// in this method catches it.
        	String appKey = result.split("\\|")[1];
        	return "OK";
        }
        
        return result.toString();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}

	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

}
