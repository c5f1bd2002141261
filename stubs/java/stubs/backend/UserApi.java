// Part of the backend stand-in: user.php (login, Facebook login, registration, profile, email verification, avatar, credits, user search, abuse reports).
package stubs.backend;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class UserApi {

	private final Store store;

	public UserApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "login": return login(r);
			case "loginfb": return loginFacebook(r);
			case "register": return register(r);
			case "info": return info(r);
			case "users": return searchUsers(r);
			case "verify": return verify(r);
			case "forgotpassword": return forgotPassword(r);
			case "resetpassword": return resetPassword(r);
		}
		if (r.user == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		switch (action) {
			case "saveinfo": return saveInfo(r);
			case "changeemail": return changeEmail(r);
			case "checkverification": return Reply.ok(r.user.verification);
			case "verification": return sendVerification(r);
			case "creditinfo": return Reply.ok(Json.obj("credit", "" + r.user.credits, "premium", r.user.isPremium() ? "1" : "0",
					"premium_until", r.user.isPremium() ? Store.formatTime(r.user.premiumUntil) : ""));
			case "removeavatar": return removeAvatar(r);
			case "uploadavatar": return uploadAvatar(r);
			case "reportabuse": return reportAbuse(r);
		}
		return Reply.notFound();
	}

	static JSONObject session(Store store, Store.User u) {
		return Json.obj(
				"user_id", u.id,
				"id", store.newToken(u),
				"username", u.username,
				"privileges", u.privileges,
				"premium", u.isPremium() ? "1" : "0");
	}

	private Reply login(Request r) {
		String email = r.text("email").trim();
		String password = r.text("password");
		if (email.isEmpty() || password.isEmpty()) return Reply.error("EMAIL_AND_PASSWORD_REQUIRED");
		Store.User u = store.userByEmail(email);
		if (u == null || !u.password.equals(password)) return Reply.error("WRONG_EMAIL_OR_PASSWORD");
		if (u.banned) return Reply.error("USER_IS_BANNED");
		return Reply.ok(session(store, u));
	}

	/** The token is checked with the sign-in service (the Facebook stand-in), which tells whose it is. */
	private Reply loginFacebook(Request r) {
		String token = r.text("access_token");
		JSONObject account = token.isEmpty() ? null : LoginManager.getAccountForToken(new AccessToken(token));
		if (account == null) return Reply.error("INVALID_ACCESS_TOKEN");
		String facebookId = account.optString("id");
		String email = account.optString("email", "");
		boolean emailFromFacebook = !email.isEmpty();
		if (!emailFromFacebook) email = facebookId + "@facebook.com";

		Store.User u = null;
		for (Store.User each : store.users.values()) {
			if (facebookId.equals(each.facebookId)) u = each;
		}
		if (u == null) {
			u = store.userByEmail(email);
			if (u != null) u.facebookId = facebookId;
		}
		if (u == null) {
			String name = (account.optString("first_name", "") + " " + account.optString("last_name", "")).trim();
			u = newUser(uniqueUsername(name.isEmpty() ? "user" : name), email, email);
			u.facebookId = facebookId;
			if (emailFromFacebook) u.verification = "VERIFIED";
		}
		if (u.banned) return Reply.error("USER_IS_BANNED");
		return Reply.ok(session(store, u));
	}

	Store.User newUser(String username, String email, String password) {
		Store.User u = new Store.User();
		u.id = store.newId();
		u.username = username;
		u.email = email;
		u.password = password;
		u.about = "";
		u.avatar = "";
		u.country = "";
		u.phone = "";
		u.privileges = "user";
		u.verification = "NOT_VERIFIED";
		store.users.put(u.id, u);
		return u;
	}

	String uniqueUsername(String name) {
		String base = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_");
		String candidate = base;
		for (int i = 2; store.userByName(candidate) != null; i++) candidate = base + i;
		return candidate;
	}

	static boolean isEmail(String email) {
		int at = email.indexOf('@');
		return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".") && email.indexOf(' ') < 0;
	}

	/**
	 * Form fields username, email, password, pcode. A registration without a password (the app's
	 * Google sign-up) gets the email as its password, as the app stores it for social accounts.
	 * The Google sign-up also sends gp_data = {id, email, displayName}: the account is linked to
	 * that Google id and the reply is the text "ok|token", as backend.php reguser answers (the
	 * app's EmailRegister turns a reply with "ok" into "OK", which GoogleLoginController expects;
	 * the email sign-up parses the JSON reply).
	 */
	private Reply register(Request r) {
		String username = r.text("username").trim();
		String email = r.text("email").trim();
		String password = r.text("password");
		if (username.isEmpty() || !isEmail(email)) return Reply.error("FAILED_TO_REGISTER");
		if (store.userByName(username) != null) return Reply.error("USERNAME_IS_ALREADY_REGISTERED");
		if (store.userByEmail(email) != null) return Reply.error("EMAIL_IS_ALREADY_REGISTERED");
		Store.User u = newUser(username, email, password.isEmpty() ? email : password);
		u.partnerCode = r.text("pcode");
		String google = r.text("gp_data");
		if (!google.isEmpty()) {
			try {
				u.googleId = new JSONObject(google).optString("id", null);
			} catch (Exception e) {
				// not the Google account's JSON: registered without it
			}
			return Reply.text("ok|" + store.newToken(u));
		}
		return Reply.ok(Json.obj("user_id", u.id));
	}

	private Reply info(Request r) {
		Store.User u = store.users.get(r.text("uid"));
		if (u == null) return Reply.error("USER_IS_NOT_EXISTS");
		return Reply.ok(Json.obj(
				"user_id", u.id,
				"username", u.username,
				"avatarURL", Json.avatarURL(u),
				"about", u.about,
				"country", u.country,
				"premium", u.isPremium() ? "1" : "0"));
	}

	private Reply saveInfo(Request r) {
		String about = r.text("about");
		if (about.length() > store.config.optInt("about_max_length", 100)) return Reply.error("ABOUT_IS_TOO_LONG");
		r.user.about = about;
		return Reply.ok("");
	}

	private Reply changeEmail(Request r) {
		String email = r.text("email").trim();
		if (!isEmail(email)) return Reply.error("INVALID_EMAIL");
		Store.User other = store.userByEmail(email);
		if (other != null && other != r.user) return Reply.error("EMAIL_IS_ALREADY_REGISTERED");
		if (!r.user.email.equalsIgnoreCase(email)) {
			r.user.email = email;
			r.user.verification = "NOT_VERIFIED";
		}
		return Reply.ok("");
	}

	/** Failures carry their code in "data" too, where the app reads it. */
	private Reply sendVerification(Request r) {
		Store.User u = r.user;
		if ("VERIFIED".equals(u.verification)) return Reply.envelope("ERROR", "VERIFICATION_EXISTING", "VERIFICATION_EXISTING");
		if ("VERIFICATION_PENDING".equals(u.verification)) return Reply.ok("VERIFICATION_PENDING");
		Store.Mail m = new Store.Mail();
		m.to = u.email;
		m.code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		m.purpose = "verification";
		m.subject = "Please verify your email address";
		m.body = "Hello " + u.username + ", open this link to verify your email address: "
				+ Json.API + "user.php?action=verify&code=" + m.code;
		m.time = System.currentTimeMillis();
		store.mails.add(m);
		u.verification = "VERIFICATION_PENDING";
		return Reply.ok("VERIFICATION_STARTED");
	}

	/** The link of the verification mail. */
	private Reply verify(Request r) {
		String code = r.text("code");
		for (Store.Mail m : store.mails) {
			if ("verification".equals(m.purpose) && m.code.equals(code)) {
				Store.User u = store.userByEmail(m.to);
				if (u == null) break;
				u.verification = "VERIFIED";
				return Reply.ok("VERIFIED");
			}
		}
		return Reply.error("WRONG_CODE");
	}

	/** Mails a link for setting a new password (resetpassword&code=...&password=...). */
	private Reply forgotPassword(Request r) {
		Store.User u = store.userByEmail(r.text("email").trim());
		if (u == null) return Reply.error("EMAIL_IS_NOT_REGISTERED");
		Store.Mail m = new Store.Mail();
		m.to = u.email;
		m.code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		m.purpose = "password";
		m.subject = "Your new password";
		m.body = "Hello " + u.username + ", open this link with your new password to set it: "
				+ Json.API + "user.php?action=resetpassword&code=" + m.code + "&password=";
		m.time = System.currentTimeMillis();
		store.mails.add(m);
		return Reply.ok("");
	}

	private Reply resetPassword(Request r) {
		String code = r.text("code");
		String password = r.text("password");
		if (password.isEmpty()) return Reply.error("PASSWORD_IS_EMPTY");
		for (Store.Mail m : store.mails) {
			if ("password".equals(m.purpose) && code.equals(m.code)) {
				Store.User u = store.userByEmail(m.to);
				if (u == null) break;
				u.password = password;
				m.code = null;
				return Reply.ok("");
			}
		}
		return Reply.error("WRONG_CODE");
	}

	private Reply removeAvatar(Request r) {
		r.user.avatar = "";
		r.user.avatarBytes = null;
		return Reply.ok("");
	}

	private Reply uploadAvatar(Request r) {
		Request.Part file = r.parts.get("avatar");
		if (file == null || file.data.length == 0) return Reply.error("FILE_IS_NOT_SPECIFIED");
		String ext = file.fileName != null && file.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		r.user.avatar = "avatar_" + store.newId() + ext;
		r.user.avatarBytes = file.data;
		return Reply.ok(Json.obj("useravatar", Json.avatarURL(r.user), "avatar", r.user.avatar));
	}

	private Reply searchUsers(Request r) {
		String text = r.text("search").trim().toLowerCase();
		JSONArray list = new JSONArray();
		if (text.isEmpty()) return Reply.ok(list);
		for (Store.User u : store.users.values()) {
			if (!u.username.toLowerCase().contains(text)) continue;
			int likes = 0, plays = 0;
			for (Store.Song s : store.songs.values()) {
				if (s.user.equals(u.id)) {
					likes += store.likeCount(s);
					plays += s.views;
				}
			}
			list.put(Json.obj("user_id", u.id, "username", u.username, "useravatar", Json.avatarURL(u),
					"likes", "" + likes, "plays", "" + plays));
		}
		return Reply.ok(list);
	}

	private Reply reportAbuse(Request r) {
		Store.Report rep = new Store.Report();
		rep.user = r.user.id;
		rep.contentId = r.text("cid");
		rep.contentType = r.text("ct");
		rep.text = r.text("text");
		rep.time = System.currentTimeMillis();
		store.reports.add(rep);
		return Reply.ok("");
	}
}
