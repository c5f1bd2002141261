package com.zenrotro.network;

/**
 * One push message as it arrived. message is the raw payload, a JSON object whose "message" key
 * holds the text to show. The other fields are empty when the sender gave none.
 */
public class PUSHMessage {

	public final String message;
	public final String title;
	public final String author;
	public final String date;

	public PUSHMessage(String message, String title, String author, String date) {
		this.message = message;
		this.title = title;
		this.author = author;
		this.date = date;
	}
}
