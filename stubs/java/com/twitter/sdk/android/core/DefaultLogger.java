// Stand-in for the Twitter kit's logger set in TwitterConfig; the kit stand-in logs nothing.
package com.twitter.sdk.android.core;

public class DefaultLogger {

	private final int mLogLevel;

	public DefaultLogger(int logLevel) {
		mLogLevel = logLevel;
	}
}
