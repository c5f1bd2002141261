// Part of the backend stand-in: the in-memory store (users, bases, songs, competitions, TV shows, payments) and its seed loading.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	public static final long HOUR = 60L * 60 * 1000;
	public static final long DAY = 24 * HOUR;

	public static class User {
		public String id, username, email, password, about, avatar, country, phone, privileges, verification;
		public String googleId, facebookId, partnerCode;
		public long premiumUntil;
		public int credits;
		public boolean banned, trialUsed;
		public byte[] avatarBytes;

		public boolean isPremium() {
			return premiumUntil > System.currentTimeMillis();
		}
	}

	public static class Category {
		public String id, name;
	}

	/** type "solo" or "duet"; a celebrity duet also has duetId and the celebrity's user id. */
	public static class Base {
		public String id, type, duetId, celebrity, artist, title, fileName, album, fixCut, status = "1";
		public int length;
		public boolean tv;
		public List<String> categories = new ArrayList<>();
		/** Pages of the lyrics: singer and the text lines. */
		public List<LyricPage> lyrics = new ArrayList<>();

		public boolean isSolo() {
			return "solo".equals(type);
		}
	}

	public static class LyricPage {
		public int singer;
		public List<String> lines = new ArrayList<>();
	}

	public static class Song {
		/** extension: "mp3" for audio only, else "mp4" (as the app reads it); fileExtension: that of the media file. */
		public String id, type, user, base, competition = "", extension, fileExtension, title, artist;
		public long time;
		public int views, earlierLikes;
		/** What the app uploaded: the media file, its content type and the other form fields. */
		public byte[] media;
		public String mediaType;
		public Map<String, String> uploadFields = new LinkedHashMap<>();

		public boolean isSolo() {
			return "solo".equals(type);
		}
	}

	public static class Like {
		public String user, song;
		public long time;
	}

	public static class Favorite {
		public String id, user, song;
	}

	public static class Comment {
		public String id, user, song, text;
		public long time;
	}

	public static class Competition {
		public String id, title, image, country, embed, rules, premium;
		public long start, end;
		/** Ids of the users allowed to take part; null when anybody may. */
		public List<String> registrable;
		public List<String> bases = new ArrayList<>();

		public boolean isRunning(long now) {
			return start < now && now < end;
		}
	}

	public static class Show {
		public String id, name, image;
		public long time;
	}

	public static class QueueEntry {
		public String id, show, song;
		public long time;
		public boolean winner;
		public Set<String> voters = new LinkedHashSet<>();
	}

	public static class Product {
		public String sku, platform;
		public int credits, premiumDays;
	}

	public static class Order {
		public String orderId, user, sku, signedData, signature;
		public long time;
	}

	public static class Report {
		public String user, contentId, contentType, text;
		public long time;
	}

	/** A mail the server sent; purpose "verification" or "password", its code used by the link in the body. */
	public static class Mail {
		public String to, purpose, subject, body, code;
		public long time;
	}

	/** One request received by the error log upload: its query, content type, body and form parts. */
	public static class LogUpload {
		public String query, contentType, user;
		public byte[] body;
		public Map<String, Request.Part> parts = new LinkedHashMap<>();
		public long time;
	}

	public static class Push {
		public String user, text;
		public long time;
	}

	public final JSONObject config;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> tokens = new LinkedHashMap<>();
	public final Map<String, Category> categories = new LinkedHashMap<>();
	public final Map<String, Base> bases = new LinkedHashMap<>();
	public final Map<String, Song> songs = new LinkedHashMap<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<Favorite> favorites = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final Map<String, Competition> competitions = new LinkedHashMap<>();
	public final Map<String, Show> shows = new LinkedHashMap<>();
	public final Map<String, QueueEntry> queue = new LinkedHashMap<>();
	public final Map<String, Product> products = new LinkedHashMap<>();
	public final Map<String, Order> orders = new LinkedHashMap<>();
	public final List<Report> reports = new ArrayList<>();
	public final List<Mail> mails = new ArrayList<>();
	public final List<LogUpload> logs = new ArrayList<>();
	public final List<Push> pushes = new ArrayList<>();

	private int nextId = 5000;

	public Store(Path seedFile) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		config = seed.getJSONObject("config");

		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getString("id");
			u.username = o.getString("username");
			u.email = o.getString("email");
			u.password = o.getString("password");
			u.premiumUntil = o.optInt("premium_days") > 0 ? now + o.getInt("premium_days") * DAY : 0;
			u.credits = o.optInt("credits");
			u.about = o.optString("about");
			u.avatar = o.optString("avatar");
			u.country = o.optString("country");
			u.phone = o.optString("phone");
			u.privileges = o.optString("privileges", "user");
			u.verification = o.optString("verification", "NOT_VERIFIED");
			u.googleId = o.isNull("google_id") ? null : o.getString("google_id");
			u.facebookId = o.isNull("facebook_id") ? null : o.getString("facebook_id");
			users.put(u.id, u);
		}

		a = seed.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			Category c = new Category();
			c.id = a.getJSONObject(i).getString("id");
			c.name = a.getJSONObject(i).getString("name");
			categories.put(c.id, c);
		}

		a = seed.getJSONArray("bases");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Base b = new Base();
			b.id = o.getString("id");
			b.type = o.getString("type");
			b.duetId = o.optString("duet_id", null);
			b.celebrity = o.optString("celebrity", null);
			b.artist = o.getString("artist");
			b.title = o.getString("title");
			b.fileName = o.getString("b_file_name");
			b.album = o.getString("album");
			b.length = o.getInt("length");
			b.fixCut = o.optString("fix_cut", "0");
			b.tv = o.optBoolean("tv");
			JSONArray cats = o.getJSONArray("categories");
			for (int j = 0; j < cats.length(); j++) b.categories.add(cats.getString(j));
			JSONArray pages = o.getJSONArray("lyrics");
			for (int j = 0; j < pages.length(); j++) {
				LyricPage p = new LyricPage();
				p.singer = pages.getJSONObject(j).getInt("singer");
				JSONArray lines = pages.getJSONObject(j).getJSONArray("lines");
				for (int k = 0; k < lines.length(); k++) p.lines.add(lines.getString(k));
				b.lyrics.add(p);
			}
			bases.put(b.id, b);
		}

		a = seed.getJSONArray("songs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Song s = new Song();
			s.id = o.getString("id");
			s.type = o.getString("type");
			s.user = o.getString("user");
			s.base = o.getString("base");
			s.time = now - (long) (o.getDouble("hours_ago") * HOUR);
			s.views = o.optInt("views");
			s.earlierLikes = o.optInt("earlier_likes");
			s.competition = o.optString("competition", "");
			s.extension = o.optString("extension", "mp3");
			s.fileExtension = "mp3";
			s.title = bases.get(s.base).title;
			s.artist = bases.get(s.base).artist;
			songs.put(s.id, s);
		}

		a = seed.getJSONArray("likes");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Like l = new Like();
			l.user = o.getString("user");
			l.song = o.getString("song");
			l.time = now - (long) (o.getDouble("hours_ago") * HOUR);
			likes.add(l);
		}

		a = seed.getJSONArray("favorites");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Favorite f = new Favorite();
			f.id = o.getString("id");
			f.user = o.getString("user");
			f.song = o.getString("song");
			favorites.add(f);
		}

		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Comment c = new Comment();
			c.id = newId();
			c.user = o.getString("user");
			c.song = o.getString("song");
			c.text = o.getString("text");
			c.time = now - (long) (o.getDouble("hours_ago") * HOUR);
			comments.add(c);
		}

		a = seed.getJSONArray("competitions");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Competition c = new Competition();
			c.id = o.getString("id");
			c.title = o.getString("title");
			c.image = o.getString("image");
			c.start = now + o.getInt("start_days") * DAY;
			c.end = now + o.getInt("end_days") * DAY;
			c.country = o.optString("country");
			c.embed = o.optString("embed");
			c.rules = o.optString("rules");
			c.premium = o.optString("premium", "0");
			if (!o.isNull("registrable")) {
				c.registrable = new ArrayList<>();
				JSONArray r = o.getJSONArray("registrable");
				for (int j = 0; j < r.length(); j++) c.registrable.add(r.getString(j));
			}
			JSONArray b = o.getJSONArray("bases");
			for (int j = 0; j < b.length(); j++) c.bases.add(b.getString(j));
			competitions.put(c.id, c);
		}

		a = seed.getJSONArray("shows");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Show s = new Show();
			s.id = o.getString("id");
			s.name = o.getString("name");
			s.image = o.getString("image");
			String date = day.format(new Date(now + o.getInt("in_days") * DAY));
			s.time = parseTime(date + " " + o.getString("time"));
			shows.put(s.id, s);
		}

		a = seed.getJSONArray("queue");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			QueueEntry q = new QueueEntry();
			q.id = o.getString("id");
			q.show = o.getString("show");
			q.song = o.getString("song");
			q.time = now - (long) (o.getDouble("hours_ago") * HOUR);
			q.winner = o.optBoolean("winner");
			JSONArray v = o.getJSONArray("voters");
			for (int j = 0; j < v.length(); j++) q.voters.add(v.getString(j));
			queue.put(q.id, q);
		}

		a = seed.getJSONArray("products");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Product p = new Product();
			p.sku = o.getString("sku");
			p.platform = o.getString("platform");
			p.credits = o.optInt("credits");
			p.premiumDays = o.optInt("premium_days");
			products.put(p.sku, p);
		}
	}

	public synchronized String newId() {
		return "" + (nextId++);
	}

	public String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return token;
	}

	public User userByToken(String token) {
		if (token == null) return null;
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	public User userByName(String username) {
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(username)) return u;
		}
		return null;
	}

	/** The user who sang the song: the solo singer, or the app user who joined the duet. */
	public User singer(Song s) {
		return users.get(s.user);
	}

	/** For a duet, the first voice: the celebrity of a celebrity-duet base, else the singer himself (he sang both parts). */
	public User firstVoice(Song s) {
		Base b = bases.get(s.base);
		return b != null && b.celebrity != null ? users.get(b.celebrity) : users.get(s.user);
	}

	public int likeCount(Song s) {
		int n = s.earlierLikes;
		for (Like l : likes) {
			if (l.song.equals(s.id)) n++;
		}
		return n;
	}

	public int likeCountBetween(Song s, long from, long to) {
		int n = 0;
		for (Like l : likes) {
			if (l.song.equals(s.id) && l.time >= from && l.time < to) n++;
		}
		return n;
	}

	public boolean hasLiked(User u, Song s) {
		if (u == null) return false;
		for (Like l : likes) {
			if (l.song.equals(s.id) && l.user.equals(u.id)) return true;
		}
		return false;
	}

	public int likesGivenSince(User u, long since) {
		int n = 0;
		for (Like l : likes) {
			if (l.user.equals(u.id) && l.time >= since) n++;
		}
		return n;
	}

	public int commentCount(Song s) {
		int n = 0;
		for (Comment c : comments) {
			if (c.song.equals(s.id)) n++;
		}
		return n;
	}

	public Favorite favorite(User u, Song s) {
		for (Favorite f : favorites) {
			if (f.user.equals(u.id) && f.song.equals(s.id)) return f;
		}
		return null;
	}

	/** The next show still to be broadcast, or null. */
	public Show nextShow() {
		long now = System.currentTimeMillis();
		Show next = null;
		for (Show s : shows.values()) {
			if (s.time > now && (next == null || s.time < next.time)) next = s;
		}
		return next;
	}

	/** The show broadcast last, or null. */
	public Show lastShow() {
		long now = System.currentTimeMillis();
		Show last = null;
		for (Show s : shows.values()) {
			if (s.time <= now && (last == null || s.time > last.time)) last = s;
		}
		return last;
	}

	public QueueEntry queueEntry(Show show, Song song) {
		if (show == null) return null;
		for (QueueEntry q : queue.values()) {
			if (q.show.equals(show.id) && q.song.equals(song.id)) return q;
		}
		return null;
	}

	public void deleteSong(Song s) {
		songs.remove(s.id);
		likes.removeIf(l -> l.song.equals(s.id));
		favorites.removeIf(f -> f.song.equals(s.id));
		comments.removeIf(c -> c.song.equals(s.id));
		queue.values().removeIf(q -> q.song.equals(s.id));
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static long parseTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(text, e);
		}
	}
}
