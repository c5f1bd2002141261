/*
 * Public-field holder for one competition entry and its author, with votes, counts and dates kept
 * as strings. The no-argument constructor leaves every field at its default, so callers fill the
 * fields directly. The long constructor sets only fifteen fields and leaves the rest null, false
 * or zero.
 */
package com.zenrotro.ui;

public class CompetitorsRecord {

    public String user_id;
    public String username;
    public String song;
    public String artist;
    public String votes;
    /**
     * id and entry_id are separate fields, and the long constructor fills only entry_id.
     */
    public String id;
    public String avatar_url;
    public String mp3_url;
    public String video_url;
    public String video_low_url;
    public String entry_id;

    public String qid;
    public int position;
    public String song_id;
    public String album_img;
    public String dailyVotes;
    public boolean isSolo;
    public String viewstat;
    public String sharestat;
    public String landing_page;
    public String shareURL;
    public String email;
    public boolean audio_only;
    public String user_preview_image_url;
    public boolean has_voted;
    public String comments;
    public boolean has_liked;
    public String voting_period;
    public int current_user_has_voted_value;
    public String title;
    public String running_competition;
    public boolean favorited;
    public String about;
    public String likes;
    public String length;
    public String timestamp;
    public String comp_end_date;
    public String comp_start_date;
    public String competition_id;

    public CompetitorsRecord() {
    }

    /**
     * Parameter order differs from field order: entry_id comes before user_id, and video_url
     * before avatar_url. Positional calls must follow this list.
     */
    public CompetitorsRecord(int position, String username, String entry_id, String user_id, String song, String artist,
                             String votes, String song_id, String viewstat, String sharestat, String landing_page,
                             String video_url, String avatar_url, String voting_period, String running_competition) {
        this.position = position;
        this.username = username;
        this.entry_id = entry_id;
        this.user_id = user_id;
        this.song = song;
        this.artist = artist;
        this.votes = votes;
        this.song_id = song_id;
        this.viewstat = viewstat;
        this.sharestat = sharestat;
        this.landing_page = landing_page;
        this.video_url = video_url;
        this.avatar_url = avatar_url;
        this.voting_period = voting_period;
        this.running_competition = running_competition;
    }
}
