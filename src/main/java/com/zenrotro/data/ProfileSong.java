/*
 * Plain holder for one song on a profile, covering votes, likes, media file names, URLs and queue
 * placement, with counts kept as strings.
 */
package com.zenrotro.data;

public class ProfileSong {
	/**
	 * Only these three flags and audio_only are booleans; every other field is a string that
	 * defaults to null.
	 */
	public boolean favorited;
	public boolean isSolo;
	public boolean isInQueue;

	public String artist;
	public String title;
	public String song_id;
	public String base_id;
	public String vote_yes;
	public String vote_no;
	public String vote_val;
	public String user_id;
	public String hasvoted;
	public String s_file_name;
	public String entry_id;
	public String competition_id;
	public String status;
	public String comments;
	public String date;
	public String likes;
	public String username;
	public String avatarURL;
	public String album;
	public String watched;
	public String b_file_name;
	public String length;
	public String fix_cut;
	public String baseType;
	public boolean audio_only;
	public String voice_length;
	public String about;
	public String videoURL;
	public String shareURL;
	public String queue_show_id;
	public String queue_timestamp;
	public String queue_id;

}
