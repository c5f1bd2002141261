// Stand-in for the Twitter kit's entry point: initialize only keeps the configuration; the kit
// stand-in opens no connection.
package com.twitter.sdk.android.core;

public class Twitter {

	private static TwitterConfig sConfig;

	public static synchronized void initialize(TwitterConfig config) {
		sConfig = config;
	}
}
