package com.zenrotro.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenrotro.app.UStarApp;
import com.zenrotro.payment.IabHelper.IabAsyncInProgressException;
import com.zenrotro.user.AfterPaymentInventoryCallback;
import com.zenrotro.util.AppUtil;

public class KarakoPaymentController implements IabBroadcastReceiver.IabBroadcastListener {

	private final String TAG = "US " + KarakoPaymentController.class.getName();
	private String mActualPurchasedProduct = "";
	private PaybackCallback mActualPaymentCallback = null;

	private AfterPaymentInventoryCallback mAfterInventoryCallback = null;

	private Context mContext;

	// The helper object
	private IabHelper mHelper;
	private IabBroadcastReceiver mBroadcastReceiver;

	public static enum PREMIUM_TYPE {
		WEEKLY, MONTHLY, YEARLY
	};// subscriptions

	public static boolean mIsPremium = false;

	public static PREMIUM_TYPE mPremiumType;
	public static long mPremiumPurchaseTime;
	public static boolean mHasAutoRenewEnable = false;
	public static String mBuyerUser_ID;

	static final int RC_PREMIUM_REQUEST_ANNUALLY = 10001;
	static final int RC_PREMIUM_REQUEST_WEEKLY = 10002;
	static final int RC_PREMIUM_REQUEST_MONTHLY = 10003;

	static final int KARABUCKS_5_REQUEST = 10005;
	static final int KARABUCKS_20_REQUEST = 10006;
	static final int KARABUCKS_50_REQUEST = 10007;
	static final int KARABUCKS_100_REQUEST = 10008;

	static final String SKU_PREMIUM_ANNUALLY = "karako_premium_yearly";
	static final String SKU_PREMIUM_WEEKLY = "karako_premium_weekly";
	static final String SKU_PREMIUM_MONTHLY = "karako_premium_monthly";

	static final String KARABUCKS_5 = "karabucks_5";
	static final String KARABUCKS_20 = "karabucks_20";
	static final String KARABUCKS_50 = "karabucks_50";
	static final String KARABUCKS_100 = "karabucks_100";

	private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public KarakoPaymentController(Context ctx) {
		mContext = ctx;
		// Don't forget to put the string from the Google Play Developer
		// Console so it can talk to Google Play
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);
	}

	public void SetInventoryAfterCallback(AfterPaymentInventoryCallback callback) {
		mAfterInventoryCallback = callback;
	}

	/*
	 * this must be called before the first request for inventory
	 */
	public boolean InitPayment(AfterPaymentInventoryCallback callback) {

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Payment - Starting setup...");

		mAfterInventoryCallback = callback;

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Payment - Setup finished.");

				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					Log.d(TAG, "Payment - Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// Dynamically register for broadcast messages about updated
				// purchases. The receiver is registered after IabHelper is set
				// up, but before the inventory is queried.
				mBroadcastReceiver = new IabBroadcastReceiver(KarakoPaymentController.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Payment - Setup successful. Querying inventory.");
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {
					Log.d(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});

		return true;

	}

	public void queryInventoryAsync() {
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Payment - Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Payment - Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Payment - Query inventory was successful.");

			// Do we have the annually premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM_ANNUALLY);
			if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
				mIsPremium = true;
				mPremiumType = PREMIUM_TYPE.YEARLY;
				mPremiumPurchaseTime = premiumPurchase.getPurchaseTime();
				mHasAutoRenewEnable = premiumPurchase.mIsAutoRenewing;
				String buyer_user_id = premiumPurchase.getDeveloperPayload();

				if (buyer_user_id != null) {

					mBuyerUser_ID = buyer_user_id;
					Log.d(TAG, "We have premium member status. Sending order to server.");

					AppUtil.SuccessfulPurchaseFromInventory(premiumPurchase, 0, mBuyerUser_ID, mActualPaymentCallback); // Send annually purchase info to server

				}
			}

			// Do we have the weekly premium upgrade?
			premiumPurchase = inventory.getPurchase(SKU_PREMIUM_WEEKLY);
			if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
				mIsPremium = true;
				mPremiumType = PREMIUM_TYPE.WEEKLY;
				mPremiumPurchaseTime = premiumPurchase.getPurchaseTime();
				mHasAutoRenewEnable = premiumPurchase.mIsAutoRenewing;
				String buyer_user_id = premiumPurchase.getDeveloperPayload();

				if (buyer_user_id != null) {

					mBuyerUser_ID = buyer_user_id;
					Log.d(TAG, "We have premium member status. Sending order to server.");

					AppUtil.SuccessfulPurchaseFromInventory(premiumPurchase, 5, mBuyerUser_ID, mActualPaymentCallback); // Send weekly purchase info to server

				}
			}

			// Do we have the monthly premium upgrade?
			premiumPurchase = inventory.getPurchase(SKU_PREMIUM_MONTHLY);
			if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
				mIsPremium = true;
				mPremiumType = PREMIUM_TYPE.MONTHLY;
				mPremiumPurchaseTime = premiumPurchase.getPurchaseTime();
				mHasAutoRenewEnable = premiumPurchase.mIsAutoRenewing;
				String buyer_user_id = premiumPurchase.getDeveloperPayload();

				if (buyer_user_id != null) {

					mBuyerUser_ID = buyer_user_id;
					Log.d(TAG, "We have premium member status. Sending order to server.");

					AppUtil.SuccessfulPurchaseFromInventory(premiumPurchase, 6, mBuyerUser_ID, mActualPaymentCallback); // Send monthly purchase info to server

				}
			}

			Log.d(TAG, "Payment - User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Check for bucks
			Purchase kbucks_5 = inventory.getPurchase(KARABUCKS_5);
			if (kbucks_5 != null && verifyDeveloperPayload(kbucks_5)) {
				Log.d(TAG, "We have KARABUCKS_5. Sending order to server.");

				if (UStarApp.gMokaUser != null) {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_5, 1, UStarApp.gMokaUser.userid, mActualPaymentCallback); // Send 5 KARABUCKS info to server
				} else {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_5, 1, "", mActualPaymentCallback); // Send 5 KARABUCKS info to server
				}
			}

			Purchase kbucks_20 = inventory.getPurchase(KARABUCKS_20);
			if (kbucks_20 != null && verifyDeveloperPayload(kbucks_20)) {
				Log.d(TAG, "We have KARABUCKS_20. Sending order to server.");

				if (UStarApp.gMokaUser != null) {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_20, 2, UStarApp.gMokaUser.userid, mActualPaymentCallback); // Send 20 KARABUCKS info to server
				} else {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_20, 2, "", mActualPaymentCallback); // Send 20 KARABUCKS info to server
				}
			}

			Purchase kbucks_50 = inventory.getPurchase(KARABUCKS_50);
			if (kbucks_50 != null && verifyDeveloperPayload(kbucks_50)) {
				Log.d(TAG, "We have KARABUCKS_50. Sending order to server.");

				if (UStarApp.gMokaUser != null) {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_50, 3, UStarApp.gMokaUser.userid, mActualPaymentCallback); // Send 50 KARABUCKS info to server
				} else {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_50, 3, "", mActualPaymentCallback); // Send 50 KARABUCKS info to server
				}
			}

			Purchase kbucks_100 = inventory.getPurchase(KARABUCKS_100);
			if (kbucks_100 != null && verifyDeveloperPayload(kbucks_100)) {
				Log.d(TAG, "We have KARABUCKS_100. Sending order to server.");

				if (UStarApp.gMokaUser != null) {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_100, 4, UStarApp.gMokaUser.userid, mActualPaymentCallback); // Send 100 KARABUCKS info to server
				} else {
					AppUtil.SuccessfulPurchaseFromInventory(kbucks_100, 4, "", mActualPaymentCallback); // Send 100 KARABUCKS info to server
				}
			}

			Log.d(TAG, "Getting Inventory finished, calling the callback...");

			if (mAfterInventoryCallback != null) {
				mAfterInventoryCallback.execute();
			}

		}
	};

	boolean verifyDeveloperPayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	public void purchase_karabucks_5(Activity activity, String user_id, PaybackCallback paycallback) {

		this.mActualPaymentCallback = paycallback;
		this.mActualPurchasedProduct = KARABUCKS_5;

		if (mHelper != null) {
			mHelper.flagEndAsync();
		}
		String payload = user_id;
		try {
			mHelper.launchPurchaseFlow(activity, KARABUCKS_5, KARABUCKS_5_REQUEST, mPurchaseFinishedListener, payload);

		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching KARABUCKS_5 purchase flow. Another async operation in progress.");
			e.printStackTrace();
		}
	}

	public void purchase_karabucks_20(Activity activity, String user_id, PaybackCallback paycallback) {

		this.mActualPaymentCallback = paycallback;
		this.mActualPurchasedProduct = KARABUCKS_20;

		if (mHelper != null) {
			mHelper.flagEndAsync();
		}
		String payload = user_id;
		try {
			mHelper.launchPurchaseFlow(activity, KARABUCKS_20, KARABUCKS_20_REQUEST, mPurchaseFinishedListener, payload);

		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching KARABUCKS_20 purchase flow. Another async operation in progress.");
		}
	}

	public void purchase_karabucks_50(Activity activity, String user_id, PaybackCallback paycallback) {

		this.mActualPaymentCallback = paycallback;
		this.mActualPurchasedProduct = KARABUCKS_50;

		if (mHelper != null) {
			mHelper.flagEndAsync();
		}
		String payload = user_id;
		try {
			mHelper.launchPurchaseFlow(activity, KARABUCKS_50, KARABUCKS_50_REQUEST, mPurchaseFinishedListener, payload);

		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching KARABUCKS_50 purchase flow. Another async operation in progress.");
		}
	}

	public void purchase_karabucks_100(Activity activity, String user_id, PaybackCallback paycallback) {

		this.mActualPaymentCallback = paycallback;
		this.mActualPurchasedProduct = KARABUCKS_100;

		if (mHelper != null) {
			mHelper.flagEndAsync();
		}
		String payload = user_id;
		try {
			mHelper.launchPurchaseFlow(activity, KARABUCKS_100, KARABUCKS_100_REQUEST, mPurchaseFinishedListener, payload);

		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching KARABUCKS_100 purchase flow. Another async operation in progress.");
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Payment - Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Log.d(TAG, "Payment - Error purchasing: " + result);
				AppUtil.sendGAEvent("Subscription", "unsuccessful", "Profile screen");
				if (mActualPaymentCallback != null) {
					mActualPaymentCallback.failed();
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Payment - Error purchasing. Authenticity verification failed.");

				if (mActualPaymentCallback != null) {
					mActualPaymentCallback.failed();
				}

				return;
			}

			Log.d(TAG, "Payment - Purchase successful.");

			// Upgraded to Premium Annually
			if (purchase.getSku().equals(SKU_PREMIUM_ANNUALLY)) {
				Log.d(TAG, "Payment - Purchase is annually premium upgrade. Congratulating user.");

				mIsPremium = true;
				mHasAutoRenewEnable = true;
				mPremiumPurchaseTime = purchase.getPurchaseTime();
				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 0, mBuyerUser_ID, mActualPaymentCallback); // Send annually purchase info to server

			}

			// Upgraded to Premium Weekly
			else if (purchase.getSku().equals(SKU_PREMIUM_WEEKLY)) {
				Log.d(TAG, "Payment - Purchase is weekly premium upgrade. Congratulating user.");

				mIsPremium = true;
				mHasAutoRenewEnable = true;
				mPremiumPurchaseTime = purchase.getPurchaseTime();
				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 0, mBuyerUser_ID, mActualPaymentCallback); // Send weekly purchase info to server

			}

			// Upgraded to Premium Monthly
			else if (purchase.getSku().equals(SKU_PREMIUM_MONTHLY)) {
				Log.d(TAG, "Payment - Purchase is monthly premium upgrade. Congratulating user.");

				mIsPremium = true;
				mHasAutoRenewEnable = true;
				mPremiumPurchaseTime = purchase.getPurchaseTime();
				mBuyerUser_ID = purchase.getDeveloperPayload();
				AppUtil.SuccessfulPurchaseFromInventory(purchase, 0, mBuyerUser_ID, mActualPaymentCallback); // Send monthly purchase info to server

			}

			// Purchased KARABUCKS_5
			else if (purchase.getSku().equals(KARABUCKS_5)) {
				Log.d(TAG, "Payment - Purchase is KARABUCKS_5 upgrade. Congratulating user.");

				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 1, mBuyerUser_ID, mActualPaymentCallback); // Send 5 KARABUCKS info to server

			}

			// Purchased KARABUCKS_20
			else if (purchase.getSku().equals(KARABUCKS_20)) {
				Log.d(TAG, "Payment - Purchase is KARABUCKS_20 upgrade. Congratulating user.");

				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 2, mBuyerUser_ID, mActualPaymentCallback); // Send 20 KARABUCKS info to server

			}

			// Purchased KARABUCKS_50
			else if (purchase.getSku().equals(KARABUCKS_50)) {
				Log.d(TAG, "Payment - Purchase is KARABUCKS_50 upgrade. Congratulating user.");

				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 3, mBuyerUser_ID, mActualPaymentCallback); // Send 50 KARABUCKS info to server

			}

			// Purchased KARABUCKS_100
			else if (purchase.getSku().equals(KARABUCKS_100)) {
				Log.d(TAG, "Payment - Purchase is KARABUCKS_100 upgrade. Congratulating user.");

				mBuyerUser_ID = purchase.getDeveloperPayload();

				AppUtil.SuccessfulPurchaseFromInventory(purchase, 4, mBuyerUser_ID, mActualPaymentCallback); // Send 100 KARABUCKS info to server

			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			// The consumption result is only logged
			if (result.isSuccess()) {
				Log.d(TAG, "Payment - Consumption successful. Provisioning.");
			} else {
				Log.d(TAG, "Payment - Error while consuming: " + result);
			}

			Log.d(TAG, "Payment - End consumption flow.");
		}
	};

	public void consume_karabucks_5(Purchase purchase) {
		Log.d(TAG, "Consuming karabucks_5...");
		try {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error consuming karabucks_5. Another async operation in progress.");
		}
	}

	public void consume_karabucks_20(Purchase purchase) {
		Log.d(TAG, "Consuming karabucks_20...");
		try {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error consuming karabucks_20. Another async operation in progress.");
		}
	}

	public void consume_karabucks_50(Purchase purchase) {
		Log.d(TAG, "Consuming karabucks_50...");
		try {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error consuming karabucks_50. Another async operation in progress.");
		}
	}

	public void consume_karabucks_100(Purchase purchase) {
		Log.d(TAG, "Consuming karabucks_100...");
		try {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Error consuming karabucks_100. Another async operation in progress.");
		}
	}

	public void upgradeToPremiumAnnually(Activity activity, String user_id, PaybackCallback paycallback) {

		try {
			mActualPaymentCallback = paycallback;
			String payload = user_id;
			mHelper.launchSubscriptionPurchaseFlow(activity, SKU_PREMIUM_ANNUALLY, RC_PREMIUM_REQUEST_ANNUALLY,
					mPurchaseFinishedListener, payload);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching annually purchase flow. Another async operation in progress.");
		}
	}

	public void upgradeToPremiumWeekly(Activity activity, String user_id, PaybackCallback paycallback) {

		try {
			mActualPaymentCallback = paycallback;
			String payload = user_id;
			mHelper.launchSubscriptionPurchaseFlow(activity, SKU_PREMIUM_WEEKLY, RC_PREMIUM_REQUEST_WEEKLY,
					mPurchaseFinishedListener, payload);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching weekly purchase flow. Another async operation in progress.");
		}
	}

	public void upgradeToPremiumMonthly(Activity activity, String user_id, PaybackCallback paycallback) {

		String payload = user_id;
		try {
			mActualPaymentCallback = paycallback;
			mHelper.launchSubscriptionPurchaseFlow(activity, SKU_PREMIUM_MONTHLY, RC_PREMIUM_REQUEST_MONTHLY,
					mPurchaseFinishedListener, payload);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment - Error launching monthly purchase flow. Another async operation in progress.");
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "Payment - onActivityResult(" + requestCode + "," + resultCode + "," + data);
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		Log.d(TAG, "Payment Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabAsyncInProgressException e) {
			Log.d(TAG, "Payment Error querying inventory. Another async operation in progress.");
		}
	}

}
