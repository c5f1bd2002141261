// Stand-in for Google Play services' callback of a pending API result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

	void onResult(R result);
}
