// Stand-in for the Twitter kit's configuration, built once by the application and handed to
// Twitter.initialize.
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Builds the configuration handed to Twitter.initialize; a null context here throws
 * NullPointerException, where the Twitter kit throws IllegalArgumentException.
 */
public class TwitterConfig {

	final Context context;
	final DefaultLogger logger;
	final TwitterAuthConfig twitterAuthConfig;
	final boolean debug;

	private TwitterConfig(Context context, DefaultLogger logger, TwitterAuthConfig twitterAuthConfig, boolean debug) {
		this.context = context;
		this.logger = logger;
		this.twitterAuthConfig = twitterAuthConfig;
		this.debug = debug;
	}

	public static class Builder {
		private final Context mContext;
		private DefaultLogger mLogger;
		private TwitterAuthConfig mAuthConfig;
		private boolean mDebug;

		public Builder(Context context) {
			mContext = context.getApplicationContext();
		}

		public Builder logger(DefaultLogger logger) {
			mLogger = logger;
			return this;
		}

		public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
			mAuthConfig = authConfig;
			return this;
		}

		public Builder debug(boolean debug) {
			mDebug = debug;
			return this;
		}

		public TwitterConfig build() {
			return new TwitterConfig(mContext, mLogger, mAuthConfig, mDebug);
		}
	}
}
