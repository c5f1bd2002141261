/*
 * Holds app-wide configuration. Most of it lives in static fields: storage folders, fixed service
 * addresses and backend endpoint URLs. An instance also wraps a SharedPreferences store for typed
 * reads and writes. InitServerURLs builds the endpoint URLs by joining a versioned backend path
 * with a script name and an action. The Set*Directory methods build subfolder paths from
 * APP_DEFAULT_DIR and create those folders on disk. Because the fields are static, a value set
 * through any instance is seen through every instance, and the last write wins.
 */
package com.zenrotro.util;

import android.content.SharedPreferences;

import com.zenrotro.app.UStarApp;

import java.io.File;

public class USSettings {

	/**
	 * Chooses between the test and live addresses in getMainServiceURL, getSongUploadServiceURL
	 * and getLogCatServiceURL. It is static and not final, so changing it affects every instance
	 * at once.
	 */
	public static boolean TESTING_MODE = false;
	public static int RS_NOTIFICATION_ID = 999999;
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static int CAMERA_X_RES = 480;
	public static int CAMERA_Y_RES = 640;

    public static boolean noSDCARD = false;
	/**
	 * Set by SetBasesDirectory, SetCameraDirectory and SetRecordsDirectory to APP_DEFAULT_DIR plus
	 * a fixed subfolder. Each path ends in a slash, so a caller can append a file name directly.
	 */
	public static String APP_BASES_DIR;
    public static String APP_CAMERA_DIR;
	public static String APP_RECORDS_DIR;
    /**
     * Is not assigned in this class and must be set before any Set*Directory call. If it is still
     * null, string concatenation produces the relative path "null/bases/" and the like.
     */
    public static String APP_DEFAULT_DIR;

	public static final String PREFS_NAME = "RisingstarsPrefs";
	public static final String APP_VALIDITY_URL = "http://util.vendor-one.example/build/app_check.php";
	public static final String APP_LOCAL_VERSION_URL = "http://app.partner-one.example/version.php";
	public static final String BASES_DOWNLOAD_URL = "http://files.demo.service-one.example/bases/";
	public static final String ARTIST_IMG_URL = "http://files.demo.service-one.example/bases/";
	public static final String USTAR_CDN_IMAGE_URL = "http://files.service-one.example/pictures/";
	public static final int NUM_OF_LIST_ELEMENTS = 15;
	public static final int MINIMUM_SPACE_IN_MBYTES = 100;
	public static final int RS_CAMERA_AUDIO_RECORD_PERMISSION = 777;
	public static final String LOGO_PATH = "images/logo.png";
	public static final String SING_A_SONG_DATA_FILE = "rssongdata.data";
	// Just for the splash
	public static final long SPLASH_WAIT_TIME = 1500;

	/**
	 * Every typed get and save method reads or writes this store. If it is null, each of those
	 * methods throws a NullPointerException.
	 */
	private SharedPreferences mSettings;

	// Competition
	public static String COMPETITION_URL;
	public static String COMPETITION_KONTES_STAR_URL;
	public static String COMPETITION_KONTES_STAR_INSIDE_URL;
	public static String COMPETITION_FAVORITE_DELETE_URL;
	public static String COMPETITION_ENROLL_URL;
	public static String COMPETITION_SONGS_URL;
	public static String COMPETITION_GETSONG_URL;
	public static String COMPETITION_COMMENT_LIST_URL;
	public static String COMPETITION_COMMENT_URL;
	public static String COMPETITION_REGISTERABLE;
	public static String COMPETITION_BASECHECK_URL;
	public static String REPORT_ABUSE_URL;

	public static String COMPETITION_DAILY_URL;
	public static String COMPETITION_LATEST_URL;

	// URLs related to songs
	public static String SONG_BASES_URL;
	public static String DUET_BASES_URL;
	public static String BASES_CATEGORIES_URL;
	public static String CATEGORIES_WITH_BASES_URL;
	public static String TRENDING_SONGS;
	public static String TOP_SONGS;
	public static String COUNT_PLAY_STAT;
	public static String USER_STAT;
	public static String GET_COMMENTS_SOLO;
	public static String GET_COMMENTS_DUET;
	public static String ADD_COMMENTS_SOLO;
	public static String ADD_COMMENTS_DUET;
	public static String VOTE_SOLO_URL;
	public static String VOTE_DUET_URL;
	public static String LIKE_SOLO_URL;
	public static String LIKE_DUET_URL;
	public static String REGISTRATION_URL;

	public static String LATEST_SONGS;
	public static String USER_ALL_INFORMATION;
	public static String USER_SOLO_SONGS;
	public static String DUETS_URL;
	public static String BASES_BY_ARTIST_URL;
	public static String USER_LOGIN;
	public static String USER_LOGIN_FB;
	public static String USER_SEND_EMAIL;
	public static String USER_INFORMATION;
	public static String USER_PARTNERCODE_URL;
	public static String USER_CHECKVERIFICATION_URL;
	public static String USER_SEND_VERIFICATION_MAIL_URL;
	public static String USER_ALL_SONGS;
	public static String USER_DUET_SONGS;
	public static String USER_FAVORITE_SONGS;
	public static String DUETS_LATEST_URL;
	public static String DUETS_TOPLIST_URL;
	public static String CELEBDUET_BASE_INFO;
	public static String SEARCH_BASES;
	public static String SEARCH_SONG;
	public static String DUET_CELEB_BASES_URL;
	public static String DUET_CELEB_LIBRARY_BASES_URL;
	public static String SEARCH_USER;
	public static String USER_SEND_PHONE_URL;
	public static String USER_SEND_USER_ABOUT;
	public static String DELETE_USER_SOLO_SONG;
	public static String DELETE_USER_DUET_SONG;
	public static String USER_CREDITS_URL;

	public static String USER_AVATAR_UPLOAD;
	public static String USER_REMOVE_AVATAR;
	public static String DEFAULT_ERROR_LOG;

	public static String NEXT_TV_SHOW;
	public static String USER_TV_SONGS;
	public static String START_TRIAL;
	public static String KARAKO_PRODUCTS ;
    public static String BOOKING_ADD;
	public static String VOTING_BROADCASTED_SONGS;
	public static String TVSHOW_VOTE;

	/**
	 * Unlike the static endpoints, these are per instance. So getMainServiceURL returns null on
	 * any instance that has not run InitServerURLs itself.
	 */
	public String API_URL;
	public String API_TEST_URL;
	public static String MAIN_URL;

    /**
     * This is the path segment placed into every backend URL, for example
     * ".../backend/01/httpdocs/backend.php?function=".
     */
    private final String CURRENT_BACKEND_VERSION = "01";
    /**
     * Stays null until InitServerURLs copies the backend version into it. getSongUploadServiceURL
     * called before then puts the text "null" into the path.
     */
    public static String versioncodeStr = null;

	public USSettings(SharedPreferences settings) {
		mSettings = settings;
	}

    /**
     * Picks the test or live base depending on TESTING_MODE. Callers append a function name to the
     * result.
     */
    public String getMainServiceURL() {
		return TESTING_MODE ? API_TEST_URL : API_URL;
	}

    /**
     * Builds the URL on every call from versioncodeStr rather than reading a stored field, so it
     * always reflects the current version string.
     */
    public String getSongUploadServiceURL (){
        if (TESTING_MODE){
            return "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/karaoke.php?action=upload";
        }else{
            return "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/karaoke.php?action=upload";
        }
    }

	public String LOGCAT_MESSAGES_URL = "http://karaoke.vendor-one.example/mobile/backend/httpdocs/upload/logs.php";
	public String LOGCAT_MESSAGES_TEST_URL = "http://karaoke.vendor-one.example/mobile/backend/httpdocs/upload/logs.php";

	/**
	 * Follows the same TESTING_MODE switch as getMainServiceURL, but uses the fixed log upload
	 * addresses above.
	 */
	public String getLogCatServiceURL() {
		return TESTING_MODE ? LOGCAT_MESSAGES_TEST_URL : LOGCAT_MESSAGES_URL;
	}

	/**
	 * Gives the same result as getSetting(String, boolean) but returns a boxed Boolean.
	 */
	public Boolean getBooleanSetting(String key, boolean _default) {
		return mSettings.getBoolean(key, _default);
	}

	public long getLongSetting(String key, long _default) {
		return mSettings.getLong(key, _default);
	}

	/**
	 * Each save opens its own editor and calls commit(), which writes synchronously and blocks the
	 * caller. Saving several keys therefore costs one write per key.
	 */
	public void saveSetting(String key, String value) {
		mSettings.edit().putString(key, value).commit();
	}

	public void saveSetting(String key, boolean value) {
		mSettings.edit().putBoolean(key, value).commit();
	}

	public void saveSetting(String key, int value) {
		mSettings.edit().putInt(key, value).commit();
	}

	public void saveSetting(String key, long value) {
		mSettings.edit().putLong(key, value).commit();
	}

	/**
	 * SharedPreferences throws a ClassCastException if the key was stored with a different type,
	 * so read each key back with the type it was saved as.
	 */
	public String getSetting(String key, String _default) {
		return mSettings.getString(key, _default);
	}

	public int getSetting(String key, int _default) {
		return mSettings.getInt(key, _default);
	}

	public boolean getSetting(String key, boolean _default) {
		return mSettings.getBoolean(key, _default);
	}

	public SharedPreferences getSettings() {
		return mSettings;
	}

	/**
	 * Replaces the backing store. Later reads and saves go to the new preferences, and values in
	 * the old store are not carried over.
	 */
	public void SetSettings(SharedPreferences mSettings) {
		this.mSettings = mSettings;
	}

	public static String loadBalancerCookie;
	public static String androidDeviceID;

    /**
     * Assigns the static path first, then creates the folder only when it is missing. mkdirs also
     * creates any missing parent folders.
     */
    public void SetBasesDirectory (){
        APP_BASES_DIR = APP_DEFAULT_DIR + "/bases/";
        File basesDir = new File(APP_BASES_DIR);
        if (!basesDir.exists()){
            basesDir.mkdirs();
        }
    }

    public void SetCameraDirectory (){
        APP_CAMERA_DIR = APP_DEFAULT_DIR + "/images/";
        File camDir = new File(APP_CAMERA_DIR);
        if (!camDir.exists()){
            camDir.mkdirs();
        }
    }

	/**
	 * Reuses one baseUrl variable. It is reassigned once per backend script (backend, karaoke,
	 * competition, song, user, tvshow, payment), and each endpoint is that base plus an action
	 * name.
	 */
	public void InitServerURLs (){
		String versionName = UStarApp.versionName;
        // If UStarApp.versionName is null, the split throws before any URL is assigned.
        String[] versionNameSplit = versionName.split("\\.");
        // The path segment comes from the fixed backend version, not from the app's version name.
        versioncodeStr = CURRENT_BACKEND_VERSION;

		// MAIN_URL, API_URL and API_TEST_URL all get the same backend.php base. So TESTING_MODE
		// makes no difference to getMainServiceURL once this has run.
		String baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/backend.php?function=";
		MAIN_URL = baseUrl;
		API_URL = baseUrl;
		API_TEST_URL = baseUrl;
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/karaoke.php?action=";
		SONG_BASES_URL = baseUrl+ "bases&type=solo";
		DUET_BASES_URL = baseUrl+ "bases&type=duet";
		BASES_CATEGORIES_URL = baseUrl + "basecategories";
		CATEGORIES_WITH_BASES_URL = baseUrl + "library";
		// Endpoints ending in "=" expect the caller to append a value. For example, DUETS_URL +
		// "x" yields "...karaoke.php?action=duets&status=x".
		DUETS_URL = baseUrl+ "duets&status=";
		BASES_BY_ARTIST_URL = baseUrl + "basisbyartist";
		CELEBDUET_BASE_INFO = baseUrl + "base";
		SEARCH_BASES = baseUrl + "bases&search=";
		// Only four of the COMPETITION_ fields use competition.php. The other competition song and
		// comment endpoints are built from song.php in the next group.
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/competition.php?action=";
		COMPETITION_URL = baseUrl + "competitions";
		COMPETITION_REGISTERABLE = baseUrl + "registerable";
		COMPETITION_BASECHECK_URL = baseUrl + "basecheck";
		COMPETITION_ENROLL_URL = baseUrl + "enroll";
		// Song listings, per-user song lists, comments, votes, likes, deletions and statistics all
		// share this song.php base.
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/song.php?action=";
		LATEST_SONGS = baseUrl+ "latestsongs" ;
		TRENDING_SONGS = baseUrl+ "trendingsongs" ;
		TOP_SONGS = baseUrl+ "topsongs" ;
		COMPETITION_SONGS_URL = baseUrl+ "topsolos";
		COMPETITION_GETSONG_URL = baseUrl + "song";
		COMPETITION_COMMENT_LIST_URL = baseUrl + "competitionsongcomments";
		COMPETITION_COMMENT_URL = baseUrl + "addcompetitionsongcomment";
		COMPETITION_LATEST_URL = baseUrl + "latestsolos";
		USER_SOLO_SONGS =  baseUrl+ "usersolos";
		USER_ALL_SONGS =  baseUrl+ "usersongs";
		USER_DUET_SONGS =  baseUrl+ "userduets";
		USER_FAVORITE_SONGS =  baseUrl+ "userfavoritesongs";
		DUETS_LATEST_URL =  baseUrl+ "latestduets";
		DUETS_TOPLIST_URL =  baseUrl+ "topduets";
		DUET_CELEB_BASES_URL = baseUrl + "celebduets";
		DUET_CELEB_LIBRARY_BASES_URL = baseUrl + "celebduetslibrary";
		COMPETITION_KONTES_STAR_URL = baseUrl + "featured";
		COMPETITION_KONTES_STAR_INSIDE_URL = baseUrl + "ordered";
		COMPETITION_FAVORITE_DELETE_URL = baseUrl + "deletefavorite";
		DELETE_USER_SOLO_SONG = baseUrl + "deletesolo";
		DELETE_USER_DUET_SONG = baseUrl + "deleteduet";
		GET_COMMENTS_SOLO = baseUrl + "solocomments";
		GET_COMMENTS_DUET = baseUrl + "duetcomments";
		ADD_COMMENTS_SOLO = baseUrl + "addcommentsolo";
		ADD_COMMENTS_DUET = baseUrl + "addcommentduet";
		VOTE_SOLO_URL = baseUrl + "addvotesolo";
		VOTE_DUET_URL = baseUrl + "addvoteduet";
		LIKE_SOLO_URL = baseUrl + "likesolo";
		LIKE_DUET_URL = baseUrl + "likeduet";
		COUNT_PLAY_STAT = baseUrl + "countview";
		USER_STAT = baseUrl + "userstat";
		// Like SEARCH_BASES, this ends in "search=", so the search text must be appended, suitably
		// encoded, by the caller.
		SEARCH_SONG = baseUrl + "songs&search=";
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/user.php?action=";
		USER_LOGIN = baseUrl + "login";
		USER_LOGIN_FB = baseUrl + "loginfb";
		USER_ALL_INFORMATION = baseUrl + "info";
		USER_INFORMATION = baseUrl + "user";
		USER_PARTNERCODE_URL= baseUrl+"setpartnercode";
		USER_CHECKVERIFICATION_URL= baseUrl+"checkverification";
		USER_SEND_VERIFICATION_MAIL_URL= baseUrl+"verification";
		USER_SEND_PHONE_URL = baseUrl + "setphone";
		// Has no action name, so the caller must append the full action after "action=".
		USER_SEND_USER_ABOUT = baseUrl;
		USER_SEND_EMAIL = baseUrl + "changeemail";
		REGISTRATION_URL = baseUrl + "register";
		USER_AVATAR_UPLOAD = baseUrl + "uploadavatar";
		USER_CREDITS_URL = baseUrl + "creditinfo";
		USER_REMOVE_AVATAR = baseUrl + "removeavatar";
		SEARCH_USER = baseUrl + "users&search=";
		REPORT_ABUSE_URL = baseUrl + "reportabuse";
		// The TV show endpoints cover a user's songs, the next show, queue booking and voting.
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/tvshow.php?action=";
		USER_TV_SONGS = baseUrl + "mysongs";
		NEXT_TV_SHOW = baseUrl + "nextshow";
		BOOKING_ADD = baseUrl + "addqueue";
		VOTING_BROADCASTED_SONGS = baseUrl + "broadcastedsongs";
		TVSHOW_VOTE = baseUrl + "vote";
		baseUrl = "http://demo.service-one.example/backend/"+ versioncodeStr +"/httpdocs/payment.php?action=";
		START_TRIAL = baseUrl + "trial";
	    // Carries a fixed second parameter, "p=android", after the action, so the server receives
	    // both values.
	    KARAKO_PRODUCTS = baseUrl + "products&p=android";
	}

    /**
     * Follows the same pattern as SetBasesDirectory and SetCameraDirectory. It must also run after
     * APP_DEFAULT_DIR is set, or the path starts with "null".
     */
    public void SetRecordsDirectory (){
        APP_RECORDS_DIR = APP_DEFAULT_DIR + "/recordings/";
        File recordsDir = new File(APP_RECORDS_DIR);
        if (!recordsDir.exists()){
            recordsDir.mkdirs();
        }
    }

}
