// Stand-in for the in-app billing helper (the client of the store's billing service). The stand-in
// store shows no screen and charges nothing: only purchases a test recorded exist.
package com.zenrotro.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The purchases on the store account, by sku.
	private static final Map<String, Purchase> sPurchases = new LinkedHashMap<>();
	private static int sOrderCount = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mDebugLog = false;
	private final String mDebugTag = "IabHelper";

	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The stand-in store signs nothing, so the key checks nothing.
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * Test hook: the store account now owns sku, bought with developerPayload (the app sends the
	 * buyer's user id). The next purchase flow for sku succeeds with this purchase, and inventory
	 * queries list it until it is consumed.
	 */
	public static Purchase recordPurchaseForTest(String sku, String developerPayload, boolean autoRenewing) {
		synchronized (sPurchases) {
			sOrderCount++;
			Purchase purchase = new Purchase(sku, System.currentTimeMillis(), developerPayload,
					"order-" + sOrderCount, "token-" + sOrderCount + "-" + sku, autoRenewing);
			sPurchases.put(sku, purchase);
			return purchase;
		}
	}

	/**
	 * Test hook: the store account owns nothing again.
	 */
	public static void clearPurchasesForTest() {
		synchronized (sPurchases) {
			sPurchases.clear();
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * The inventory holds the purchases the store account owns; it is reported on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("refresh inventory");
		final Inventory inventory;
		synchronized (sPurchases) {
			inventory = new Inventory(sPurchases);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchFlow(sku, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchFlow(sku, listener);
	}

	/**
	 * The stand-in store's answer, on the main thread: the purchase a test recorded for sku, else
	 * the user cancelled and nothing is bought.
	 */
	private void launchFlow(final String sku, final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		final Purchase purchase;
		synchronized (sPurchases) {
			purchase = sPurchases.get(sku);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (purchase != null) {
					logDebug("Purchase successful: " + sku);
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				} else {
					logDebug("Purchase canceled: " + sku);
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
				}
			}
		});
	}

	/**
	 * The stand-in store opens no purchase screen, so no activity result is ever the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Removes the purchase from the store account, so it can be bought again; reported on the main
	 * thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		final boolean consumed;
		synchronized (sPurchases) {
			consumed = sPurchases.get(purchase.getSku()) == purchase;
			if (consumed) sPurchases.remove(purchase.getSku());
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (consumed) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
				}
			}
		});
	}

	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK:
				return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED:
				return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
				return "8:Item not owned";
			default:
				return code + ":Unknown";
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
