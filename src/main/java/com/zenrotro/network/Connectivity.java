/*
 * Classifies the device's current network link by asking ConnectivityManager for the active
 * network and mapping its type and mobile subtype onto a ConnectionType. getStatus does the work
 * and hasNet reduces its answer to a yes/no check. Both are static, and each call overwrites the
 * shared static snapshot of the active network.
 */
package com.zenrotro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {
    /**
     * Shared by all callers and replaced on every getStatus call, so it only reflects the most
     * recent query.
     */
    private static NetworkInfo mActiveNetwork;

    public static ConnectionType getStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mActiveNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection, so control drops straight to NOT_CONNECTED.
        if (mActiveNetwork != null) {
            // connected to the internet
            int type = mActiveNetwork.getType();
            int stype = mActiveNetwork.getSubtype();
            // Only WiFi and mobile types are classified; any other type, such as Ethernet, also
            // falls through to NOT_CONNECTED.
            if (type == ConnectivityManager.TYPE_WIFI) {
                return ConnectionType.WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // classify the mobile network subtype as fast or slow
                switch (stype) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return ConnectionType.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return ConnectionType.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return ConnectionType.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return ConnectionType.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return ConnectionType.MOBILE_FAST;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return ConnectionType.MOBILE_SLOW;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return ConnectionType.MOBILE_FAST;
                    // Any subtype not listed above, including unknown ones, counts as slow.
                    default:
                        return ConnectionType.MOBILE_SLOW;
                }
            }

        }
        return ConnectionType.NOT_CONNECTED;
    }

    /**
     * True for WIFI, MOBILE_FAST and MOBILE_SLOW; each call runs a full getStatus lookup.
     */
    public static boolean hasNet(Context contex) {
        return getStatus(contex) != ConnectionType.NOT_CONNECTED;
    }
}
