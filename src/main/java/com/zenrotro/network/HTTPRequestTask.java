/*
 * Fetches a URL in the background through RetryableHttpURLConnectionHandler and reads the body
 * only on HTTP 200. onPostExecute then gives the text to the JsonDataCallback either raw or parsed
 * as a JSON object or array, chosen by isResponseJSON, which must be set before execute().
 */
package com.zenrotro.network;

import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.util.AppUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTPRequestTask
 * AsyncTask que se encarga de recibir un JSON
 */
public class HTTPRequestTask extends AsyncTask<String, Integer, String> {
    protected static final String TAG = "US " + HTTPRequestTask.class.getName();

    private JsonDataCallback cb;
    private int mResponseCode = -1;
    public boolean isResponseJSON = true;

    public HTTPRequestTask() {
    }

    public HTTPRequestTask(JsonDataCallback cb) {
        this.cb = cb;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuffer response = null;
        try {
            URL url = new URL(params[0]);
            RetryableHttpURLConnectionHandler connectionHandler = new RetryableHttpURLConnectionHandler();
            String postParam = "";
            // params[0] is the URL; an optional params[1] goes to the handler as the post
            // parameter, otherwise an empty string.
            if (params.length > 1) postParam = params[1];
            HttpURLConnection con = connectionHandler.createConnection(url, postParam);
            mResponseCode = connectionHandler.getResponseCode();

            // For any other status the body is not read and the result stays null.
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Sending 'GET' request to URL : " + params[0]);
                Log.d(TAG, "Response Code : " + mResponseCode);

                // INICIO Leando Reader y el string builder
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                // readLine drops line terminators, so lines are joined with no separator.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // FIN Leando Reader y el string builder
            }
        } catch (Exception e) {
            // Exceptions go to AppUtil.universalException rather than out of the task.
            AppUtil.universalException(e, TAG);
        }
        return response != null ? response.toString() : null;
    }

    // Metodo post ejecutar y try catch para ver si tengo un JSONobject o JSONArray
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!isResponseJSON) {
            if (cb != null) cb.processNormalResponse(result);
        } else {
            if (cb != null) {
                // A missing body becomes an empty array, so a failed request reaches
                // processJSONResponse as an empty JSONArray rather than the catch block.
                if (result == null) result = "[]";
                try {
                    // nextValue reads the first value to pick the type, then the text is parsed
                    // again as that type; a bare string or number matches neither branch and calls
                    // nothing.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        cb.processJSONResponse(new JSONObject(result), result);
                    } else if (json instanceof JSONArray) {
                        cb.processJSONResponse(new JSONArray(result), result);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "ERROR: response is not a JSON Object");
                    Log.d(TAG, "JSON result:" + result);
                    AppUtil.universalException(e, TAG);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Stays -1 until doInBackground gets a code from the handler.
     */
    public int getReponseCode() {
        return mResponseCode;
    }
}
