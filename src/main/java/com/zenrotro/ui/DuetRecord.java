/*
 * Public-field holder for a duet between two users, pairing username1 with user_id1 and username2
 * with user_id2, with votes kept as a string.
 */
package com.zenrotro.ui;

public class DuetRecord {

    public String id;
    public String base_id;
    public String votes;
    public String title;
    public String imageURL;
    public String artist;
    public String username1;
    public String username2;
    public String user_id1;
    public String user_id2;
    public String videoURL;
    public String shareURL;

}
