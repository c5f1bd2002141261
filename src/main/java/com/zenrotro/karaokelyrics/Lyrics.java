/*
 * Builds the Page, Paragraph, Line and Highlight tree used for karaoke display from one of three
 * inputs: an XML stream parsed through XMLHandler, a KBP timed text file read row by row, or a ULF
 * JSON file. The KBP and ULF parsers turn each timed text piece into two highlights, an Empty one
 * at the piece's first character and start time and a Full one at its last character and end time,
 * with times in seconds. parseXML replaces the page list, while the other two append to it, so
 * calling them in turn accumulates pages; getPages returns that live list.
 */
package com.zenrotro.karaokelyrics;

import com.zenrotro.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lyrics {
	protected final String TAG = "US "+Lyrics.class.getName();
	/*List of singer views*/
	private ArrayList<Page> mPages = new ArrayList<Page>();
	
	/*
	 * Parses UXML
	 */
	public void parseXML(InputStream filestream) {
		long start = System.currentTimeMillis() % 1000;
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		try {
			//No external entities are resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			sp = spf.newSAXParser();
			
			XMLHandler xml_handler = new XMLHandler();
			sp.parse(filestream, xml_handler);
			// The handler's list replaces the pages; if parsing throws, the exception is printed
			// and the previous pages stay.
			mPages = xml_handler.getParsedObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("Parsing time: "+((System.currentTimeMillis() % 1000) - start)+" msec");
	}

	public ArrayList<Page> getPages() {
		return mPages;
	}
	
	/*
	 * Parses KBP timed text file
	 */
	public void parseTimedText(String kbpName) {
		File initialFile = new File(kbpName);
		InputStream filestream;
		try {
			filestream = new FileInputStream(initialFile);
		} catch(Exception ex) {
			// A file that cannot be opened is reported and leaves the page list unchanged.
			AppUtil.universalException(ex, getClass().getName());
			return;
		}
		
		Scanner scan=new Scanner(filestream);
		
		String row;
		// Rows outside a PAGEV2 block are skipped; each such block becomes one page holding a
		// single paragraph.
		while(scan.hasNextLine()) {
			row = scan.nextLine();
			
			if(row.equalsIgnoreCase("PAGEV2")) {
				Page page = new Page();
				mPages.add(page);
				
				Paragraph paragraph = new Paragraph();
				page.mParagraphs.add(paragraph);
				
				//Read until get the page start line
				while(true) {
					row = scan.nextLine();
					if(row.indexOf("C/A") == 0) {
						// Times are hundredths of a second, so a third field of 1250 gives a start
						// time of 12.5 s.
						page.startTime = Float.parseFloat(row.split("/")[2])/100f;
						page.presentTime = page.startTime;
						break;
					}
				}
				
				//Read until get event/keychar
				
				String lineText = "";
				Line line = new Line();
				int prevEndIndex = 0;
				// Each row is text/start/end; an empty row closes the current line and the dashed
				// row closes the page.
				while(true) {
					row = scan.nextLine();
					if(row.equalsIgnoreCase("-----------------------------")) {
						//Next page can only come when this text appears
						break;
					}
					
					// Further C/A rows inside the page are ignored.
					if(row.indexOf("C/A") == 0) {
						continue;
					}
					
					/*Находим конец строки*/
					
					if(row.equalsIgnoreCase("")) { // EOL
						line.mText = lineText;
						paragraph.mLines.add(line);

						prevEndIndex = 0;
						lineText = "";
						line = new Line();
						
						continue;
					}
					
					// For row "Hel/1234/1300" with prevEndIndex 0, "Hel" is appended, Empty goes
					// at character 0 and 12.34 s, prevEndIndex becomes 3, and Full goes at
					// character 2 and 13.0 s.
					String[]words = row.split("/");
					
					lineText+= words[0];
					
					/*Empty letter*/
					Highlight highLight1 = new Highlight(prevEndIndex, Double.parseDouble(row.split("/")[1])/100.0f, "Empty");
					
					/*Filled letter*/
					prevEndIndex+= words[0].length();
					Highlight highLight2 = new Highlight(prevEndIndex-1, Double.parseDouble(row.split("/")[2])/100.0f, "Full");
					
					/*Update page timings*/
					page.endTime = Float.parseFloat(row.split("/")[2])/100f;
					page.clearTime = page.endTime;
				
					/*Add highlights to line*/
					line.mHighLights.add(highLight1);
					line.mHighLights.add(highLight2);

				}
				
			}
		}
	}
	
	public void parseULF(String ulfName) { //Para: ULF file name
		String ulfText=AppUtil.ReadTextFile(ulfName);
		JSONObject myJsonObj;
		try {
			myJsonObj = new JSONObject(ulfText);
		
		    if(myJsonObj.has("version")){
		    	myJsonObj.getString("version");
		    }
		    
		    if(myJsonObj.has("generating date")){
		    	myJsonObj.getString("generating date");
		    }
		    
		    if(myJsonObj.has("title")){
		    	myJsonObj.getString("title");
		    }
		    
		    if(myJsonObj.has("artist")){
		    	myJsonObj.getString("artist");
		    }
		    
		    JSONArray pageJsonArray = myJsonObj.getJSONArray("pages");
		    
		    for (int i = 0; i < pageJsonArray.length(); i++) {
		    	JSONObject pageObject = (JSONObject) pageJsonArray.get(i);
		    	
		    	Page page = new Page();
				mPages.add(page);
				
				Paragraph paragraph = new Paragraph();
				page.mParagraphs.add(paragraph);
				
				//Get the start time and the end time of the page
				page.startTime = Float.parseFloat(pageObject.getString("starttime")) / 1000;
				page.endTime = Float.parseFloat(pageObject.getString("endtime")) / 1000;
				
				//Get the singer of the page
				page.singer = pageObject.getInt("singer");
				
				//Lines of the page
			    JSONArray lineJsonArray = pageObject.getJSONArray("lines");
			    
			    for (int j = 0; j < lineJsonArray.length(); j++) {
			    	JSONObject lineObject = (JSONObject) lineJsonArray.get(j);
			    	Line line = new Line();
					paragraph.mLines.add(line);

					//Get the full text of the line
					line.mText = lineObject.getString("fulltext");
					
					JSONArray charjsonArray = lineObject.getJSONArray("parts");
					
					// Character offset into fulltext where the next part begins.
					int endcharpos = 0;
					for (int k = 0; k < charjsonArray.length(); k++) {
						JSONObject partObject = (JSONObject) charjsonArray.get(k);
						String text = partObject.getString("text");
						String starttime = partObject.getString("starttime");
						String endtime = partObject.getString("endtime");
						
						/*Empty letter*/
						Highlight hightLight1 = new Highlight(endcharpos, Double.parseDouble(starttime) / 1000, "Empty");
						/*Filled letter*/
						endcharpos += text.length();
						Highlight hightLight2 = new Highlight(endcharpos-1, Double.parseDouble(endtime) / 1000, "Full");
					
						/*Add highlights to line*/
						line.mHighLights.add(hightLight1);
						line.mHighLights.add(hightLight2);
						// Skips one more character after each part, so parts are taken as
						// separated by one character: parts "Hi" and "you" give Empty 0 and Full
						// 1, then Empty 3 and Full 5.
						endcharpos += 1;
						
					}
			    }
		    }
		    
		} catch (Exception ex) {
			// Any JSON or number error stops parsing; pages and lines added before it remain in
			// the list.
			AppUtil.universalException(ex, TAG);
		}
	}
}
