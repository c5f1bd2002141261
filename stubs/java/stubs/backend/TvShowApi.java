// Part of the backend stand-in: tvshow.php (the next show, the user's songs and their queue state, queueing by likes or credits, broadcast songs and winners, votes).
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TvShowApi {

	private final Store store;

	public TvShowApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "nextshow": return nextShow();
			case "broadcastedsongs": return broadcasted(r);
		}
		if (r.user == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		switch (action) {
			case "mysongs": return mySongs(r);
			case "addqueue": return addQueue(r);
			case "vote": return vote(r);
		}
		return Reply.notFound();
	}

	private static JSONObject show(Store.Show s) {
		return Json.obj("id", s.id, "name", s.name, "image", Json.PICTURES + "shows/" + s.image, "showtime", Store.formatTime(s.time));
	}

	private Reply nextShow() {
		Store.Show next = store.nextShow();
		if (next == null) return Reply.envelope("ERROR", "NO_NEXT_SHOW", new JSONObject());
		return Reply.ok(show(next));
	}

	/** The user's songs; "queue" is false, or the entry when the song is queued for the next show. */
	private Reply mySongs(Request r) {
		Store.Show next = store.nextShow();
		List<Store.Song> own = new ArrayList<>();
		for (Store.Song s : store.songs.values()) {
			if (s.user.equals(r.user.id)) own.add(s);
		}
		own.sort((a, b) -> Long.compare(b.time, a.time));
		JSONArray data = new JSONArray();
		for (Store.Song s : own) {
			JSONObject o = Json.wrapped(store, s, r.user, SongApi.startOfDay(System.currentTimeMillis()));
			Store.QueueEntry q = store.queueEntry(next, s);
			Json.put(o, "queue", q == null ? Boolean.FALSE
					: Json.obj("id", q.id, "show_id", q.show, "timestamp", Store.formatTime(q.time)));
			data.put(o);
		}
		return Reply.ok(data);
	}

	/**
	 * shid, sid or did, pay=1. Without pay the song needs the configured likes (the refusal the
	 * app shows as "Not enough likes" is COMPETITIONSONG_DOES_NOT_EXISTS); with pay it costs credits.
	 */
	private Reply addQueue(Request r) {
		Store.Show show = store.shows.get(r.text("shid"));
		if (show == null || show != store.nextShow()) return Reply.error("SHOW_DOES_NOT_EXISTS");
		boolean solo = r.param("sid") != null;
		Store.Song s = store.songs.get(solo ? r.text("sid") : r.text("did"));
		if (s == null || s.isSolo() != solo || !s.user.equals(r.user.id)) return Reply.error("SONG_DOES_NOT_EXISTS");
		if (store.queueEntry(show, s) != null) return Reply.error("SONG_IS_ALREADY_IN_QUEUE");
		if ("1".equals(r.text("pay"))) {
			int cost = store.config.optInt("queue_cost_credits", 10);
			if (r.user.credits < cost) return Reply.error("NOT_ENOUGH_CREDIT");
			r.user.credits -= cost;
		} else if (store.likeCount(s) < store.config.optInt("queue_min_likes", 100)) {
			return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		}
		Store.QueueEntry q = new Store.QueueEntry();
		q.id = store.newId();
		q.show = show.id;
		q.song = s.id;
		q.time = System.currentTimeMillis();
		store.queue.put(q.id, q);
		return Reply.ok(Json.obj("id", q.id, "show_id", q.show, "timestamp", Store.formatTime(q.time), "credit", "" + r.user.credits));
	}

	/** The songs of the last broadcast show, or with winner=1 the winners of every broadcast show. */
	private Reply broadcasted(Request r) {
		boolean winners = "1".equals(r.text("winner"));
		Store.Show last = store.lastShow();
		long now = System.currentTimeMillis();
		List<Store.QueueEntry> found = new ArrayList<>();
		for (Store.QueueEntry q : store.queue.values()) {
			Store.Show s = store.shows.get(q.show);
			if (s == null || s.time > now) continue;
			if (winners ? q.winner : (last != null && s == last)) found.add(q);
		}
		found.sort((a, b) -> b.voters.size() - a.voters.size());
		JSONArray data = new JSONArray();
		for (Store.QueueEntry q : found) {
			Store.Song s = store.songs.get(q.song);
			if (s == null) continue;
			data.put(Json.obj(
					"id", q.id,
					"show_id", q.show,
					"song_type", s.type,
					"votes", "" + q.voters.size(),
					"voted", r.user != null && q.voters.contains(r.user.id),
					"winner", q.winner,
					"song", Json.song(store, s, r.user, SongApi.startOfDay(now))));
		}
		return Reply.ok(data);
	}

	private Reply vote(Request r) {
		Store.QueueEntry q = store.queue.get(r.text("qid"));
		if (q == null) return Reply.error("QUEUE_ENTRY_DOES_NOT_EXISTS");
		Store.Show s = store.shows.get(q.show);
		if (s == null || s.time > System.currentTimeMillis()) return Reply.error("SHOW_IS_NOT_BROADCASTED_YET");
		if (q.voters.contains(r.user.id)) return Reply.error("ALREADY_VOTED");
		q.voters.add(r.user.id);
		return Reply.ok(Json.obj("votes", "" + q.voters.size()));
	}
}
