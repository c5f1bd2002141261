// Part of the backend stand-in: the file hosts (files.*, media.example): base zips, song media, duet previews, avatars and placeholder pictures.
package stubs.backend;

import java.io.IOException;

public class FileHost {

	private final Store store;

	public FileHost(Store store) {
		this.store = store;
	}

	public static boolean isFileHost(String host) {
		return host.startsWith("files.") || host.equals("media.example");
	}

	/** Looks the file up under the store's lock; the returned job makes its bytes (ffmpeg may run) outside it. */
	public interface Job {
		Reply run() throws IOException;
	}

	public Job handle(Request r) {
		String path = r.path.replaceAll("/+", "/");
		String name = path.substring(path.lastIndexOf('/') + 1);
		String lower = name.toLowerCase();

		if (path.startsWith("/bases/") && lower.endsWith(".zip")) {
			Store.Base b = baseByFileName(name.substring(0, name.length() - 4));
			if (b == null) return Reply::notFound;
			return () -> Reply.bytes("application/zip", Media.zip(b));
		}
		if (path.startsWith("/songs/")) {
			Store.Song s = store.songs.get(lower.contains(".") ? name.substring(0, name.indexOf('.')) : name);
			if (s == null) return Reply::notFound;
			if (s.media != null) {
				byte[] media = s.media;
				String type = s.mediaType;
				return () -> Reply.bytes(type, media);
			}
			Store.Base b = store.bases.get(s.base);
			return () -> Reply.bytes("audio/mpeg", Media.mp3(b));
		}
		if (path.startsWith("/duets/")) {
			String duetId = lower.contains(".") ? name.substring(0, name.indexOf('.')) : name;
			for (Store.Base b : store.bases.values()) {
				if (duetId.equals(b.duetId)) return () -> Reply.bytes("audio/mpeg", Media.mp3(b));
			}
			return Reply::notFound;
		}
		if (path.startsWith("/pictures/")) {
			String[] segments = path.split("/");
			if (segments.length >= 4) {
				Store.User u = store.users.get(segments[2]);
				if (u != null && u.avatarBytes != null && !u.avatar.isEmpty() && name.startsWith(u.avatar)) {
					byte[] avatar = u.avatarBytes;
					String type = u.avatar.endsWith(".png") ? "image/png" : "image/jpeg";
					return () -> Reply.bytes(type, avatar);
				}
			}
		}
		// Any other picture, or any .jpg, .jpeg or .png path, gets a generated 64x64 PNG instead
		// of stored image bytes; the mask adds at most 0x3f per channel, so red stays 0x40–0x7f,
		// green 0x60–0x9f and blue 0x80–0xbf.
		if (path.startsWith("/pictures/") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
			int colour = 0x406080 + (path.hashCode() & 0x3f3f3f);
			return () -> Reply.bytes("image/png", Media.png(64, 64, colour));
		}
		return Reply::notFound;
	}

	private Store.Base baseByFileName(String fileName) {
		for (Store.Base b : store.bases.values()) {
			if (b.fileName.equals(fileName)) return b;
		}
		return null;
	}
}
