/*
 * Holder for one song backing track with its file, category, media URLs and download state.
 */
package com.zenrotro.data;

public class SingASongRecord {
	public String artist;
	public String title;
	public String album;
	public String cb_id;
	public String b_file_name;
	public String date;
	public String length;
	public String fix_cut;
	public String baseType;
	public String id;
	public String category_id;
	public String duet_id;
	public String category;
	public String album_img;
	public String url;
	public String base_id;
	public String status;
	public String cid;
	public String videoURL;
	public String zipURL;
	public boolean isDownloaded;
	public boolean isSolo;
	public int type;
	/**
	 * Leaves every field null, false or zero for callers that fill the public fields directly.
	 */
	public SingASongRecord() {
		
	}
	
	/**
	 * Parameter order differs from field order, because album comes after baseType, just before
	 * isDownloaded; id, the URLs, the category fields, isSolo and type are left unset.
	 */
	public SingASongRecord(String _cb_id, String _artist, String _title, String _b_file_name, String _date, String _length, 
							String _fix_cut, String _baseType, String _album, boolean _isDownloaded) {
		cb_id = _cb_id;
		artist = _artist;
		title = _title;
		b_file_name = _b_file_name;
		date = _date;
		length = _length;
		fix_cut = _fix_cut;
		baseType = _baseType;
		isDownloaded = _isDownloaded;
		album = _album;
	}

}
