/*
 * Posts Facebook profile data and an email as a form body to a URL chosen by the caller, in the
 * background, and returns the server's reply text. doInBackground takes its three positional
 * arguments and URL-encodes two of them into the fb_data and email fields. It writes that body to
 * the connection and joins all response lines. A failure before the reply is read is logged and
 * leaves the result as an empty string.
 */
package com.zenrotro.services;

import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.util.AppUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FacebookRegister extends AsyncTask<String, Integer, String> {
	
	protected final String TAG = "US " + FacebookRegister.class.getName();
	
	
	public FacebookRegister() {
		
	}
	
	/**
	 * data[0] is the target URL, data[1] is sent as the fb_data field and data[2] is the email;
	 * fewer than three arguments throws ArrayIndexOutOfBoundsException.
	 */
	protected String doInBackground(String... data) {
		String urlToRequest = data[0];
		String screenName = data[1];
		String email = data[2];
		
		String result = "";
        // Construct data
		String urlParameters = null;
		try {
			urlParameters =  
			       URLEncoder.encode("fb_data", "UTF-8") + "=" + URLEncoder.encode(screenName, "UTF-8");
			
			urlParameters+= "&" + 
					 URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
        
       
        // Send data 
        URL url;
        BufferedReader rd = null; 
        
        try {
        	 url = new URL(urlToRequest);
             URLConnection conn = url.openConnection();
             // Enabling output makes the HTTP request a POST carrying urlParameters.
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
         	Log.d(TAG, "Facebookreg US server response: " + result);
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
            catch (Exception ee)
            {
            	AppUtil.universalException(ee, TAG);
            }
        }
        
        // The reply is returned as is; unlike the email and Google registration tasks, there is no
        // "ok" to "OK" reduction.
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
