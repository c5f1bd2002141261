/*
 * Holder for one vote; value is an int and every other field is a string.
 */
package com.zenrotro.data;

public class Vote {
	public String vote_id;
	public String entry_id;
	public String event_id;
	public String user_id;
	public int value;
	public String date;
}
