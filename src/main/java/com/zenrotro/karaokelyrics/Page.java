package com.zenrotro.karaokelyrics;

import java.util.ArrayList;

/**
 * One screen of lyrics; the KBP and ULF parsers store its times in seconds.
 */
public class Page {
	/*Time when words start filling in*/
	public float startTime;
	
	/*Time when we can start jumping to next line*/
	public float presentTime;
	
	/*Time when words start emptying out*/
	public float clearTime;
	
	/*Time when page switches*/
	public float endTime;
	
	/*Singer number*/
	public int singer;
	
	/*List of paragraphs*/
	public ArrayList<Paragraph> mParagraphs = new ArrayList<Paragraph>();
	
	/**
	 * Package-private and 0 until setStatus is called.
	 */
	int status = 0;
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
}
