/*
 * Plain holder of a show's id, name, image and time, all as strings.
 */
package com.zenrotro.data;

public class TVShow {

	public String id;
	public String name;
	public String image;
	public String time;
}
