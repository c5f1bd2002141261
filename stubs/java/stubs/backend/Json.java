// Part of the backend stand-in: the JSON shapes of songs, bases, competitions, comments and users that several endpoints share.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Json {

	public static final String API = "http://demo.service-one.example/backend/01/httpdocs/";
	public static final String BASE_FILES = "http://files.demo.service-one.example/bases/";
	public static final String PICTURES = "http://files.service-one.example/pictures/";
	public static final String MEDIA = "http://files.service-one.example/";

	public static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				if (keysAndValues[i + 1] != null) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	public static void put(JSONObject o, String key, Object value) {
		try {
			if (value != null) o.put(key, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The full URL of a user's avatar, or null when the user has none. */
	public static String avatarURL(Store.User u) {
		if (u == null || u.avatar == null || u.avatar.isEmpty()) return null;
		return PICTURES + u.id + "/" + u.avatar;
	}

	public static String avatarName(Store.User u) {
		if (u == null || u.avatar == null || u.avatar.isEmpty()) return null;
		return u.avatar;
	}

	public static String songMediaURL(Store.Song s) {
		return MEDIA + "songs/" + s.id + "." + s.fileExtension;
	}

	/** A song as one flat object with the fields of every list that shows songs. */
	public static JSONObject song(Store store, Store.Song s, Store.User viewer, long dayStart) {
		Store.Base b = store.bases.get(s.base);
		Store.User singer = store.singer(s);
		boolean liked = store.hasLiked(viewer, s);
		int likes = store.likeCount(s);
		JSONObject o = obj(
				"id", s.id,
				"type", s.type,
				"user_id", s.user,
				"username", singer != null ? singer.username : "",
				"useravatar", avatarURL(singer),
				"base_id", s.base,
				"b_file_name", b != null ? b.fileName : "",
				"length", b != null ? "" + b.length : "0",
				"fix_cut", b != null ? b.fixCut : "0",
				"album", b != null ? b.album : "",
				"artist", s.artist,
				"title", s.title,
				"extension", s.extension,
				"s_file_name", s.id + "." + s.fileExtension,
				"videoURL", songMediaURL(s),
				"shareURL", API + "share.php?sid=" + s.id,
				"imageURL", PICTURES + "songs/" + s.id + ".jpg",
				"imageURL_P", PICTURES + "songs/" + s.id + "_P.jpg",
				"imageURL_L", PICTURES + "songs/" + s.id + "_L.jpg",
				"views", "" + s.views,
				"votes", "" + likes,
				"votes_day", "" + store.likeCountBetween(s, dayStart, dayStart + Store.DAY),
				"likes", "" + likes,
				"liked", liked,
				"voted", liked,
				"comments", "" + store.commentCount(s),
				"timestamp", Store.formatTime(s.time),
				"competition_id", s.competition);
		if (!s.isSolo()) {
			Store.User first = store.firstVoice(s);
			put(o, "user_id_1", first != null ? first.id : "");
			put(o, "username_1", first != null ? first.username : "");
			put(o, "useravatar_1", avatarURL(first));
			put(o, "user_id_2", s.user);
			put(o, "username_2", singer != null ? singer.username : "");
			put(o, "useravatar_2", avatarURL(singer));
			put(o, "duet_id", b != null ? b.duetId : null);
		}
		Store.Competition c = store.competitions.get(s.competition);
		if (c != null) {
			put(o, "date_start", competitionTime(c.start));
			put(o, "date_end", competitionTime(c.end));
		}
		return o;
	}

	/** A song in the {id, type, song:{...}} form of the feeds. */
	public static JSONObject wrapped(Store store, Store.Song s, Store.User viewer, long dayStart) {
		return obj("id", s.id, "type", s.type, "song", song(store, s, viewer, dayStart));
	}

	public static JSONObject base(Store store, Store.Base b) {
		JSONArray cats = new JSONArray();
		for (String cid : b.categories) {
			Store.Category c = store.categories.get(cid);
			if (c != null) cats.put(obj("id", c.id, "name", c.name));
		}
		JSONObject o = obj(
				"base_id", b.id,
				"id", b.duetId != null ? b.duetId : b.id,
				"type", b.type,
				"artist", b.artist,
				"title", b.title,
				"b_file_name", b.fileName,
				"album", b.album,
				"length", "" + b.length,
				"fix_cut", b.fixCut,
				"status", b.status,
				"tv", b.tv ? "1" : "0",
				"coverURL916", BASE_FILES + b.fileName + b.album + "_9_16_150.jpg",
				"coverURL11", BASE_FILES + b.fileName + b.album + "_1_1_150.jpg",
				"imageURL", BASE_FILES + b.fileName + b.album + "_1_1_150.jpg",
				"zipURL", BASE_FILES + b.fileName + ".zip",
				"categories", cats);
		if (b.duetId != null) {
			put(o, "videoURL", MEDIA + "duets/" + b.duetId + ".mp3");
			Store.User celebrity = store.users.get(b.celebrity);
			put(o, "celebrity_id", b.celebrity);
			put(o, "celebrity", celebrity != null ? celebrity.username : null);
		}
		return o;
	}

	/** Competition dates carry no seconds: the app cuts the last five characters (the time) to show the day. */
	static String competitionTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** imageName: "image" holds the file name below image_path (the registerable list) instead of the full URL. */
	public static JSONObject competition(Store.Competition c, boolean imageName) {
		StringBuilder registrable = null;
		if (c.registrable != null) {
			registrable = new StringBuilder();
			for (String id : c.registrable) {
				if (registrable.length() > 0) registrable.append(',');
				registrable.append(id);
			}
		}
		return obj(
				"id", c.id,
				"title", c.title,
				"image", imageName ? c.image : PICTURES + "competitions/" + c.image,
				"image_path", PICTURES + "competitions",
				"date_start", competitionTime(c.start),
				"date_end", competitionTime(c.end),
				"country", c.country,
				"embed", c.embed,
				"rules", c.rules,
				"premium", c.premium,
				"registrable", registrable == null ? null : registrable.toString(),
				"running", c.isRunning(System.currentTimeMillis()));
	}

	public static JSONObject comment(Store store, Store.Comment c) {
		Store.User u = store.users.get(c.user);
		return obj(
				"comment_id", c.id,
				"user_id", c.user,
				"username", u != null ? u.username : "",
				"avatar", avatarName(u),
				"text", c.text,
				"timestamp", (int) (c.time / 1000));
	}
}
