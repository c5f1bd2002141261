// Part of the backend stand-in: generated files (a base's mp3 made with the ffmpeg command, its ULF lyrics, the base zip, solid-colour PNG pictures).
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Media {

	private static File sDir;
	private static final Map<String, byte[]> sZips = new HashMap<>();

	private static synchronized File dir() throws IOException {
		if (sDir == null) {
			sDir = Files.createTempDirectory("backend-media").toFile();
			sDir.deleteOnExit();
		}
		return sDir;
	}

	/** A sine tone as long as the base, made once per base with ffmpeg and kept in a temp folder. */
	public static synchronized byte[] mp3(Store.Base b) throws IOException {
		File out = new File(dir(), b.fileName + "_" + b.length + ".mp3");
		if (!out.exists()) {
			int frequency = 220 + Math.abs(b.fileName.hashCode() % 440);
			File tmp = new File(dir(), b.fileName + ".part.mp3");
			Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
					"-i", "sine=frequency=" + frequency + ":duration=" + b.length,
					"-ac", "1", "-ar", "22050", "-b:a", "48k", tmp.getAbsolutePath())
					.redirectErrorStream(true).start();
			byte[] log = p.getInputStream().readAllBytes();
			try {
				if (p.waitFor() != 0 || !tmp.exists()) {
					throw new IOException("ffmpeg failed: " + new String(log, StandardCharsets.UTF_8));
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (!tmp.renameTo(out)) throw new IOException("cannot rename " + tmp);
		}
		return Files.readAllBytes(out.toPath());
	}

	/**
	 * The lyrics in the ULF form the recorder reads: pages with start and end in milliseconds and
	 * the singer, lines with the full text and word parts (full text = parts joined by one space).
	 * The pages share the song after a two-second intro, words evenly within their line.
	 */
	public static String ulf(Store.Base b) {
		JSONArray pages = new JSONArray();
		long intro = 2000, outro = 1000;
		long span = Math.max(1000, b.length * 1000L - intro - outro);
		int pageCount = Math.max(1, b.lyrics.size());
		long pageLength = span / pageCount;
		for (int i = 0; i < b.lyrics.size(); i++) {
			Store.LyricPage page = b.lyrics.get(i);
			long pageStart = intro + i * pageLength;
			long lineLength = pageLength / Math.max(1, page.lines.size());
			JSONArray lines = new JSONArray();
			for (int j = 0; j < page.lines.size(); j++) {
				String[] words = page.lines.get(j).trim().split("\\s+");
				long lineStart = pageStart + j * lineLength;
				long wordLength = lineLength / words.length;
				JSONArray parts = new JSONArray();
				for (int k = 0; k < words.length; k++) {
					long start = lineStart + k * wordLength;
					parts.put(Json.obj("text", words[k], "starttime", "" + start, "endtime", "" + (start + wordLength - 20)));
				}
				lines.put(Json.obj("fulltext", String.join(" ", words), "parts", parts));
			}
			pages.put(Json.obj("starttime", "" + pageStart, "endtime", "" + (pageStart + pageLength), "singer", page.singer, "lines", lines));
		}
		JSONObject ulf = Json.obj("version", "1", "generating date", Store.formatTime(System.currentTimeMillis()),
				"title", b.title, "artist", b.artist, "pages", pages);
		return ulf.toString();
	}

	/** <b_file_name>.zip holding <b_file_name>.mp3 and <b_file_name>.ulf. */
	public static synchronized byte[] zip(Store.Base b) throws IOException {
		String key = b.fileName + "_" + b.length + "_" + b.lyrics.hashCode();
		byte[] cached = sZips.get(key);
		if (cached != null) return cached;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			zip.putNextEntry(new ZipEntry(b.fileName + ".mp3"));
			zip.write(mp3(b));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry(b.fileName + ".ulf"));
			zip.write(ulf(b).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		cached = buf.toByteArray();
		sZips.put(key, cached);
		return cached;
	}

	/** A width x height PNG of one colour (0xRRGGBB). */
	public static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0);
				for (int x = 0; x < width; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			while (!deflater.finished()) compressed.write(chunk, 0, deflater.deflate(chunk));
			deflater.end();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", compressed.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
