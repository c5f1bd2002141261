/*
 * Holds a page's lines in order; parsers append to mLines directly.
 */
package com.zenrotro.karaokelyrics;

import java.util.ArrayList;

public class Paragraph {
	/*Collection of lines*/
	public ArrayList<Line> mLines = new ArrayList<Line>();
}
