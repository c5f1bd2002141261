// Stand-in for the Twitter kit's app credentials holder (consumer key and secret); nothing reads them.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

	private final String mConsumerKey;
	private final String mConsumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}
}
