package com.zenrotro.network;

import com.zenrotro.util.USSettings;

/**
 * PaymentService
 * Sends a finished store purchase to the backend for checking:
 * execute(signedJson, signature, userId).get() returns the reply body, or null when the server
 * could not be reached.
 *
 * POST payment.php?action=purchase with the form fields signeddata (the purchase's original JSON),
 * signature (the store's signature of it) and uid (the buyer). The reply is {"status":"OK"} or
 * {"error": INVALID_DATA | USER_IS_NOT_SPECIFIED | USER_IS_NOT_EXISTS | EXISTING_ORDER |
 * FAILED_TO_SAVE_ORDER | FAILED_TO_MAKE_PREMIUM | MISSING_SIGNEDDATA_OR_SIGNATURE |
 * FAILED_TO_ADD_CREDIT | WRONG_PRODUCT}.
 */
public class PaymentService extends HTTPRequestTask {

	@Override
	protected String doInBackground(String... params) {
		String url = "http://demo.service-one.example/backend/" + USSettings.versioncodeStr + "/httpdocs/payment.php?action=purchase";

		PostData postData = new PostData();
		postData.addParam("signeddata", params[0]);
		postData.addParam("signature", params[1]);
		postData.addParam("uid", params[2]);

		return super.doInBackground(url, postData.createData());
	}
}
