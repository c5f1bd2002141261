/*
 * Collects name-value pairs and joins them into one URL-encoded string such as a=1&b=2, encoding
 * each name and value as UTF-8; pairs come out in HashMap iteration order, not the order they were
 * added.
 */
package com.zenrotro.network;

import com.zenrotro.util.AppUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostData {

    protected static final String TAG = "US " + PostData.class.getName();

    /**
     * Adding the same name twice keeps only the last value.
     */
    HashMap<String, String> urlParams = new HashMap<String, String>();

    public void addParam(String name, String param) {
        urlParams.put(name, param);
    }

    public String createData() {
        // Stays null when no parameter was added.
        String data = null;
        try {
            int i = 0;
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                // only the parameter name is printed, values may hold credentials
                System.out.println(entry.getKey());

                if (i == 0) {
                    data = URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8");
                } else {
                    data += "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8");
                }

                i++;
            }
        } catch (Exception x) {
            // On failure, whatever was joined so far is returned.
            AppUtil.universalException(x, TAG);
        }
        return data;
    }
}
