package com.zenrotro.network;

import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

public class RetryableHttpURLConnectionHandler {

    protected static final String TAG = "RS " + RetryableHttpURLConnectionHandler.class.getName();

    // if there's an error during data download, the maximum number of attempts
    private static final int MAX_NUM_OF_RETRIES = 2;

    // number of milliseconds to wait before we retry the download again
    private static final int RETRY_DELAY_MS = 1 * 1000; // 1 second

    /**
     * Set to -1 at each attempt and stays so until its code is read, so an attempt whose code
     * can't be read counts as a failure.
     */
    private int mResponseCode = -1;

    /**
     * Set only on 404, which ends the loop without further retries.
     */
    private boolean mNeedToAbandon = false;

    // define the method of request, POST by default
    private String mRequestMethod = "POST";

    public void setRequestMethodToGet() {
        mRequestMethod = "GET";
    }

    public void setRequestMethodToPost() {
        mRequestMethod = "POST";
    }


    /**
     * Makes at most MAX_NUM_OF_RETRIES attempts. Only a 200 returns a live connection; every other
     * outcome returns it disconnected, so callers must check getResponseCode().
     */
    public HttpURLConnection createConnection(URL url_in, String postParam) {

        HttpURLConnection connection = null;

        int numOfRetries = 0;

        do {
            mResponseCode = -1;
            try {
                // open the connection to the remote server
                connection = (HttpURLConnection) url_in.openConnection();

                // check if there's a valid token ID for user identification.
                if (UStarApp.gMokaUser != null && UStarApp.gMokaUser.tokenID != null) {
                    Log.d(TAG, "User sesssion id set");
                    // pass the sessid to remote server
                    connection.setRequestProperty("sessid", UStarApp.gMokaUser.tokenID);
                }

                // assume it's POST method, unless explicitly set; it must be set before connecting
                connection.setRequestMethod(mRequestMethod);

                if (mRequestMethod.equals("POST")) {
                    // Must be set before getOutputStream() so the body can be written.
                    connection.setDoOutput(true);

                    // send post request
                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                    wr.write(postParam);
                    wr.flush();
                }
            } catch (IOException e) {
                AppUtil.universalException(e, TAG);
            }

            try {
                // set the timeout for request
                connection.setConnectTimeout(RETRY_DELAY_MS);
                mResponseCode = connection.getResponseCode();
                // keep any load balancer cookie
                String all_cookies = connection.getHeaderField("Set-Cookie");
                if (all_cookies != null) {
                    List<HttpCookie> cookies = HttpCookie.parse(all_cookies);
                    for (int i = 0; i < cookies.size(); i++) {
                        if (cookies.get(i).getName().equalsIgnoreCase("X-Mapping-fjhppofk")) {
                            USSettings.loadBalancerCookie = cookies.get(i).getValue();
                        }
                    }
                }

            } catch (SocketTimeoutException e) {
                AppUtil.universalException(e, TAG);
            } catch (IOException e) {
                AppUtil.universalException(e, TAG);
            }

            //ERROR OR EXCEPTION HANDLING
            switch (mResponseCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, url_in + " **OK**");
                    // break out here and return connection
                    return connection;

                case HttpURLConnection.HTTP_NOT_FOUND:
                    Log.d(TAG, url_in + "**404 - api notfound **");
                    mNeedToAbandon = true;
                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    Log.d(TAG, url_in + " **gateway timeout**");
                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:
                    Log.d(TAG, url_in + "**unavailable**");
                    break;

                default:
                    Log.d(TAG, url_in + " **unknown response code**.");
                    break;

            } // end of switch statement

            // Releases the failed attempt before the next one opens a new connection.
            connection.disconnect();

            // if need to abandon, just return the connection
            if (mNeedToAbandon)
                return connection;

            // With 2 attempts and a 1000 ms sleep after each failure, two failures add about 2
            // seconds before giving up.
            ++numOfRetries;

            Log.d(TAG, "Failed retry " + (numOfRetries + 1) + "/" + (MAX_NUM_OF_RETRIES));

            // sleep a bit and try again
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                AppUtil.universalException(e, TAG);
            }
        } while (numOfRetries < MAX_NUM_OF_RETRIES);

        Log.d(TAG, "Aborting download of dataset.");

        return connection;
    }

    /**
     * The code from the last attempt, or -1 if no code was ever read.
     */
    public int getResponseCode() {
        return mResponseCode;
    }
}
