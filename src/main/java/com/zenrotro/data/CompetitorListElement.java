/*
 * Holder for one competing song entry, with vote, like and comment counts kept as strings.
 */
package com.zenrotro.data;

public class CompetitorListElement {
	public String mTitle;
	public String mArtist;
	public String mVideo_url;
	public String mUsername;
	public String mUserID;
	public boolean mIsSolo;
	public String mSongID;
	public String mQID;
	public String mVotes;
	public String mShareURL;
	public boolean isViewed;
	public boolean mHasVoted;
	public boolean mHasLiked;
	public String mSongLikes;
	public String mSongComments;
	public String length;
	
	/**
	 * Sets nine fields and marks the entry unviewed; mQID, the voted and liked flags, the like and
	 * comment counts and length stay null or false.
	 */
	public CompetitorListElement(String song_id, String artist, String title, String video_url, String username, String votes, String shareurl, boolean isSolo, String _userID) {
		mSongID = song_id;
		isViewed = false;
		mTitle = title;
		mArtist = artist;
		mVideo_url = video_url;
		mUsername = username;
		mIsSolo = isSolo;
		mVotes = votes;
		mShareURL = shareurl;
		mUserID = _userID;
	
	}
}
