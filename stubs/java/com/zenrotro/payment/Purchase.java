// Stand-in for an in-app billing purchase as the store reports it: the purchase JSON and its
// signature (a digest: the stand-in store has no signing key).
package com.zenrotro.payment;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class Purchase {

	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;
	boolean mIsAutoRenewing;

	Purchase(String sku, long purchaseTime, String developerPayload, String orderId, String token, boolean autoRenewing) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mDeveloperPayload = developerPayload;
		mIsAutoRenewing = autoRenewing;
		try {
			// Unlike the store's purchase data, this JSON has no packageName or purchaseState, and
			// the digest below fails a check against the app's public key, which a store signature
			// passes.
			JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("productId", sku);
			json.put("purchaseTime", purchaseTime);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", token);
			json.put("autoRenewing", autoRenewing);
			mOriginalJson = json.toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes(StandardCharsets.UTF_8));
			mSignature = Base64.getEncoder().encodeToString(digest);
		} catch (JSONException | NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
