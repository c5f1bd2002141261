/*
 * Plain holder of four string fields describing one profile image.
 */
package com.zenrotro.data;

public class ProfileImage {
	public String ui_id;
	public String date;
	public String i_file_name;
	public String cdn;
}
