package com.zenrotro.timedtext;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.zenrotro.activity.MokaCameraActivityULF;
import com.zenrotro.karaokelyrics.Highlight;
import com.zenrotro.karaokelyrics.Line;
import com.zenrotro.karaokelyrics.Page;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

/**
 * Polls the MediaPlayer every 20 ms. It picks the page covering the current time and hands
 * highlight progress to the activity through onProgressUpdate on the UI thread.
 */
public class KaraokeLyricsTask extends AsyncTask<String, Integer, String> {

	
	// Variables
	protected final String TAG = "US " + KaraokeLyricsTask.class.getName();
	private MediaPlayer mPlayer = null;

	//Lyrics Pages data structure

	private ArrayList<Page> 	mPages;
	private long 				runningEndTime = 0;
	float 						currentTime = 0;
	private Page 				dislayingPage = null;
	private boolean 			needFullPageRefresh = false;
	private float 				frameTime = 0;

	private int prevCharacterIndex = 0;
	private int nextCharacterIndex = 0;
	private int actualHighlighteLine = -1;
	private int lastCurrentTime = -1;
	private double ratio;
	//constructor
	public KaraokeLyricsTask(MediaPlayer mPlayer){
		this.mPlayer = mPlayer;

	}



	@Override
	protected String doInBackground(String... arg0) {

		mPages = MokaCameraActivityULF.mMokaCameraActivity.lyric.getPages();
		// A run that ended by itself was never cancelled, so each run starts from a clean state.
		MokaCameraActivityULF.mMokaCameraActivity.stopKaraokeTexer = false;
		resetPages();
		// The run ends at the last page's endTime, so at least one page is required.
		runningEndTime = (long) mPages.get(mPages.size()-1).endTime;
		Log.d("runningEndTime:", ""+runningEndTime);
		
		
		while(currentTime < runningEndTime && !MokaCameraActivityULF.mMokaCameraActivity.stopKaraokeTexer ){

			int mediaTime = mPlayer.getCurrentPosition();
			// The player reports milliseconds, while pages and highlights use seconds. For
			// example, 2500 ms becomes 2.5.
			currentTime  = mediaTime/1000f;
			
			// nudge the time forward when the player reports the same position twice in a row
			if(lastCurrentTime==mediaTime)currentTime +=0.03;
			lastCurrentTime = mediaTime;
				
			 
			displayPages(currentTime);
			checkHighlights(currentTime);
			

			// onProgressUpdate reads the fields set by displayPages and checkHighlights above.
			publishProgress(1);
			
			try{Thread.sleep(20);}catch(Exception e){AppUtil.universalException(e, TAG);}	
		}
		
		return null; 
	}

	
	//Page manager
	// page status: 1 = shown, 2 = replaced by a later page
	private void displayPages(float ct){
		// The first page whose interval holds ct and is not replaced is activated. If that page is
		// already shown, the scan stops, so a full refresh happens only once per page change.
		frameTime = ct;
		for(int i = 0;i< mPages.size(); i++){
			Page p = mPages.get(i);

			if(p.getStatus() != 2){
				double st = mPages.get(i).startTime;
				double en = mPages.get(i).endTime;

				if(ct>=st && ct<en){
					if(p.getStatus() == 1)return;
					p.setStatus(1);
					// Marking the previous page 2 makes later scans skip it.
					if(i>0)mPages.get(i-1).setStatus(2);

					dislayingPage = p;
					needFullPageRefresh = true;
				}
			}
		}
	}
	

	/**
	 * check if current time met any highlight for showed page 	
	 * triger highlight update
	 * @param ct - current time from MediaPlayer
	 */
	private void checkHighlights(float ct){
		if(dislayingPage!=null){
			for(int j = 0; j < dislayingPage.mParagraphs.get(0).mLines.size(); j++){
				Line line = dislayingPage.mParagraphs.get(0).mLines.get(j);
				if(line == null)break;
				// Highlights are read as start/end pairs at i and i+1, so each line needs an even
				// number of them.
				for(int i = 0; i<line.mHighLights.size(); i = i+2){
					Highlight h = line.mHighLights.get(i);
					Highlight h1 = line.mHighLights.get(i+1);
					if(ct>=h.mTime && ct<=h1.mTime){
						// Fraction of the current segment already sung. For example, a 10.0 to
						// 12.0 s segment at ct 10.5 gives 0.25.
						ratio = (ct-h.mTime)/(h1.mTime-h.mTime);
						if (ratio==0){
							// Nothing of the segment is sung yet, and the indices still belong to
							// the one before it, maybe on another line: highlight nothing new.
							prevCharacterIndex = -1;
						}else {
							
							prevCharacterIndex = 0;
							if(i>0)
								prevCharacterIndex = h.mCharacter;
							nextCharacterIndex = h1.mCharacter;
						}
						actualHighlighteLine = j;
						return;
					}

				}
			}
			// -1 tells onProgressUpdate that no segment is active, so nothing is highlighted.
			prevCharacterIndex = -1;
		}
	}
	
	@Override 
	protected void onCancelled() {
		Log.d(TAG, "Canceled");
		// Clearing the stop flag and all page statuses lets the next run start from the first
		// page.
		MokaCameraActivityULF.mMokaCameraActivity.stopKaraokeTexer = false;
		resetPages();
	}
	private void resetPages(){
		for(int i = 0; i<mPages.size();i++){
			mPages.get(i).setStatus(0);
		}
		
	}
	@Override
	protected void onProgressUpdate(Integer... values) {

		if(needFullPageRefresh){
			MokaCameraActivityULF.mMokaCameraActivity.clearScreen();
			MokaCameraActivityULF.mMokaCameraActivity.changeScreen(dislayingPage.mParagraphs.get(0).mLines);
		needFullPageRefresh=false;
		}
		
		if(prevCharacterIndex==-1 || dislayingPage==null)return;
		MokaCameraActivityULF.mMokaCameraActivity.highlightText(prevCharacterIndex,
				nextCharacterIndex,ratio,actualHighlighteLine,dislayingPage.singer);
	}
}
