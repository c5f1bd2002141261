// Part of the backend stand-in: backend.php?function= (social id check, user data by email and hash, Google registration, watched, favourite and picture deletion); bare replies, "ok"/"ko" texts.
package stubs.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class BackendFunctions {

	private final Store store;

	public BackendFunctions(Store store) {
		this.store = store;
	}

	public Reply handle(String function, Request r) {
		switch (function) {
			case "checkSocialId": return checkSocialId(r);
			case "getUserAllData": return userAllData(r);
			case "reguser": return registerGoogleUser(r);
			case "watched": return watched(r);
			case "deleteFav": return deleteFavorite(r);
			case "deletePicture": return deletePicture(r);
		}
		return Reply.notFound();
	}

	/** The hash the app sends instead of the password: hex SHA-1 of email followed by password. */
	static String hash(String email, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((email + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user named by email whose password matches hash, or null. An account linked to Facebook
	 * or Google also matches with the email as the password, which the app keeps as the password
	 * after those logins.
	 */
	private Store.User byHash(Request r) {
		String email = r.text("email");
		Store.User u = store.userByEmail(email);
		if (u == null) return null;
		if (hash(email, u.password).equalsIgnoreCase(r.text("hash"))) return u;
		boolean social = u.googleId != null || u.facebookId != null;
		if (social && hash(email, email).equalsIgnoreCase(r.text("hash"))) return u;
		return null;
	}

	/** id_key=facebook_id|google_id, s_id: "ko" when no user has it, else {country, user_id}. */
	private Reply checkSocialId(Request r) {
		String key = r.text("id_key");
		String id = r.text("s_id");
		if (!id.isEmpty()) {
			for (Store.User u : store.users.values()) {
				String social = "google_id".equals(key) ? u.googleId : "facebook_id".equals(key) ? u.facebookId : null;
				if (id.equals(social)) return Reply.json(Json.obj("country", u.country, "user_id", u.id).toString());
			}
		}
		return Reply.text("ko");
	}

	private Reply userAllData(Request r) {
		Store.User u = byHash(r);
		if (u == null) return Reply.text("ko");
		return Reply.json(Json.obj(
				"user_id", u.id,
				"username", u.username,
				"email", u.email,
				"status", u.verification,
				"phone", u.phone,
				"is_banned", u.banned ? "1" : "0",
				"country", u.country,
				"avatar", u.avatar,
				"premium", u.isPremium() ? "1" : "0",
				"credits", "" + u.credits).toString());
	}

	/** gp_data = {displayName, email, id}: links the Google id to the user with that email, or registers one. Answers "ok|token". */
	private Reply registerGoogleUser(Request r) {
		JSONObject data;
		try {
			data = new JSONObject(r.text("gp_data"));
		} catch (Exception e) {
			return Reply.text("ko");
		}
		String googleId = data.optString("id", "");
		String email = data.optString("email", "").trim();
		if (googleId.isEmpty() || !UserApi.isEmail(email)) return Reply.text("ko");
		Store.User u = null;
		for (Store.User each : store.users.values()) {
			if (googleId.equals(each.googleId)) u = each;
		}
		if (u == null) u = store.userByEmail(email);
		UserApi users = new UserApi(store);
		if (u == null) {
			String name = data.optString("displayName", "").trim();
			u = users.newUser(users.uniqueUsername(name.isEmpty() ? "user" : name), email, email);
		}
		u.googleId = googleId;
		return Reply.text("ok|" + store.newToken(u));
	}

	private Reply watched(Request r) {
		Store.Song s = store.songs.get(r.text("eid"));
		if (s == null) return Reply.text("ko");
		s.views++;
		return Reply.text("ok");
	}

	private Reply deleteFavorite(Request r) {
		Store.User u = byHash(r);
		if (u == null) return Reply.text("ko");
		String favId = r.text("fav_id");
		boolean removed = store.favorites.removeIf(f -> f.id.equals(favId) && f.user.equals(u.id));
		return Reply.text(removed ? "ok" : "ko");
	}

	private Reply deletePicture(Request r) {
		Store.User u = byHash(r);
		if (u == null || u.avatar.isEmpty() || !u.avatar.equals(r.text("file_name"))) return Reply.text("ko");
		u.avatar = "";
		u.avatarBytes = null;
		return Reply.text("ok");
	}
}
