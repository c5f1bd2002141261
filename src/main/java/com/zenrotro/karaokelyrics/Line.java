package com.zenrotro.karaokelyrics;

import java.util.ArrayList;

/**
 * One lyric line; each highlight's mCharacter is an index into mText.
 */
public class Line {
	/*Text*/
	public String mText;
	/*List of karaoke styling elements*/
	public ArrayList<Highlight> mHighLights = new ArrayList<Highlight>();
}
