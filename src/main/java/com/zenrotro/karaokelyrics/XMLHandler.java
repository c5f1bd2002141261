/*
 * Builds the page list from an XML lyrics document as a SAX parser streams it. startElement opens
 * a fresh Page, Paragraph, Line or Highlight, or raises a flag for a value element. characters
 * then stores the flagged text in the current object, and endElement appends each finished object
 * to its parent. Objects are attached only at their end tags, so the document's nesting decides
 * which parent receives them. Value elements are matched by name alone, wherever they sit.
 */
package com.zenrotro.karaokelyrics;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	/**
	 * Objects currently being filled; actualPage stays null until the first Page start tag, while
	 * the others begin as placeholders.
	 */
	private Page actualPage;
	private Paragraph actualParagraph = new Paragraph();
	private Line actualLine = new Line();
	private Highlight actualHighlight = new Highlight();

	/**
	 * Each flag means the next characters() call holds that element's text, and it is cleared
	 * after that one call; a Text element's flag stays until its end tag, as its text may come in
	 * several calls.
	 */
	boolean clearTimeName = false;
	boolean startTimeName = false;
	boolean endTimeName = false;
	boolean presentTimeName = false;
	boolean lineTextName = false;
	boolean hCharaterName = false;
	boolean hTimeName = false;
	boolean hTypeName = false;
	
	private ArrayList<Page> mPages = new ArrayList<Page>();
	


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Names are compared ignoring case, and the element that collects lines is named
		// Paragraphs.
		if (qName.equalsIgnoreCase("Page")) {
			actualPage = new Page();
		}
		if (qName.equalsIgnoreCase("Paragraphs")) {
			actualParagraph = new Paragraph();
		}
		if (qName.equalsIgnoreCase("Line")) {
			actualLine = new Line();
		}
		if (qName.equalsIgnoreCase("Highlight")) {
			actualHighlight = new Highlight();
		}
		if (qName.equalsIgnoreCase("ClearTime")) {
			clearTimeName = true;
		}
		if (qName.equalsIgnoreCase("PresentTime")) {
			presentTimeName = true;
		}
		if (qName.equalsIgnoreCase("StartTime")) {
			startTimeName = true;
		}
		if (qName.equalsIgnoreCase("EndTime")) {
			endTimeName = true;
		}
		if (qName.equalsIgnoreCase("Text")) {
			lineTextName = true;
		}
		if (qName.equalsIgnoreCase("Character")) {
			hCharaterName = true;
		}
		if (qName.equalsIgnoreCase("Time")) {
			hTimeName = true;
		}
		if (qName.equalsIgnoreCase("Type")) {
			hTypeName = true;
		}
	}

	/**
	 * Only the first text chunk after a start tag is read, but for a Text element, whose chunks
	 * are joined. Non-numeric time or character text throws and aborts the whole parse.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (clearTimeName) {
			actualPage.clearTime = Float.parseFloat(new String(ch, start, length));
			clearTimeName = false;
		}
		if (presentTimeName) {
			actualPage.presentTime = Float.parseFloat(new String(ch, start, length));
			presentTimeName = false;
		}
		if (startTimeName) {
			actualPage.startTime = Float.parseFloat(new String(ch, start, length));
			startTimeName = false;
		}
		if (endTimeName) {
			actualPage.endTime = Float.parseFloat(new String(ch, start, length));
			endTimeName = false;
		}
		if (lineTextName) {
			// Appends because the parser may split one Text element's content across several
			// calls; the first chunk starts from an empty string.
			actualLine.mText = (actualLine.mText == null ? "" : actualLine.mText) + new String(ch, start, length);
		}
		if (hCharaterName) {
			actualHighlight.mCharacter = Integer.parseInt(new String(ch, start, length));
			hCharaterName = false;
		}
		if (hTimeName) {
			// Parsed as a float, then widened to the double field.
			actualHighlight.mTime = Float.parseFloat(new String(ch, start, length));
			hTimeName = false;
		}
		if (hTypeName) {
			String type = new String(ch, start, length);
			// Any other type text leaves mType as the new Highlight set it, which is 0.
			if(type.equalsIgnoreCase("Full")) {
				actualHighlight.mType = 1;
			} else if(type.equalsIgnoreCase("Empty")) {
				actualHighlight.mType = 0;
			}
			hTypeName = false;
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each end tag adds the current object to the one enclosing it, so a Highlight joins the
		// Line that is current when the Highlight closes.
		if (qName.equalsIgnoreCase("Page")) {
			mPages.add(actualPage);
		}
		if (qName.equalsIgnoreCase("Paragraphs")) {
			actualPage.mParagraphs.add(actualParagraph);
		}
		if (qName.equalsIgnoreCase("Line")) {
			actualParagraph.mLines.add(actualLine);
		}
		if (qName.equalsIgnoreCase("Highlight")) {
			actualLine.mHighLights.add(actualHighlight);
		}
		// Ends text joining, so later character data such as whitespace between elements is not
		// appended to the line.
		if (qName.equalsIgnoreCase("Text")) {
			lineTextName = false;
		}
	}
	
	/**
	 * Returns the handler's own list, which Lyrics keeps as its pages.
	 */
	public ArrayList<Page> getParsedObjects() {
		return mPages;
	}
}
