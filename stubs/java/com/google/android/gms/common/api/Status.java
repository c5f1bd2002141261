// Stand-in for Google Play services' status of an API call (0 = success).
package com.google.android.gms.common.api;

public class Status implements Result {

	public static final int SUCCESS = 0;

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public boolean isSuccess() {
		return mStatusCode == SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
