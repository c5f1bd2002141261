package com.zenrotro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenrotro.app.UStarApp;
import com.zenrotro.network.PaymentService;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.payment.PaybackCallback;
import com.zenrotro.payment.Purchase;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.user.USUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppUtil {
	protected static final String TAG = "US " + AppUtil.class.getName();

	/** Written at the end of an encrypted media file; its presence is what isMediaEncrypted checks. */
	private static final byte[] MEDIA_MARK = "USMEDIA1".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] MEDIA_KEY = "zenrotro-karaoke-base".getBytes(StandardCharsets.US_ASCII);

	/** Extension of the file that describes one of my recordings (a serialized MyRecording). */
	private static final String PERFORMANCE_FILE_EXT = ".rsp";
	private static final String PERFORMANCE_DATE_FORMAT = "yyyy-LL-dd HH:mm:ss";

	/** Name of the activity that installed the crash handler last; written into the error log. */
	private static String sErrorLogActivity = "";

	/**
	 * Logs an exception that the caller has caught and goes on without.
	 */
	public static void universalException(Throwable ex, String tag) {
		Log.e(tag, "" + ex.getMessage(), ex);
	}

	/**
	 * Reads a whole text file; null when it can't be read.
	 */
	public static String ReadTextFile(String path) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} catch (Exception ex) {
			universalException(ex, TAG);
			return null;
		}
		return text.toString();
	}

	/**
	 * The value under key as text (a JSON null gives "null"); null when the key is missing.
	 */
	public static String getAJSONValue(JSONObject obj, String key) {
		try {
			if (obj.has(key)) {
				return obj.getString(key);
			}
		} catch (JSONException ex) {
			universalException(ex, TAG);
		}
		return null;
	}

	/**
	 * Sends an event hit (category, action, label) through the app's tracker. The hit map uses
	 * the analytics parameter keys ("&t" hit type, "&ec" / "&ea" / "&el", "&cd" screen name).
	 */
	public static void sendGAEvent(String category, String action, String label) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		hit.put("&el", label);
		UStarApp.getDefaultTracker().send(hit);
	}

	public static void sendGAScreenEvent(String screenName) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		hit.put("&cd", screenName);
		UStarApp.getDefaultTracker().send(hit);
	}

	/**
	 * Switches the resources of context to the language code lang ("en", ...).
	 */
	public static void setLocale(Context context, String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Crashes are appended to USSettings.DEFAULT_ERROR_LOG (the file the settings screen uploads)
	 * and to UStarApp.RSGlobalErrors, then handed to the handler that was there before.
	 */
	public static void addUncaughtExceptionHandler(Activity activity) {
		sErrorLogActivity = activity.getClass().getSimpleName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ErrorLogHandler) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new ErrorLogHandler(current));
	}

	private static class ErrorLogHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler mPrevious;

		ErrorLogHandler(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " " + sErrorLogActivity + " (" + thread.getName() + ")\n" + trace + "\n";

			if (UStarApp.RSGlobalErrors != null) {
				UStarApp.RSGlobalErrors.append(entry);
			}
			try (FileWriter writer = new FileWriter(USSettings.DEFAULT_ERROR_LOG, true)) {
				writer.write(entry);
			} catch (Exception e) {
				universalException(e, TAG);
			}

			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, ex);
			}
		}
	}

	public static void requestAudioFocus(Activity activity) {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				Log.d(TAG, "Audio focus change: " + focusChange);
			}
		}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Log.d(TAG, "Audio focus request result: " + result);
	}

	/**
	 * Loads the user stored at login (the stored_app_* settings) into UStarApp.gMokaUser.
	 * Returns false when no user is stored.
	 */
	public static boolean CheckUserIsLoggedIn() {
		USSettings settings = UStarApp.gSettings;
		String userid = settings.getSetting("stored_app_userid", "");
		if ("".equals(userid)) {
			return false;
		}

		if (UStarApp.gMokaUser == null || !userid.equals(UStarApp.gMokaUser.userid)) {
			UStarApp.gMokaUser = new USUser();
		}
		USUser user = UStarApp.gMokaUser;
		user.userid = userid;
		user.email = settings.getSetting("stored_app_email", "");
		user.password = settings.getSetting("stored_app_password", "");
		user.username = settings.getSetting("stored_app_username", (String) null);
		user.avatarURL = settings.getSetting("stored_app_useravatar", (String) null);
		user.privileges = settings.getSetting("stored_app_privileges", (String) null);
		user.tokenID = settings.getSetting("stored_app_user_token_id", (String) null);
		return true;
	}

	/**
	 * Forgets the logged-in user: the stored login settings and the push connection opened for
	 * that user. UStarApp.gMokaUser stays until the next login replaces it, as the settings screen
	 * still reads it after its logout (its back opens the user's profile).
	 */
	public static boolean logoutFromApplication() {
		SharedPreferences prefs = UStarApp.gSettings.getSettings();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("stored_")) {
				editor.remove(key);
			}
		}
		boolean cleared = editor.commit();

		if (UStarApp.gWebsocketManager != null) {
			try {
				UStarApp.gWebsocketManager.closeConnection();
			} catch (Exception ex) {
				universalException(ex, TAG);
			}
			UStarApp.gWebsocketManager = null;
		}
		return cleared;
	}

	/**
	 * Hex SHA-1 of email followed by password, the form the backend checks; null on failure.
	 */
	public static String generateHash(String email, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest((email + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception ex) {
			universalException(ex, TAG);
			return null;
		}
	}

	/**
	 * Initials shown in place of a missing avatar: "John Smith" gives "JS", "singer" gives "S".
	 */
	public static String bindCharactersFromUsername(String username) {
		if (username == null) {
			return "";
		}
		StringBuilder initials = new StringBuilder();
		for (String part : username.trim().split("[\\s._-]+")) {
			if (part.length() > 0) {
				initials.appendCodePoint(part.codePointAt(0));
				if (initials.length() >= 2) {
					break;
				}
			}
		}
		return initials.toString().toUpperCase(Locale.getDefault());
	}

	/**
	 * The text without accents: "Éva" gives "Eva".
	 */
	public static String unAccent(String text) {
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Reports a purchase to the server (PaymentService). On "OK" a subscription (type 0, and 5 /
	 * 6 for weekly / monthly found in the inventory) makes the user premium and karabucks (types
	 * 1-4: 5, 20, 50, 100) are consumed so they can be bought again; then cb.success(). A refusal
	 * calls cb.failed(); an order the server already holds still consumes karabucks. cb may be null.
	 */
	public static void SuccessfulPurchaseFromInventory(Purchase purchase, int type, String buyerUserId, PaybackCallback cb) {
		boolean success = false;
		try {
			String response = new PaymentService().execute(purchase.getOriginalJson(), purchase.getSignature(), buyerUserId).get();
			Log.d(TAG, "Purchase " + purchase.getSku() + " type " + type + " server reply: " + response);
			JSONObject json = new JSONObject(response);

			if (json.has("status") && json.getString("status").equalsIgnoreCase("OK")) {
				if (type == 0 || type == 5 || type == 6) {
					if (UStarApp.gMokaUser != null) {
						UStarApp.gMokaUser.mPremium = true;
					}
				} else {
					consumeKarabucks(purchase, type);
				}
				success = true;
			} else if (json.has("error")) {
				String error = json.getString("error");
				Log.d(TAG, "Purchase refused by the server: " + error);
				if (error.equalsIgnoreCase("EXISTING_ORDER")) {
					consumeKarabucks(purchase, type);
				}
			}
		} catch (Exception ex) {
			universalException(ex, TAG);
		}

		if (cb != null) {
			if (success) {
				cb.success();
			} else {
				cb.failed();
			}
		}
	}

	private static void consumeKarabucks(Purchase purchase, int type) {
		KarakoPaymentController controller = UStarApp.gPaymentController;
		switch (type) {
			case 1:
				controller.consume_karabucks_5(purchase);
				break;
			case 2:
				controller.consume_karabucks_20(purchase);
				break;
			case 3:
				controller.consume_karabucks_50(purchase);
				break;
			case 4:
				controller.consume_karabucks_100(purchase);
				break;
			default:
				break;
		}
	}

	/**
	 * The current subscription period (start, end) as "yyyy-MM-dd", counted from the purchase time
	 * in steps of the premium type's length (a month when the type is not known), so an
	 * auto-renewed subscription shows its next renewal date. Without a purchase there is no date.
	 */
	public static Pair<String, String> calculateSubscriptionEndDate(long purchaseTime) {
		if (purchaseTime == 0) {
			return new Pair<String, String>("", "");
		}
		int field = Calendar.MONTH;
		int amount = 1;
		if (KarakoPaymentController.mPremiumType == KarakoPaymentController.PREMIUM_TYPE.WEEKLY) {
			field = Calendar.DAY_OF_YEAR;
			amount = 7;
		} else if (KarakoPaymentController.mPremiumType == KarakoPaymentController.PREMIUM_TYPE.YEARLY) {
			field = Calendar.YEAR;
		}

		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(purchaseTime);
		Calendar end = (Calendar) start.clone();
		end.add(field, amount);
		long now = System.currentTimeMillis();
		while (end.getTimeInMillis() <= now) {
			start = (Calendar) end.clone();
			end.add(field, amount);
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return new Pair<String, String>(format.format(start.getTime()), format.format(end.getTime()));
	}

	/**
	 * A base can be sung when both its music (.mp3) and its lyrics (.ulf) are in APP_BASES_DIR.
	 */
	public static boolean checkBaseExistance(String baseName) {
		return new File(USSettings.APP_BASES_DIR + baseName + ".mp3").exists()
				&& new File(USSettings.APP_BASES_DIR + baseName + ".ulf").exists();
	}

	/**
	 * Unpacks zipFile into targetDir; false when it can't be read or an entry would land outside.
	 */
	public static boolean UnZipFile(String zipFile, String targetDir) {
		File dir = new File(targetDir);
		byte[] buffer = new byte[8192];
		try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
			String dirPath = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(dirPath)) {
					Log.e(TAG, "Zip entry outside the target directory: " + entry.getName());
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = zip.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
			}
			return true;
		} catch (IOException ex) {
			universalException(ex, TAG);
			return false;
		}
	}

	/**
	 * Toggles a media file in place: a plain file is scrambled and marked, a marked one is
	 * restored. Callers check isMediaEncrypted first to get the state they want.
	 */
	public static void encryptDecriptMedia(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			Log.w(TAG, "No media file at " + path);
			return;
		}
		boolean encrypted = isMediaEncrypted(path);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			long length = encrypted ? raf.length() - MEDIA_MARK.length : raf.length();
			byte[] buffer = new byte[64 * 1024];
			long pos = 0;
			while (pos < length) {
				int n = (int) Math.min(buffer.length, length - pos);
				raf.seek(pos);
				raf.readFully(buffer, 0, n);
				for (int i = 0; i < n; i++) {
					buffer[i] ^= MEDIA_KEY[(int) ((pos + i) % MEDIA_KEY.length)];
				}
				raf.seek(pos);
				raf.write(buffer, 0, n);
				pos += n;
			}
			if (encrypted) {
				raf.setLength(length);
			} else {
				raf.seek(length);
				raf.write(MEDIA_MARK);
			}
		} catch (IOException ex) {
			universalException(ex, TAG);
		}
	}

	public static boolean isMediaEncrypted(String path) {
		File file = new File(path);
		long length = file.length();
		if (length < MEDIA_MARK.length) {
			return false;
		}
		byte[] tail = new byte[MEDIA_MARK.length];
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.seek(length - tail.length);
			raf.readFully(tail);
		} catch (IOException ex) {
			universalException(ex, TAG);
			return false;
		}
		return Arrays.equals(tail, MEDIA_MARK);
	}

	/**
	 * Deletes the downloaded bases (music and lyrics) from APP_BASES_DIR.
	 */
	public static void deleteCachedBaseFiles() {
		File[] files = new File(USSettings.APP_BASES_DIR).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && !file.delete()) {
				Log.w(TAG, "Cannot delete " + file);
			}
		}
	}

	/**
	 * Deletes the cached base list of one sing-a-song page (APP_DEFAULT_DIR/<page>_rssongdata.data).
	 */
	public static void deleteCachedSingaSongDataFile(int page) {
		File file = new File(USSettings.APP_DEFAULT_DIR + "/" + page + "_" + USSettings.SING_A_SONG_DATA_FILE);
		if (file.exists() && !file.delete()) {
			Log.w(TAG, "Cannot delete " + file);
		}
	}

	/**
	 * Writes (or updates) the performance file of a recording: a serialized MyRecording kept
	 * beside the recording as <recording without extension>.rsp. An existing file keeps its date
	 * and base volume.
	 */
	public static void createRSPerformanceFile(String recordPath, String songName, String artist, String baseName,
			String recordingLength, boolean hasHeadset, boolean isSolo, boolean audioOnly, boolean uploaded,
			int latency, String albumID, String baseID, String duetID) {
		String performancePath = performanceFilePath(recordPath);
		File recordFile = new File(recordPath);

		MyRecording recording = readPerformanceFile(new File(performancePath));
		if (recording == null) {
			recording = new MyRecording();
			recording.date = new SimpleDateFormat(PERFORMANCE_DATE_FORMAT, Locale.US).format(new Date());
			recording.baseVolume = 0.8f;
		}
		recording.songName = songName;
		recording.songArtist = artist;
		recording.songFile = recordFile.getName();
		recording.songNameFullPath = recordPath;
		recording.localSongFile = recordPath;
		recording.karaokeBase = baseName;
		recording.recordingLength = recordingLength;
		recording.hasHeadset = hasHeadset;
		recording.isSolo = isSolo;
		recording.audio_only = audioOnly;
		recording.uploaded = uploaded;
		recording.latency = latency;
		recording.album = albumID;
		recording.baseID = baseID;
		recording.duetID = duetID;
		recording.isOnMobileDevice = true;
		recording.fileSize = recordFile.length();
		recording.configFilename = performancePath;

		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(performancePath))) {
			out.writeObject(recording);
		} catch (IOException ex) {
			universalException(ex, TAG);
		}
	}

	/**
	 * My recordings, newest first, read from the performance files in directory (null means
	 * USSettings.APP_RECORDS_DIR).
	 */
	public static ArrayList<MyRecording> readMyPerformanceFiles(String directory) {
		ArrayList<MyRecording> recordings = new ArrayList<MyRecording>();
		File[] files = new File(directory == null ? USSettings.APP_RECORDS_DIR : directory).listFiles();
		if (files == null) {
			return recordings;
		}
		for (File file : files) {
			if (file.getName().endsWith(PERFORMANCE_FILE_EXT)) {
				MyRecording recording = readPerformanceFile(file);
				if (recording != null) {
					recordings.add(recording);
				}
			}
		}
		Collections.sort(recordings);
		return recordings;
	}

	/**
	 * Deletes a recording with its mixed result and its performance file; true when the
	 * performance file is gone.
	 */
	public static boolean DeletePerformance(MyRecording recording) {
		String path = recording.songNameFullPath;
		String withoutExt = path.substring(0, path.lastIndexOf('.'));
		new File(path).delete();
		new File(withoutExt + "_result.mp4").delete();
		new File(withoutExt + "_result.m4a").delete();

		File performanceFile = new File(recording.configFilename != null ? recording.configFilename : performanceFilePath(path));
		performanceFile.delete();
		return !performanceFile.exists();
	}

	private static String performanceFilePath(String recordPath) {
		return recordPath.substring(0, recordPath.lastIndexOf('.')) + PERFORMANCE_FILE_EXT;
	}

	private static MyRecording readPerformanceFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (MyRecording) in.readObject();
		} catch (Exception ex) {
			universalException(ex, TAG);
			return null;
		}
	}

	/**
	 * Saves bitmap as a JPEG in APP_CAMERA_DIR and returns its full path (null on failure).
	 */
	public static String StoreImage(Bitmap bitmap) {
		File file = new File(USSettings.APP_CAMERA_DIR,
				"avatar_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException ex) {
			universalException(ex, TAG);
			return null;
		}
		return file.getAbsolutePath();
	}

	public static void copyFileFromAsset(Context context, String assetPath, String destination) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			copyStream(in, destination);
		} catch (IOException ex) {
			universalException(ex, TAG);
		}
	}

	/**
	 * Copies the raw resource named rawName (res/raw/<rawName>.*) to destination.
	 */
	public static void copyFileFromRawToSDCard(Context context, String rawName, String destination) {
		int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
		try (InputStream in = context.getResources().openRawResource(id)) {
			copyStream(in, destination);
		} catch (Exception ex) {
			universalException(ex, TAG);
		}
	}

	private static void copyStream(InputStream in, String destination) throws IOException {
		try (OutputStream out = new FileOutputStream(destination)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}

	/**
	 * Shows drawableRes in the ImageView imageViewId as wide as the screen, with the height that
	 * keeps the picture's proportions.
	 */
	public static void makeImageViewFillWidthAndKeepAspectRatio(Activity activity, int drawableRes, int imageViewId) {
		ImageView imageView = (ImageView) activity.findViewById(imageViewId);
		Drawable drawable = activity.getResources().getDrawable(drawableRes, activity.getTheme());
		int width = activity.getResources().getDisplayMetrics().widthPixels;

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width;
		if (drawable.getIntrinsicWidth() > 0) {
			params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		}
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(drawable);
	}

	/**
	 * Posts the error log (USSettings.DEFAULT_ERROR_LOG) to the log service as multipart form
	 * data: "uploaded_file" plus "userid", "deviceid" and "version". Blocking: call it off the
	 * UI thread. With deleteAfterUpload the log is removed once the server answers 200.
	 */
	public static void uploadLogcatInfoToServer(boolean deleteAfterUpload) {
		File logFile = new File(USSettings.DEFAULT_ERROR_LOG);
		String boundary = "----USLogBoundary" + System.currentTimeMillis();
		String userid = UStarApp.gMokaUser != null ? UStarApp.gMokaUser.userid : "";

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UStarApp.gSettings.getLogCatServiceURL()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			try (DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					InputStream in = new FileInputStream(logFile)) {
				writeFormField(out, boundary, "userid", userid);
				writeFormField(out, boundary, "deviceid", "" + USSettings.androidDeviceID);
				writeFormField(out, boundary, "version", "" + UStarApp.versionName);

				out.writeBytes("--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + logFile.getName() + "\"\r\n");
				out.writeBytes("Content-Type: text/plain\r\n\r\n");
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.writeBytes("\r\n--" + boundary + "--\r\n");
				out.flush();
			}

			int responseCode = connection.getResponseCode();
			Log.d(TAG, "Error log upload answered " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK && deleteAfterUpload) {
				logFile.delete();
			}
		} catch (Exception ex) {
			universalException(ex, TAG);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeFormField(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.writeBytes("--" + boundary + "\r\n");
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		out.write(value.getBytes(StandardCharsets.UTF_8));
		out.writeBytes("\r\n");
	}
}
