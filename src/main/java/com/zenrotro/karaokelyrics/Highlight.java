package com.zenrotro.karaokelyrics;

public class Highlight {
	/*Current character*/
	public int mCharacter = 0;
	
	/*Timestamp in seconds*/
	public double mTime = 0;
	
	/*0=Empty, 1=Full*/
	public int mType = 0;
	
	/*Has perfomed the event?*/
	public boolean mPerformed = false;
	
	public Highlight() {
		
	}
	
	/**
	 * A null or unrecognised type leaves mType at 0, the same as Empty.
	 */
	public Highlight(int character, double time, String type) {
		mCharacter = character;
		mTime = time;
		
		if(type != null) {
			if(type.equalsIgnoreCase("Empty")) {
				mType = 0;
			} else if(type.equalsIgnoreCase("Full")) {
				mType = 1;
			}
		}
	}
}
