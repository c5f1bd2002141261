/*
 * Registers an account by posting a form body to USSettings.REGISTRATION_URL on a background
 * thread and reducing the server's reply to a short result. doInBackground does all of the work.
 * It reads positional arguments, URL-encodes them into a form body, writes that body to a
 * URLConnection and joins every response line into one string. It returns "OK" when that text
 * contains "ok" and otherwise returns the raw text. A null return means AppUtil.generateHash gave
 * null and no request was sent.
 */
package com.zenrotro.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class EmailRegister extends AsyncTask<String, Integer, String> {
	
	protected final String TAG = "US " + EmailRegister.class.getName();
	private String email, password, username, first_name, last_name, partnercode, phone;
	private String socialJSONFacebook, socialJSONGoogle, FBAccessToken;
	
	private Context mContext;
	
	public EmailRegister(Context act) {
		mContext = act;
	}
	
	/**
	 * data must hold at least four strings in the order username, email, password, partner code;
	 * fewer throws ArrayIndexOutOfBoundsException.
	 */
	protected String doInBackground(String... data) {
		username = data[0];
		email = data[1];
		password = data[2];
		partnercode = data[3];
		// GoogleLoginController passes ten: the Google account as JSON at 6, the promo code at 9
		if(data.length > 9) {
			socialJSONGoogle = data[6];
			partnercode = data[9];
		}
		
		String result = "";
		// The hash is used only as a gate: a null hash stops registration before any network call.
		String storedHash = AppUtil.generateHash(email, password);
		if(storedHash == null) return null;
		
		String urlParameters = null;
		try {
			// Each key and value is URL-encoded as UTF-8 and joined with "&", so username "a b"
			// becomes "username=a+b". A null field makes URLEncoder throw; the catch logs it, and
			// urlParameters keeps whatever was built so far, possibly null.
			urlParameters =  
			       URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			urlParameters+= "&" + 
					URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
			urlParameters+= "&" +
				    URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
			urlParameters+= "&" +
				    URLEncoder.encode("pcode", "UTF-8") + "=" + URLEncoder.encode(partnercode, "UTF-8");
			// gp_data is appended only when the Google account JSON was passed in.
			if(socialJSONGoogle != null) urlParameters+= "&" +
				    URLEncoder.encode("gp_data", "UTF-8") + "=" + URLEncoder.encode(socialJSONGoogle, "UTF-8");
		} catch(Exception e) {
			AppUtil.universalException(e, TAG);
		}
        
        // Send data to the registration URL
        BufferedReader rd = null; 
        
        try {
        	 URL url = new URL(USSettings.REGISTRATION_URL);
             URLConnection conn = url.openConnection();
             // Enabling output lets the connection send a body, which turns the HTTP request into
             // a POST.
             conn.setDoOutput(true);
             OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
             wr.write(urlParameters);
             wr.flush();
             
             // Get the response
             rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
             StringBuilder sb = new StringBuilder();
             String line = null;
             // Lines are joined without separators, so line breaks in the reply are lost.
             while ((line = rd.readLine()) != null)
             {
                 sb.append(line);
             }
             

             result = sb.toString();
         	Log.d(TAG, "Registering user server response: " + result);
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
        
        
        // Any reply containing "ok" anywhere, such as "ok|123", collapses to "OK". Other replies
        // pass through unchanged, including "" after a network failure.
        if(result.indexOf("ok") != -1) {
        	result = "OK";
        }
        return result;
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
