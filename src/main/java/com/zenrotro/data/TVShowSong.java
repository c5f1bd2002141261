/*
 * Holder for one song in a show; votes is a string, while voted and isSolo are booleans.
 */
package com.zenrotro.data;

public class TVShowSong {
	public String id;
	public String username;
	public String user_id;
	public String useravatar;
	public String title;
	public String artist;
	public String votes;
	public String shareURL;
	public String videoURL;
	public String imageURL;
	public String song_id;
	public boolean isSolo;
	public String song_type;
	public boolean voted;
}
