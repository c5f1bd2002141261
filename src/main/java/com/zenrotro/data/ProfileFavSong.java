/*
 * Plain holder for one favourited song row. Every field is a string except audio_only, so numeric
 * values such as vote_yes and vote_no are kept as text.
 */
package com.zenrotro.data;

public class ProfileFavSong {
	public String artist;
	public String title;
	public String song_id;
	public String base_id;
	public String vote_yes;
	public String vote_no;
	public String vote_val;
	public String user_id;
	public String username;
	public String hasvoted;
	public String s_file_name;
    public String fav_id;
    public String entry_id;
    public String competition_id;
    public String about;
    public String status;
    public String ctime;
    public String date;
    public String watched;
    public String created_at;
    public boolean audio_only;

}
