/*
 * Builds query strings for competition, song, duet, comment, vote, product and TV-show endpoints.
 * Each one goes to the inherited sendHTTPMessageAsync together with the caller's JsonDataCallback,
 * and the method returns at once. Base URLs come from USSettings constants, and the methods here
 * only append parameters. Solo and duet variants differ in the id parameter: sid for solo songs,
 * did for duets. Paged lists append an offset with a fixed limit of 15.
 */
package com.zenrotro.services;

import com.zenrotro.util.AppUtil;
import com.zenrotro.util.USSettings;

import java.net.URLEncoder;

public class CompetitionService extends ParentRequest {
	protected static final String TAG = "US " + CompetitionService.class.getName();

	public void getCompetitionList(JsonDataCallback cb) {

		sendHTTPMessageAsync(USSettings.COMPETITION_URL, cb, true);

	}

	/**
	 * cid is optional and filters by competition; without it, all bases are paged. Example: cid
	 * "3" and offset "30" append "&cid=3&offset=30&limit=15".
	 */
	public void getSongBases(JsonDataCallback cb, String cid, String offset) {
		if (cid != null) {
			sendHTTPMessageAsync(USSettings.SONG_BASES_URL + "&cid=" + cid + "&offset=" + offset + 
					"&limit=15", cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.SONG_BASES_URL + "&offset=" + offset + 
					"&limit=15", cb, true);
		}
	}

	public void getDuetBases(JsonDataCallback cb, String cid) {
		if (cid != null) {
			sendHTTPMessageAsync(USSettings.DUET_BASES_URL + "&cid=" + cid, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.DUET_BASES_URL, cb, true);
		}
	}

	public void getBaseCategories(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.BASES_CATEGORIES_URL, cb, true);
	}

	/**
	 * isTV adds "&tv=1" after the type filter.
	 */
	public void getCategoriesWithBases(JsonDataCallback cb, String type, boolean isTV) {
		if (isTV == false) {
			sendHTTPMessageAsync(USSettings.CATEGORIES_WITH_BASES_URL + "&type=" + type, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.CATEGORIES_WITH_BASES_URL + "&type=" + type + "&tv=1", cb, true);
		}
	}

	/**
	 * Uses the categories-with-bases URL with neither a type nor a tv flag.
	 */
	public void getVotingData(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.CATEGORIES_WITH_BASES_URL, cb, true);
	}

	public void GetBasesByArtist(JsonDataCallback cb, String artist) {
	
		// If encoding fails, including for a null artist, encodedA stays empty and the request
		// still goes out with an empty artist value.
		String encodedA = "";
		try {
			encodedA = URLEncoder.encode(artist, "UTF-8");
		}
		catch (Exception ex) {
			AppUtil.universalException(ex, TAG);
		}

		sendHTTPMessageAsync(USSettings.BASES_BY_ARTIST_URL + "&artist=" + encodedA, cb, true);
		
	}
	
	/**
	 * offset is an int here, unlike in getSongBases; the page size is again 15.
	 */
	public void getCelebDuetBases(JsonDataCallback cb, int offset) {
		sendHTTPMessageAsync(USSettings.DUET_CELEB_BASES_URL + "&offset=" + offset + "&limit=15", cb, true);
	}

	public void getCelebDuetsLibrary(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.DUET_CELEB_LIBRARY_BASES_URL, cb, true);
	}
	
	public void getCelebDuetInfo(JsonDataCallback cb, String duet_id) {
		sendHTTPMessageAsync(USSettings.CELEBDUET_BASE_INFO + "&bid=" + duet_id, cb, true);
	}
	
	public void getDuetsLatest(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.DUETS_LATEST_URL, cb, true);
	}

	public void getDutsToplist(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.DUETS_TOPLIST_URL, cb, true);
	}

	public void getCompetitionSongs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.COMPETITION_SONGS_URL, cb, true);
	}

	/**
	 * Same endpoint as the no-argument overload, with the competition added as cid.
	 */
	public void getCompetitionSongs(JsonDataCallback cb, String comp_id) {
		sendHTTPMessageAsync(USSettings.COMPETITION_SONGS_URL + "&cid=" + comp_id, cb, true);
	}
	
	
	/**
	 * Both this method and GetSong pass the competition as cid and the song as sid.
	 */
	public void enrollCompetitionSong(JsonDataCallback cb, String competition_id, String song_id) {
		sendHTTPMessageAsync(USSettings.COMPETITION_ENROLL_URL + "&cid=" + competition_id + "&sid=" + song_id, cb, true);
	}

	public void GetSong(JsonDataCallback cb, String competition_id, String song_id) {
		sendHTTPMessageAsync(USSettings.COMPETITION_GETSONG_URL + "&cid=" + competition_id + "&sid=" + song_id, cb, true);
	}

	/**
	 * isSolo picks the solo endpoint keyed by sid or the duet endpoint keyed by did. The same
	 * switch appears in AddComments, vote, like and deleteSong.
	 */
	public void GetComments(JsonDataCallback cb, String song_id, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.GET_COMMENTS_SOLO + "&sid=" + song_id, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.GET_COMMENTS_DUET + "&did=" + song_id, cb, true);
		}
	}

	public void AddComments(JsonDataCallback cb, String song_id, String text, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.ADD_COMMENTS_SOLO + "&sid=" + song_id + "&txt=" + text, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.ADD_COMMENTS_DUET + "&did=" + song_id + "&txt=" + text, cb, true);
		}
	}

	public void vote(JsonDataCallback cb, String song_id, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.VOTE_SOLO_URL + "&sid=" + song_id, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.VOTE_DUET_URL + "&did=" + song_id, cb, true);
		}
	}

	public void like(JsonDataCallback cb, String song_id, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.LIKE_SOLO_URL + "&sid=" + song_id, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.LIKE_DUET_URL + "&did=" + song_id, cb, true);
		}
	}

	public void latestSongs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.LATEST_SONGS, cb, true);
	}

	public void trendingSongs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.TRENDING_SONGS, cb, true);
	}
	
	public void topSongs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.TOP_SONGS, cb, true);
	}

	/**
	 * A null cid omits the filter; otherwise cid restricts the latest list to that competition.
	 */
	public void latest(JsonDataCallback cb, String cid) {
		if (cid == null) {
			sendHTTPMessageAsync(USSettings.COMPETITION_LATEST_URL, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.COMPETITION_LATEST_URL + "&cid=" + cid, cb, true);
		}
	}
	
	/**
	 * day filters the same competition-songs endpoint that getCompetitionSongs uses.
	 */
	public void daily(JsonDataCallback cb, String day) {
		sendHTTPMessageAsync(USSettings.COMPETITION_SONGS_URL + "&day=" + day, cb, true);
	}

	public void getUserSolosSongs(JsonDataCallback cb, String user_id) {
		sendHTTPMessageAsync(USSettings.USER_SOLO_SONGS + "&uid=" + user_id, cb, true);
	}

	public void getDuetSongs(JsonDataCallback cb, String user_id) {
		sendHTTPMessageAsync(USSettings.USER_DUET_SONGS + "&uid=" + user_id, cb, true);
	}

	public void getUserAllSongs(JsonDataCallback cb, String user_id) {
		sendHTTPMessageAsync(USSettings.USER_ALL_SONGS + "&uid=" + user_id, cb, true);
	}
	
	public void getFavoriteSongs(JsonDataCallback cb, String user_id) {
		sendHTTPMessageAsync(USSettings.USER_FAVORITE_SONGS + "&uid=" + user_id, cb, true);
	}


	public void deleteSong(JsonDataCallback cb, String songid, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.DELETE_USER_SOLO_SONG + "&sid=" + songid, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.DELETE_USER_DUET_SONG + "&did=" + songid, cb, true);
		}
	}
	
	public void checkBases(JsonDataCallback cb, String bid) {
		sendHTTPMessageAsync(USSettings.COMPETITION_BASECHECK_URL + "&bid=" + bid, cb, true);
	}

	public void getRegisterableCompetitions(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.COMPETITION_REGISTERABLE, cb, true);
	}

	public void deleteFavorite(JsonDataCallback cb, String song_id) {
		sendHTTPMessageAsync(USSettings.COMPETITION_FAVORITE_DELETE_URL + "&sid=" + song_id, cb, true);
	}

	/**
	 * Passes a null callback, so the caller gets no reply. Solo and duet share COUNT_PLAY_STAT and
	 * differ only in sid versus did.
	 */
	public void increasePlayStat(String song_id, boolean isSolo) {
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.COUNT_PLAY_STAT + "&sid=" + song_id, null, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.COUNT_PLAY_STAT + "&did=" + song_id, null, true);
		}
	}

	public void getUserTVSongs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.USER_TV_SONGS, cb, true);
	}

	public void getNextTVShow(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.NEXT_TV_SHOW, cb, true);
	}

	/**
	 * sid_ordid carries a song id for solo or a duet id otherwise, and pay adds "&pay=1". Example:
	 * shid "4", solo id "9" and pay true append "&shid=4&sid=9&pay=1".
	 */
	public void bookingAddQueueNextTVShow(JsonDataCallback cb, String shid, String sid_ordid, boolean isSolo, boolean pay) {
		String payStr = "";
		if (pay == true) {
			payStr = "&pay=1";
		}
		if (isSolo) {
			sendHTTPMessageAsync(USSettings.BOOKING_ADD + "&shid=" + shid + "&sid=" + sid_ordid + payStr, cb, true);
		}
		else {
			sendHTTPMessageAsync(USSettings.BOOKING_ADD + "&shid=" + shid + "&did=" + sid_ordid + payStr, cb, true);
		}
	}

	/**
	 * The encoded text is appended straight to SEARCH_BASES with no parameter name of its own;
	 * searchForSongs does the same with SEARCH_SONG.
	 */
	public void searchForBases(JsonDataCallback cb, String text) {
		sendHTTPMessageAsync(USSettings.SEARCH_BASES + LoginRequest.encode(text), cb, true);
	}

	public void searchForSongs(JsonDataCallback cb, String text) {
		sendHTTPMessageAsync(USSettings.SEARCH_SONG + LoginRequest.encode(text), cb, true);
	}

	public void broadcastedSongs(JsonDataCallback cb, int winners) {

		String tmpURL = USSettings.VOTING_BROADCASTED_SONGS;
		// Only a value of exactly 1 adds the winner filter; 0, 2 or any other value requests the
		// plain list.
		if (winners == 1) {
			tmpURL += "&winner=" + winners;
		}
		
		sendHTTPMessageAsync(tmpURL, cb, true);
	}

	/**
	 * qid is the only parameter added to the vote URL.
	 */
	public void doRealVote(JsonDataCallback cb, String qid) {
		sendHTTPMessageAsync(USSettings.TVSHOW_VOTE + "&qid=" + qid, cb, true);
	}

	public void startTrial(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.START_TRIAL, cb, true);
	}

	public void getProdutcs(JsonDataCallback cb) {
		sendHTTPMessageAsync(USSettings.KARAKO_PRODUCTS, cb, true);
	}

}
