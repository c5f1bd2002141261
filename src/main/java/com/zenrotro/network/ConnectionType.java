/*
 * Four buckets into which Connectivity sorts the device's network link.
 */
package com.zenrotro.network;

enum ConnectionType {
    WIFI,
    MOBILE_FAST,
    MOBILE_SLOW,
    NOT_CONNECTED
}
