// Stand-in for Google Play services' API client. The stand-in services never fail to connect, so
// the connection-failed listener is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final Map<Api<?>, Object> mApis;

	private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
		mContext = context;
		mApis = apis;
	}

	public static class Builder {
		private final Context mContext;
		private final Map<Api<?>, Object> mApis = new HashMap<>();
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * Only keeps the listener, unlike Play services, which also connects and disconnects the
		 * client with the activity's lifecycle.
		 */
		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			mApis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mApis);
		}
	}
}
