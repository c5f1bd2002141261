/*
 * Plain holder for one comment: its author, the entry it belongs to, its text and time values.
 */
package com.zenrotro.data;

public class CommentRecord {
	public String comment_id;
	public String entry_id;
	public String user_id;
	public String username;
	public String comment;
	public String date;
	public long timestamp;
	public String ctime;
	public String avatar;
}
