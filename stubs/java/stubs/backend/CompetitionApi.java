// Part of the backend stand-in: competition.php (competitions, the ones the user may enter, the base check, enrolling a song).
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CompetitionApi {

	private final Store store;

	public CompetitionApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "competitions": return competitions();
			case "basecheck": return baseCheck(r);
		}
		if (r.user == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		switch (action) {
			case "registerable": return registerable(r);
			case "enroll": return enroll(r);
		}
		return Reply.notFound();
	}

	private static boolean mayEnter(Store.Competition c, Store.User u) {
		return c.registrable == null || c.registrable.contains(u.id);
	}

	/** Why the user may not enter a song on the base into the competition; null when allowed. */
	static Reply entryRefusal(Store store, Store.User u, Store.Competition c, Store.Base b) {
		if (c == null) return Reply.error("COMPETITION_DOES_NOT_EXISTS");
		if (!c.isRunning(System.currentTimeMillis())) return Reply.error("COMPETITION_IS_CLOSED");
		if (!c.bases.contains(b.id)) return Reply.error("BASE_IS_NOT_IN_COMPETITION");
		if ("1".equals(c.premium) && !u.isPremium()) return Reply.error("USER_IS_NOT_PREMIUM");
		if (!mayEnter(c, u)) return Reply.error("USER_IS_NOT_REGISTRABLE");
		return null;
	}

	/** All competitions, the latest first. */
	private Reply competitions() {
		List<Store.Competition> list = new ArrayList<>(store.competitions.values());
		list.sort((a, b) -> Long.compare(b.start, a.start));
		JSONArray data = new JSONArray();
		for (Store.Competition c : list) data.put(Json.competition(c, false));
		return Reply.ok(data);
	}

	/** The running competitions the user may enter; "image" is the file name below "image_path". */
	private Reply registerable(Request r) {
		long now = System.currentTimeMillis();
		JSONArray data = new JSONArray();
		for (Store.Competition c : store.competitions.values()) {
			if (c.isRunning(now) && mayEnter(c, r.user)) data.put(Json.competition(c, true));
		}
		return Reply.ok(data);
	}

	/** The running competitions that use the base, with premium and the comma-separated registrable user ids. */
	private Reply baseCheck(Request r) {
		String bid = r.text("bid");
		long now = System.currentTimeMillis();
		JSONArray data = new JSONArray();
		for (Store.Competition c : store.competitions.values()) {
			if (c.isRunning(now) && c.bases.contains(bid)) data.put(Json.competition(c, false));
		}
		return Reply.ok(data);
	}

	private Reply enroll(Request r) {
		Store.Song s = store.songs.get(r.text("sid"));
		if (s == null || !s.user.equals(r.user.id)) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		Reply refused = entryRefusal(store, r.user, store.competitions.get(r.text("cid")), store.bases.get(s.base));
		if (refused != null) return refused;
		s.competition = r.text("cid");
		JSONObject data = Json.song(store, s, r.user, SongApi.startOfDay(System.currentTimeMillis()));
		return Reply.ok(data);
	}
}
