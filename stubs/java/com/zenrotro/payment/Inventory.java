// Stand-in for the in-app billing inventory: the purchases the account owns when it was queried.
package com.zenrotro.payment;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, Purchase> purchases) {
		mPurchaseMap = new HashMap<>(purchases);
	}

	/**
	 * The owned purchase of sku, or null when it is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
