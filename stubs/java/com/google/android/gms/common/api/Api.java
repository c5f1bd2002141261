// Stand-in for Google Play services' API handle added to a GoogleApiClient (O = its options type).
package com.google.android.gms.common.api;

public class Api<O> {

	private final String mName;

	public Api(String name) {
		mName = name;
	}
}
