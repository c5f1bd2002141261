/*
 * Application subclass whose onCreate builds process-wide state in a fixed order and publishes it
 * through static fields that the rest of the app reads, such as the settings object, the
 * navigation helper and several controllers. It records the device ID and native library
 * directory, and picks external storage or the cache directory for app files before the settings
 * create their subdirectories. It then reads version data from an asset and from the manifest,
 * hashes the signing certificates, and sets up server URLs, payments, navigation and emoji
 * support. The analytics tracker is created lazily on first request.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.FontRequestEmojiCompatConfig;
import android.support.v4.provider.FontRequest;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.facebook.FacebookController;
import com.zenrotro.gcm.GCMManager;
import com.zenrotro.network.PUSHMessageController;
import com.zenrotro.network.WebSocketManager;
import com.zenrotro.payment.KarakoPaymentController;
import com.zenrotro.tv.R;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.NavigationHelper;
import com.zenrotro.util.USSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Properties;

public class UStarApp extends android.app.Application
{

	/**
	 * Set at the start of onCreate; getDefaultTracker needs it before the tracker can be created.
	 */
	public static UStarApp  app;

	private static Tracker mTracker;

	public static GCMManager gGCMManager = null;
	public static WebSocketManager gWebsocketManager = null;

	public static int mCompetitionID = 0;
	public static int mCurrentCompetitionEntry = 0;
	/** Points to the currently running competition. "null" means it's not running. */
	public static String mRunningCompetitionID = null;

	public static ForgottenPasswordDialog mForgottenPwdDialog = null;

	public static String mGlobalCountryCode = "";

	public static String mCompetitionRulesLink = "";

	public static String gNativeLibDir;
	public static Activity mCurrentActivity = null;
	public static ArrayList<CompetitorListElement> currentCompetitionEntryList = null;

	public static StringWriter RSGlobalErrors;

	public static NavigationHelper gNavigationHelper = null;

	protected final String TAG = "US " + UStarApp.class.getName();

	public static PUSHMessageController gPushMessageController;
	public static FacebookController gFacebookController;

	public static String version;
	public static String versionName;
	public static int versionCode;

	public static String sha1Hash;

	public static USSettings gSettings;

	public static KarakoPaymentController gPaymentController;
	public static USUser gMokaUser;

	@Override
	public void onCreate()
	{
		super.onCreate();
		app = this; 

		// Reset on every process start, so no competition is treated as running until code
		// elsewhere sets it.
		mRunningCompetitionID = null;

		USSettings.androidDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		try
		{
			// On failure the exception is only printed and gNativeLibDir stays null.
			ApplicationInfo ainfo = getApplicationContext().getPackageManager().getApplicationInfo("com.zenrotro.tv",PackageManager.GET_SHARED_LIBRARY_FILES);
			gNativeLibDir = ainfo.nativeLibraryDir;
			Log.v(TAG, "native library dir " + gNativeLibDir);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		File libDir = new File(getApplicationInfo().nativeLibraryDir);
		libDir.list();

		RSGlobalErrors = new StringWriter();
		// Settings are backed by a private preferences file and must exist before the directory
		// and server URL setup calls further down.
		gSettings = new USSettings(this.getSharedPreferences("RisingstarsPrefs", Context.MODE_PRIVATE));
		gPushMessageController = new PUSHMessageController();
		gFacebookController = new FacebookController();
		gGCMManager = new GCMManager(this);

		// Set up the Twitter kit
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),getResources().getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET));
        TwitterConfig twitterConfig = new TwitterConfig.Builder(this).logger(new DefaultLogger(Log.DEBUG)).twitterAuthConfig(authConfig).debug(true).build();
        Twitter.initialize(twitterConfig);

		try {
			// getExternalFilesDir returns null when external storage isn't available, so the
			// resulting exception sends both paths to the cache directory and sets noSDCARD.
			USSettings.APP_DEFAULT_DIR = getExternalFilesDir("").getAbsolutePath();
			USSettings.DEFAULT_ERROR_LOG = getExternalFilesDir("").getAbsolutePath()+"/userror.log";
			Log.i(TAG, "USSettings.APP_DEFAULT_DIR=" + USSettings.APP_DEFAULT_DIR);
		} catch (Exception e) { // in case of no SD CARD
			USSettings.APP_DEFAULT_DIR = getCacheDir().getAbsolutePath();
			USSettings.DEFAULT_ERROR_LOG = getCacheDir().getAbsolutePath() + "/userror.log";
			USSettings.noSDCARD = true;
			Log.i(TAG, "USSettings.APP_DEFAULT_DIR=" + USSettings.APP_DEFAULT_DIR);
		}
		// These run only after APP_DEFAULT_DIR and the log path have been chosen by one of the two
		// branches above.
		gSettings.SetBasesDirectory();
		gSettings.SetRecordsDirectory();
		gSettings.SetCameraDirectory();

		//Read version from version.properties
		Properties prop = new Properties();
		// A missing or unreadable file is only logged; version then reads as null.
		try {
			InputStream versionFile = getResources().getAssets().open("version.properties");
			prop.load(versionFile);
			versionFile.close();
		} catch (IOException e) {
			Log.e("version", "cannot read version.properties");
		} catch (Resources.NotFoundException e) {
			Log.e("version", "version.properties not found");
		}
		//Set variables
		version = prop.getProperty("version");
		Log.i("version", "" + version);

		try {
			// Name and code come from the installed package's manifest; on lookup failure both
			// keep their defaults, null and 0.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("version", "unable to get version info from manifest");
		}

        try
        {
            // Each signing certificate is hashed with SHA-1 and Base64-encoded with the DEFAULT
            // flag, which adds a trailing newline; with several signatures sha1Hash keeps the last
            // one.
            PackageInfo info = getPackageManager().getPackageInfo("com.zenrotro.tv", PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures)
                    {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        byte[] digest = md.digest();
                        Log.d("KeyHash:", Base64.encodeToString(digest, Base64.DEFAULT));
                        sha1Hash = Base64.encodeToString(digest, Base64.DEFAULT);
                    } }
            catch (PackageManager.NameNotFoundException e)
            {
                AppUtil.universalException(e,TAG);
            }
            catch (NoSuchAlgorithmException e)
            {
                AppUtil.universalException(e,TAG);
            }

		// Server URLs are set up after settings and directories and before the payment controller
		// is built.
		gSettings.InitServerURLs();

		gPaymentController = new KarakoPaymentController(this);

		gNavigationHelper = new NavigationHelper();

		initEmojiCompat();
	}

	/**
	 * Synchronized so concurrent first calls create only one tracker; every later call returns
	 * that same instance.
	 */
	synchronized public static Tracker getDefaultTracker()
	{
		if(mTracker == null)
		{
			mTracker = GoogleAnalytics.getInstance(app).newTracker( "UA-XXXXXXXXX-X");
		}
		return mTracker;
	}

	private void initEmojiCompat()
	{
		// Use a downloadable font for EmojiCompat
		FontRequest fontRequest = new FontRequest(
				"com.google.android.gms.fonts",
				"com.google.android.gms",
				"Noto Color Emoji Compat",
				R.array.google_fonts_certs);

		EmojiCompat.Config config;
		config = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest)
				.setReplaceAll(true)
				.registerInitCallback(new EmojiCompat.InitCallback() {
					@Override
					public void onInitialized() {
						Log.i(TAG, "EMOJI: EmojiCompat initialized");
					}

					@Override
					public void onFailed(@Nullable Throwable throwable) {
						Log.e(TAG, "EmojiCompat initialization failed!!!!", throwable);
					}
				});

		// Font loading runs in the background; the callbacks above only log success or failure,
		// and onCreate returns without waiting.
		EmojiCompat.init(config);
	}
}
