// Part of the backend stand-in: payment.php (the credit products, the premium trial, the hand-over of a store purchase).
package stubs.backend;

import org.json.JSONObject;

public class PaymentApi {

	private final Store store;

	public PaymentApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "products": return products(r);
			case "purchase": return purchase(r);
			case "trial": return trial(r);
		}
		return Reply.notFound();
	}

	/** p=android: the credits each karabucks product gives, keyed by its SKU. */
	private Reply products(Request r) {
		String platform = r.text("p");
		JSONObject data = new JSONObject();
		for (Store.Product p : store.products.values()) {
			if (p.credits > 0 && (platform.isEmpty() || p.platform.equals(platform))) Json.put(data, p.sku, p.credits);
		}
		return Reply.ok(data);
	}

	/** One premium trial per user. */
	private Reply trial(Request r) {
		Store.User u = r.user;
		if (u == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		if (u.trialUsed) return Reply.error("TRIAL_ALREADY_USED");
		u.trialUsed = true;
		long from = Math.max(System.currentTimeMillis(), u.premiumUntil);
		u.premiumUntil = from + store.config.optInt("trial_days", 7) * Store.DAY;
		return Reply.ok(Json.obj("premium", "1", "premium_until", Store.formatTime(u.premiumUntil)));
	}

	/**
	 * Form fields signeddata (the store's purchase JSON: orderId, productId, developerPayload = the
	 * buyer's id), signature and uid. A karabucks product adds its credits, a subscription extends
	 * premium. Each order is taken once.
	 */
	private Reply purchase(Request r) {
		String signed = r.text("signeddata");
		String signature = r.text("signature");
		if (signed.isEmpty() || signature.isEmpty()) return Reply.error("MISSING_SIGNEDDATA_OR_SIGNATURE");
		String uid = r.text("uid");
		if (uid.isEmpty()) return Reply.error("USER_IS_NOT_SPECIFIED");
		Store.User u = store.users.get(uid);
		if (u == null) return Reply.error("USER_IS_NOT_EXISTS");

		JSONObject purchase;
		try {
			purchase = new JSONObject(signed);
		} catch (Exception e) {
			return Reply.error("INVALID_DATA");
		}
		String orderId = purchase.optString("orderId", purchase.optString("purchaseToken", ""));
		String payload = purchase.optString("developerPayload", "");
		if (orderId.isEmpty() || (!payload.isEmpty() && !payload.equals(uid))) return Reply.error("INVALID_DATA");
		Store.Product p = store.products.get(purchase.optString("productId", ""));
		if (p == null) return Reply.error("WRONG_PRODUCT");
		if (store.orders.containsKey(orderId)) return Reply.error("EXISTING_ORDER");

		Store.Order o = new Store.Order();
		o.orderId = orderId;
		o.user = uid;
		o.sku = p.sku;
		o.signedData = signed;
		o.signature = signature;
		o.time = System.currentTimeMillis();
		store.orders.put(orderId, o);
		if (p.premiumDays > 0) {
			long from = Math.max(System.currentTimeMillis(), u.premiumUntil);
			u.premiumUntil = from + p.premiumDays * Store.DAY;
		} else {
			u.credits += p.credits;
		}
		return Reply.ok(Json.obj("credit", "" + u.credits, "premium", u.isPremium() ? "1" : "0"));
	}
}
