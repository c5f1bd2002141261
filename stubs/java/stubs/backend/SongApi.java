// Part of the backend stand-in: song.php (feeds, user song lists, celebrity duets, comments, likes, views, stats, deletion, favourites, song search).
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class SongApi {

	private final Store store;

	public SongApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "latestsongs": return feed(r, null, byTime());
			case "trendingsongs": return feed(r, null, byRecentLikes());
			case "topsongs": return feed(r, null, byLikes());
			case "latestsolos": return flat(r, competitionFilter(r, Store.Song::isSolo), byTime(), today());
			case "topsolos": return topSolos(r);
			case "latestduets": return flat(r, s -> !s.isSolo(), byTime(), today());
			case "topduets": return flat(r, s -> !s.isSolo(), byLikes(), today());
			case "usersongs": return feed(r, s -> s.user.equals(r.text("uid")), byTime());
			case "usersolos": return flat(r, s -> s.isSolo() && s.user.equals(r.text("uid")), byTime(), today());
			case "userduets": return flat(r, s -> !s.isSolo() && isInDuet(s, r.text("uid")), byTime(), today());
			case "userfavoritesongs": return favorites(r);
			case "song": return song(r);
			case "songs": return search(r);
			case "celebduets": return celebDuets(r);
			case "celebduetslibrary": return celebDuetsLibrary();
			case "solocomments": return comments(r, r.text("sid"), true);
			case "duetcomments": return comments(r, r.text("did"), false);
			case "countview": return countView(r);
			case "userstat": return userStat(r);
		}
		if (r.user == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		switch (action) {
			case "addcommentsolo": return addComment(r, r.text("sid"), true);
			case "addcommentduet": return addComment(r, r.text("did"), false);
			case "likesolo":
			case "addvotesolo": return like(r, r.text("sid"), true);
			case "likeduet":
			case "addvoteduet": return like(r, r.text("did"), false);
			case "deletesolo": return delete(r, r.param("sid"), true);
			case "deleteduet": return delete(r, r.param("did"), false);
			case "deletefavorite": return deleteFavorite(r);
		}
		return Reply.notFound();
	}

	// ------------------------------------------------------------------ lists

	static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long today() {
		return startOfDay(System.currentTimeMillis());
	}

	private Comparator<Store.Song> byTime() {
		return (a, b) -> Long.compare(b.time, a.time);
	}

	private Comparator<Store.Song> byLikes() {
		return (a, b) -> {
			int d = store.likeCount(b) - store.likeCount(a);
			return d != 0 ? d : Long.compare(b.time, a.time);
		};
	}

	/** Likes of the last seven days, then all likes. */
	private Comparator<Store.Song> byRecentLikes() {
		long now = System.currentTimeMillis();
		return (a, b) -> {
			int d = store.likeCountBetween(b, now - 7 * Store.DAY, now + 1) - store.likeCountBetween(a, now - 7 * Store.DAY, now + 1);
			return d != 0 ? d : byLikes().compare(a, b);
		};
	}

	private Predicate<Store.Song> competitionFilter(Request r, Predicate<Store.Song> p) {
		String cid = r.text("cid");
		return cid.isEmpty() ? p : p.and(s -> cid.equals(s.competition));
	}

	private boolean isInDuet(Store.Song s, String uid) {
		Store.User first = store.firstVoice(s);
		return s.user.equals(uid) || (first != null && first.id.equals(uid));
	}

	private List<Store.Song> select(Request r, Predicate<Store.Song> filter, Comparator<Store.Song> order) {
		List<Store.Song> list = new ArrayList<>();
		for (Store.Song s : store.songs.values()) {
			if (filter == null || filter.test(s)) list.add(s);
		}
		list.sort(order);
		int offset = number(r.param("offset"), 0);
		int limit = number(r.param("limit"), 50);
		if (offset >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
	}

	static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private Reply feed(Request r, Predicate<Store.Song> filter, Comparator<Store.Song> order) {
		JSONArray list = new JSONArray();
		for (Store.Song s : select(r, filter, order)) list.put(Json.wrapped(store, s, r.user, today()));
		return Reply.ok(list);
	}

	private Reply flat(Request r, Predicate<Store.Song> filter, Comparator<Store.Song> order, long day) {
		JSONArray list = new JSONArray();
		for (Store.Song s : select(r, filter, order)) list.put(Json.song(store, s, r.user, day));
		return Reply.ok(list);
	}

	/** Solos by likes; with day=yyyy-MM-dd the solos liked that day, by that day's likes. */
	private Reply topSolos(Request r) {
		String dayText = r.text("day").trim();
		if (dayText.isEmpty()) return flat(r, competitionFilter(r, Store.Song::isSolo), byLikes(), today());
		long day;
		try {
			day = new SimpleDateFormat("yyyy-MM-dd").parse(dayText).getTime();
		} catch (Exception e) {
			return Reply.error("WRONG_DAY");
		}
		final long from = day;
		Comparator<Store.Song> byDayLikes = (a, b) -> {
			int d = store.likeCountBetween(b, from, from + Store.DAY) - store.likeCountBetween(a, from, from + Store.DAY);
			return d != 0 ? d : byLikes().compare(a, b);
		};
		return flat(r, competitionFilter(r, s -> s.isSolo() && store.likeCountBetween(s, from, from + Store.DAY) > 0), byDayLikes, from);
	}

	private Reply favorites(Request r) {
		String uid = r.text("uid");
		JSONArray list = new JSONArray();
		for (Store.Favorite f : store.favorites) {
			Store.Song s = store.songs.get(f.song);
			if (!f.user.equals(uid) || s == null) continue;
			JSONObject o = Json.wrapped(store, s, r.user, today());
			Json.put(o, "fav_id", f.id);
			list.put(o);
		}
		return Reply.ok(list);
	}

	private Reply song(Request r) {
		Store.Song s = store.songs.get(r.text("sid"));
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		return Reply.ok(Json.song(store, s, r.user, today()));
	}

	private Reply search(Request r) {
		String text = r.text("search").trim().toLowerCase();
		if (text.isEmpty()) return Reply.ok(new JSONArray());
		return feed(r, s -> {
			Store.User u = store.singer(s);
			return s.title.toLowerCase().contains(text) || s.artist.toLowerCase().contains(text)
					|| (u != null && u.username.toLowerCase().contains(text));
		}, byLikes());
	}

	private List<Store.Base> celebrityDuetBases() {
		List<Store.Base> list = new ArrayList<>();
		for (Store.Base b : store.bases.values()) {
			if (b.duetId != null) list.add(b);
		}
		return list;
	}

	private Reply celebDuets(Request r) {
		List<Store.Base> all = celebrityDuetBases();
		int offset = number(r.param("offset"), 0);
		int limit = number(r.param("limit"), 15);
		JSONArray list = new JSONArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++) list.put(Json.base(store, all.get(i)));
		return Reply.ok(list);
	}

	private Reply celebDuetsLibrary() {
		JSONArray list = new JSONArray();
		for (Store.Category c : store.categories.values()) {
			JSONArray duets = new JSONArray();
			for (Store.Base b : celebrityDuetBases()) {
				if (b.categories.contains(c.id)) duets.put(Json.base(store, b));
			}
			if (duets.length() > 0) list.put(Json.obj("id", c.id, "name", c.name, "duets", duets));
		}
		return Reply.ok(list);
	}

	// ------------------------------------------------------------------ comments

	private Store.Song songOfType(String id, boolean solo) {
		Store.Song s = store.songs.get(id);
		return s != null && s.isSolo() == solo ? s : null;
	}

	private Reply comments(Request r, String songId, boolean solo) {
		Store.Song s = songOfType(songId, solo);
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		List<Store.Comment> found = new ArrayList<>();
		for (Store.Comment c : store.comments) {
			if (c.song.equals(s.id)) found.add(c);
		}
		found.sort((a, b) -> Long.compare(b.time, a.time));
		JSONArray list = new JSONArray();
		for (Store.Comment c : found) list.put(Json.comment(store, c));
		return Reply.ok(list);
	}

	private Reply addComment(Request r, String songId, boolean solo) {
		Store.Song s = songOfType(songId, solo);
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		String text = r.text("txt").trim();
		if (text.isEmpty()) return Reply.error("COMMENT_IS_EMPTY");
		if (text.length() > store.config.optInt("comment_max_length", 400)) return Reply.error("COMMENT_IS_TOO_LONG");
		Store.Comment c = new Store.Comment();
		c.id = store.newId();
		c.user = r.user.id;
		c.song = s.id;
		c.text = text;
		c.time = System.currentTimeMillis();
		store.comments.add(c);
		if (!s.user.equals(r.user.id)) {
			Backend.push(s.user, r.user.username + " commented on your song " + s.title + ": " + text);
		}
		return Reply.ok(Json.comment(store, c));
	}

	// ------------------------------------------------------------------ likes

	private Reply like(Request r, String songId, boolean solo) {
		Store.User u = r.user;
		Store.Song s = songOfType(songId, solo);
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		if (solo && s.user.equals(u.id)) return Reply.error("NOT_ALLOWED_LIKING_OWN_SOLO");
		if (!solo && isInDuet(s, u.id)) return Reply.error("NOT_ALLOWED_LIKING_OWN_DUET");
		long now = System.currentTimeMillis();
		Store.Competition c = store.competitions.get(s.competition);
		if (c != null) {
			if (!c.isRunning(now)) return Reply.error("COMPETITION_IS_CLOSED");
			Store.User singer = store.singer(s);
			if ("1".equals(c.premium) && (singer == null || !singer.isPremium())) return Reply.error("SINGER_IS_NOT_PREMIUM");
		}
		if (store.hasLiked(u, s)) return Reply.error("FAILED_TO_SAVE_COMPETITIONSONG_VOTE");
		int limit = store.config.optInt(u.isPremium() ? "daily_likes_premium" : "daily_likes_free", 10);
		if (store.likesGivenSince(u, today()) >= limit) return Reply.error("VOTE_LIMIT_REACHED");

		Store.Like l = new Store.Like();
		l.user = u.id;
		l.song = s.id;
		l.time = now;
		store.likes.add(l);
		if (store.favorite(u, s) == null) {
			Store.Favorite f = new Store.Favorite();
			f.id = store.newId();
			f.user = u.id;
			f.song = s.id;
			store.favorites.add(f);
		}
		Backend.push(s.user, u.username + " liked your song " + s.title);
		return Reply.ok(Json.obj("likes", "" + store.likeCount(s)));
	}

	// ------------------------------------------------------------------ views, stats, deletion

	private Reply countView(Request r) {
		Store.Song s = r.param("sid") != null ? songOfType(r.text("sid"), true) : songOfType(r.text("did"), false);
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		s.views++;
		return Reply.ok(Json.obj("views", "" + s.views));
	}

	private Reply userStat(Request r) {
		Store.User u = store.users.get(r.text("uid"));
		if (u == null) return Reply.error("USER_IS_NOT_EXISTS");
		int likes = 0, uploads = 0;
		Set<String> fans = new LinkedHashSet<>();
		for (Store.Song s : store.songs.values()) {
			if (!s.user.equals(u.id)) continue;
			uploads++;
			likes += store.likeCount(s);
			for (Store.Like l : store.likes) {
				if (l.song.equals(s.id)) fans.add(l.user);
			}
		}
		return Reply.ok(Json.obj("fans", "" + fans.size(), "likes", "" + likes, "uploads", "" + uploads));
	}

	private Reply delete(Request r, String songId, boolean solo) {
		if (songId == null || songId.isEmpty()) return Reply.error("SONG_IS_NOT_SPECIFIED");
		Store.Song s = songOfType(songId, solo);
		if (s == null) return Reply.error("COMPETITIONSONG_DOES_NOT_EXISTS");
		if (!s.user.equals(r.user.id)) return Reply.error("NOT_ALLOWED_DELETING_OTHERS_SONG");
		store.deleteSong(s);
		return Reply.ok("");
	}

	private Reply deleteFavorite(Request r) {
		String sid = r.text("sid");
		if (sid.isEmpty()) return Reply.error("SONG_IS_NOT_SPECIFIED");
		Store.Song s = store.songs.get(sid);
		Store.Favorite f = s == null ? null : store.favorite(r.user, s);
		if (f == null) return Reply.error("SONGFAVORITE_DOES_NOT_EXISTS");
		store.favorites.remove(f);
		return Reply.ok("");
	}
}
