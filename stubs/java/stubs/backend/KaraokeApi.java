// Part of the backend stand-in: karaoke.php (the bases catalogue: lists, categories, library, search, one base; the song upload).
package stubs.backend;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class KaraokeApi {

	private final Store store;

	public KaraokeApi(Store store) {
		this.store = store;
	}

	public Reply handle(String action, Request r) {
		switch (action) {
			case "bases": return bases(r);
			case "basecategories": return categories();
			case "library": return library(r);
			case "basisbyartist": return list(b -> b.artist.equalsIgnoreCase(r.text("artist").trim()), 0, Integer.MAX_VALUE);
			case "base": return base(r);
			case "upload": return upload(r);
		}
		return Reply.notFound();
	}

	private Reply list(Predicate<Store.Base> filter, int offset, int limit) {
		List<Store.Base> found = new ArrayList<>();
		for (Store.Base b : store.bases.values()) {
			if (filter.test(b)) found.add(b);
		}
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) list.put(Json.base(store, found.get(i)));
		return Reply.ok(list);
	}

	/** type=solo|duet [cid=category] [offset, limit], or search=text over artist and title of every base. */
	private Reply bases(Request r) {
		if (r.param("search") != null) {
			String text = r.text("search").trim().toLowerCase();
			if (text.isEmpty()) return Reply.ok(new JSONArray());
			return list(b -> b.artist.toLowerCase().contains(text) || b.title.toLowerCase().contains(text), 0, Integer.MAX_VALUE);
		}
		String type = r.text("type");
		String cid = r.text("cid");
		Predicate<Store.Base> filter = b -> (type.isEmpty() || b.type.equals(type)) && (cid.isEmpty() || b.categories.contains(cid));
		return list(filter, SongApi.number(r.text("offset"), 0), SongApi.number(r.text("limit"), Integer.MAX_VALUE));
	}

	private Reply categories() {
		JSONArray list = new JSONArray();
		for (Store.Category c : store.categories.values()) {
			int count = 0;
			for (Store.Base b : store.bases.values()) {
				if (b.categories.contains(c.id)) count++;
			}
			list.put(Json.obj("id", c.id, "name", c.name, "count", "" + count));
		}
		return Reply.ok(list);
	}

	/** Categories holding bases of the type (only the TV bases with tv=1), each with its bases. */
	private Reply library(Request r) {
		String type = r.text("type").isEmpty() ? "solo" : r.text("type");
		boolean tv = "1".equals(r.text("tv"));
		JSONArray list = new JSONArray();
		for (Store.Category c : store.categories.values()) {
			JSONArray bases = new JSONArray();
			for (Store.Base b : store.bases.values()) {
				if (b.type.equals(type) && b.categories.contains(c.id) && (!tv || b.tv)) bases.put(Json.base(store, b));
			}
			if (bases.length() > 0) list.put(Json.obj("id", c.id, "name", c.name, "bases", bases));
		}
		return Reply.ok(list);
	}

	private Reply base(Request r) {
		Store.Base b = store.bases.get(r.text("bid"));
		if (b == null) return Reply.error("BASE_DOES_NOT_EXISTS");
		return Reply.ok(Json.base(store, b));
	}

	/**
	 * Multipart fields of SongUploadService: song (the file), title, artist, bid, did, cid, solo,
	 * audio_only, headset, length, latency, volume.
	 */
	private Reply upload(Request r) {
		Store.User u = r.user;
		if (u == null) return Reply.error("USER_IS_NOT_LOGGED_IN");
		Request.Part file = r.parts.get("song");
		if (file == null || file.data.length == 0) return Reply.error("FILE_IS_NOT_SPECIFIED");
		Store.Base b = store.bases.get(r.text("bid"));
		if (b == null) return Reply.error("BASE_DOES_NOT_EXISTS");
		boolean solo = !"0".equals(r.text("solo"));
		if (solo != b.isSolo()) return Reply.error("WRONG_BASE_TYPE");

		String cid = r.text("cid");
		if (!cid.isEmpty()) {
			Reply refused = CompetitionApi.entryRefusal(store, u, store.competitions.get(cid), b);
			if (refused != null) return refused;
		}

		Store.Song s = new Store.Song();
		s.id = store.newId();
		s.type = solo ? "solo" : "duet";
		s.user = u.id;
		s.base = b.id;
		s.competition = cid;
		s.title = r.text("title").isEmpty() ? b.title : r.text("title");
		s.artist = r.text("artist").isEmpty() ? b.artist : r.text("artist");
		s.time = System.currentTimeMillis();
		s.extension = "1".equals(r.text("audio_only")) ? "mp3" : "mp4";
		String name = file.fileName == null ? "" : file.fileName;
		s.fileExtension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : s.extension;
		s.media = file.data;
		s.mediaType = file.contentType != null ? file.contentType : "application/octet-stream";
		for (String key : r.params.keySet()) s.uploadFields.put(key, r.params.get(key));
		store.songs.put(s.id, s);
		return Reply.ok(Json.song(store, s, u, SongApi.startOfDay(s.time)));
	}
}
