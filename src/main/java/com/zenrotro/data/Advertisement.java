/*
 * Plain holder of string fields describing one advertisement, with no behaviour of its own.
 */
package com.zenrotro.data;

public class Advertisement {
	public String adId;
	public String name;
	public String type;
	public String sourceUrl;
	public String targetUrl;
	public String position;
}
