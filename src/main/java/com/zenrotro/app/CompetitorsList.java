/*
 * Builds and fills one scrolling list of competition entries for a tab. An init method inflates
 * the layout, wires the progress bar, row holder and scroll view, and asks the competition service
 * for data through a callback. The callback parses the response's "data" array into
 * CompetitorsRecord objects in mCompetitorsList and shows the first page. onScrollChanged then
 * appends further pages whenever the view is scrolled to its bottom, with mListPosition marking
 * the next record not yet shown. Rows and spacers alternate in the holder, so record i sits at
 * child 2i; Search filters mCompetitorsList into the same holder, and tapping a row hands the
 * whole list to the player screen through playVideo.
 */
package com.zenrotro.app;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaPerformancesActivity;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.dialogs.NoInternetDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitorsRecord;
import com.zenrotro.ui.ScrollViewExt;
import com.zenrotro.ui.ScrollViewListener;
import com.zenrotro.util.AppUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitorsList implements ScrollViewListener {
	
	
	protected final String TAG ="US " + CompetitorsList.class.getName();
	private View mCompetitorView;
	/**
	 * Page size: the number of rows added per response and per scroll to the bottom.
	 */
	public final int NUMBEROFITEMS = 12;
	private ScrollViewExt mCompetitorScrollView;
	private LinearLayout mCompetitorListlayout;
	private LayoutInflater mInflater;
	private Context mContext;
	private ProgressBar mCompetitorProgressBar;
	private ArrayList<CompetitorListElement> mEntryList;
	/**
	 * Every record of the last response; rows are built from it page by page, while Search and
	 * playVideo read it whole.
	 */
	private ArrayList<CompetitorsRecord> mCompetitorsList;
	private int mTabNumber;
	private String mTabname;
	/**
	 * Index in mCompetitorsList of the first record not yet shown; it equals the list size once
	 * every record is on screen.
	 */
	private int mListPosition = 0;
	/**
	 * Set to twice the record index of the last row paged in, which is that row's child index in
	 * the holder.
	 */
	private int mElementsOnList =0;
	/**
	 * Record of the last tapped row; playVideo reads its song_id.
	 */
	private CompetitorsRecord mActualEntry;
	
	public CompetitorsList(Context context_in, LayoutInflater inflater_in) {
		mContext=context_in;
		mInflater = inflater_in;
    }

	
	/**
	 * Without network only a dialog is shown and the inflated view is returned unwired, so the
	 * holder fields keep their earlier values (null on a new instance). Otherwise it requests the
	 * latest entries; the progress bar is not made visible here.
	 */
	public View initCompetitorListDaily(ViewGroup container,int tabNumber_in) {
		Log.d(TAG, "initCompetitorListDaily...");
		mCompetitorView = mInflater.inflate(R.layout.fragment_competitorlist_daily, container, false);
		if (!Connectivity.hasNet(MokaPerformancesActivity.mMokaPerformancesActivity)) {
            new NoInternetDialog(MokaPerformancesActivity.mMokaPerformancesActivity, false);
        } else {
			mTabNumber = tabNumber_in;
			mCompetitorProgressBar = (ProgressBar) mCompetitorView.findViewById(R.id.competitorProgressBar);
			mCompetitorListlayout = (LinearLayout) mCompetitorView.findViewById(R.id.competitor_list_holder_layout);
			mCompetitorScrollView = (ScrollViewExt) mCompetitorView.findViewById(R.id.competitor_scrollview);
			mCompetitorScrollView.setScrollViewListener(this);
    		MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.latest(mCallbackResult,null);
        }
        return  mCompetitorView; 
    }
	
	/**
	 * Wires the views like initCompetitorListDaily and adds a day spinner. It first fetches the
	 * competition songs, and each later spinner choice replaces the list.
	 */
	public View initCompetitorList(ViewGroup container,int tabNumber_in) {
		mCompetitorView = mInflater.inflate(R.layout.fragment_competitorlist, container, false);
		if (!Connectivity.hasNet(MokaPerformancesActivity.mMokaPerformancesActivity)) {
            new NoInternetDialog(MokaPerformancesActivity.mMokaPerformancesActivity, false);
        } else {
			mTabNumber = tabNumber_in;
			mCompetitorProgressBar = (ProgressBar) mCompetitorView.findViewById(R.id.competitorProgressBar);
			mCompetitorListlayout = (LinearLayout) mCompetitorView.findViewById(R.id.competitor_list_holder_layout);
			mCompetitorScrollView = (ScrollViewExt) mCompetitorView.findViewById(R.id.competitor_scrollview);
			mCompetitorScrollView.setScrollViewListener(this);
			mCompetitorProgressBar.setVisibility(View.VISIBLE);
	        Spinner daySpinner = (Spinner) mCompetitorView.findViewById(R.id.toplistSpinner);
	        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		      	   // Position 0 requests daily with an empty date. Position p above 0 requests the
		      	   // day p-1 days before today, so position 1 gives today and position 3 gives two
		      	   // days back.
		      	   public void onItemSelected(AdapterView<?> parent, final View view,
		      	         int position, long id) {
		      		  
		      		// Paging restarts so the coming response renders from its first record into an
		      		// empty holder.
		      		mListPosition = 0;
		      	    mElementsOnList =0;
		      	    mCompetitorListlayout.removeAllViews();
		      	    if(position == 0) 
		      	    {
		      	    	mCompetitorProgressBar.setVisibility(View.VISIBLE);
		      	    	mCompetitorListlayout.removeAllViews();
		      	    	MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.daily(mCallbackResult,"");
		      	    }
		        	else
		        	{
		        		getCompetitorsListDaily(0,(position-1));
		        	}
		      	   }
		      	 
		      	   public void onNothingSelected(AdapterView<?> parent) {
		      	     // Do nothing.
		      	   }
		      	});
	        MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.getCompetitionSongs(mCallbackResult);
        }
        return  mCompetitorView; 
    }
	  
	  /**
	   * Wires the views and shows the progress bar, but requests no data itself; the bar stays
	   * visible until a callback hides it.
	   */
	  public View initKontesStar(ViewGroup container,int tabNumber_in) {
		  mCompetitorView = mInflater.inflate(R.layout.fragment_competitorlist_daily, container, false);
		  if (!Connectivity.hasNet(MokaPerformancesActivity.mMokaPerformancesActivity)) {
	            new NoInternetDialog(MokaPerformancesActivity.mMokaPerformancesActivity, false);
	        } else {
		      	mTabNumber = tabNumber_in;
		      	mCompetitorProgressBar = (ProgressBar) mCompetitorView.findViewById(R.id.competitorProgressBar);
		      	mCompetitorListlayout = (LinearLayout) mCompetitorView.findViewById(R.id.competitor_list_holder_layout);
		      	mCompetitorScrollView = (ScrollViewExt) mCompetitorView.findViewById(R.id.competitor_scrollview);
		      	mCompetitorScrollView.setScrollViewListener(this);
		      	mCompetitorProgressBar.setVisibility(View.VISIBLE);
	        }
	       return  mCompetitorView; 
	    }
	  
	  /**
	   * Shared callback for the latest, daily and competition-song requests. An exception is
	   * passed to AppUtil.universalException; if it happens after the holder is cleared, the
	   * holder stays empty and the progress bar keeps showing.
	   */
	  JsonDataCallback mCallbackResult = new JsonDataCallback() {

		  @Override
		  public void processJSONResponse(JSONObject message, String sourceTag) {
			   Log.d(CompetitorsList.this.TAG, sourceTag);
			  try{
				  JSONArray jCompetitors = message.getJSONArray("data");
				  // Every response is a whole new list, so paging starts again from its first
				  // record on an empty layout.
				  mCompetitorsList = new ArrayList<CompetitorsRecord>();
				  mListPosition = 0;
				  mCompetitorListlayout.removeAllViews();
					for (int i = 0; i < jCompetitors.length(); i++) {
						JSONObject obj = (JSONObject) jCompetitors.get(i);
						CompetitorsRecord songRecord = new CompetitorsRecord();
						songRecord.song_id = AppUtil.getAJSONValue(obj, "id");
						songRecord.user_id = AppUtil.getAJSONValue(obj, "user_id");
						songRecord.votes = AppUtil.getAJSONValue(obj, "votes");
						songRecord.dailyVotes = AppUtil.getAJSONValue(obj, "votes_day");
						songRecord.song = AppUtil.getAJSONValue(obj, "s_file_name");
						songRecord.artist = AppUtil.getAJSONValue(obj, "artist");
						songRecord.title = AppUtil.getAJSONValue(obj, "title");
						songRecord.competition_id = AppUtil.getAJSONValue(obj, "competition_id");
						songRecord.username = AppUtil.getAJSONValue(obj, "username");
						String songExtension = AppUtil.getAJSONValue(obj, "extension");
						songRecord.video_url = AppUtil.getAJSONValue(obj, "videoURL");
						songRecord.shareURL = AppUtil.getAJSONValue(obj, "shareURL");
						// Only an "mp3" extension marks a record audio only; any other or missing
						// value leaves the record's default.
						if("mp3".equals(songExtension))
						{
							songRecord.audio_only = true;
						}
						songRecord.album_img = AppUtil.getAJSONValue(obj, "imageURL");
						mCompetitorsList.add(songRecord);
					}
					// Shows at most NUMBEROFITEMS records starting at mListPosition: with 30
					// records end is 12, and with 5 records it is 5.
					final int end;
					if((mListPosition+NUMBEROFITEMS)>mCompetitorsList.size())
					{
						end = mCompetitorsList.size();
					}else{
						end = mListPosition+NUMBEROFITEMS;
					}
					for(int i = mListPosition; i < end;i++){
							// Record i goes to child 2i and its spacer to 2i+1, so records 0 to 11
							// fill children 0 to 23.
							mElementsOnList = i*2;
							CreateCompetitorList(mCompetitorsList.get(i),mElementsOnList);
					}
					mListPosition = end;
					mCompetitorProgressBar.setVisibility(View.INVISIBLE);
			  	   }catch (Exception e) { 
					  AppUtil.universalException(e, CompetitorsList.this.TAG);
			  		}
		  		}
		  	
			@Override
			public void processJSONResponse(JSONArray message, String sourceTag) {
			}

			@Override
			public void processNormalResponse(String result) {
			}
		};

	/**
	 * actualPage is not read. day counts back from today on the device calendar and is sent as
	 * yyyy-MM-dd, so day 1 gives yesterday's date. The response lands in mCallbackResult, which
	 * replaces the list.
	 */
	public void getCompetitorsListDaily(int actualPage, int day) {
			mCompetitorProgressBar.setVisibility(View.VISIBLE);
			mCompetitorListlayout.removeAllViews();
		    Calendar cal = Calendar.getInstance();
		    cal.add(Calendar.DATE, -day);
		    Date choosenDate = cal.getTime();
		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    String date = dateFormat.format(choosenDate);
    		MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.daily(mCallbackResult,date);
	}
	
	/**
	 * The scroll view's last child is the content. When its bottom equals the scroll offset plus
	 * the visible height, diff is 0 and the next page is appended.
	 */
	@Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // Bottom reached: append the next page of rows
        if (diff == 0) {
            AppUtil.sendGAEvent("Load more button", "press", "Songs screen");
        	// With 30 records and 12 shown, the first hit adds records 12 to 23 and the next adds
        	// 24 to 29. After that mListPosition equals the size and the loop adds nothing, though
        	// the analytics event is still sent.
        	int end;
			if((mListPosition+NUMBEROFITEMS)>mCompetitorsList.size())
			{
				end = mCompetitorsList.size();
			}else{
				end = mListPosition+NUMBEROFITEMS;
			}
			for(int i = mListPosition; i < end;i++){
					mElementsOnList = i*2;
					// Star contest records carry their dates and keep the star contest row
					if(mCompetitorsList.get(i).comp_start_date != null)
					{
						CreateCompetitorKontestStarList(mCompetitorsList.get(i),mElementsOnList);
					}else{
						CreateCompetitorList(mCompetitorsList.get(i),mElementsOnList);
					}
			}
			mListPosition = end;
        }
    }

	/**
	 * Builds one row and inserts it at child index position, with its spacer at position+1.
	 * Callers pass even indices so the row and spacer pairs stay in order.
	 */
	private void CreateCompetitorList(final CompetitorsRecord record,final int position) {
		View competitor;
		// A non-null dailyVotes selects the daily row layout. The check further down must stay the same,
		// since moka_daily_votes is looked up only for that layout.
		if(record.dailyVotes!= null)
		{
			competitor = mInflater.inflate(R.layout.competitors_daily_list_row, null);
			
		}else{
			competitor = mInflater.inflate(R.layout.competitors_list_row, null);

		}
		
		TextView txtUsername = (TextView) competitor.findViewById(R.id.moka_vote_username);
		TextView txtSongTitle = (TextView) competitor.findViewById(R.id.vote_song_title);
		TextView txtVotes = (TextView) competitor.findViewById(R.id.moka_vote_votes);
		
		txtUsername.setText(record.username);
		txtSongTitle.setText(record.artist + " - " + record.title);
		txtVotes.setText(record.votes);
		if(record.dailyVotes!= null)
		{
			TextView txtDailyVotes = (TextView) competitor.findViewById(R.id.moka_daily_votes);
			txtDailyVotes.setText(record.dailyVotes);
		}
		
		ImageView userImg = (ImageView) competitor.findViewById(R.id.vote_video_content);
		// Loads album_img into the row image and caches it for one day.
		UrlImageViewHelper.setUrlDrawable(userImg, record.album_img, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
		
		// The tap stores record as mActualEntry before playVideo, which needs it for the song id.
		competitor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActualEntry = record;
				if(mActualEntry != null)
				{
					AppUtil.sendGAEvent("Song", "play" , mActualEntry.song_id+ " - " + mActualEntry.artist + " - " + mActualEntry.title);
					playVideo();
				}
			}
		});
		mCompetitorListlayout.addView(competitor,position);
		View spacer = mInflater.inflate(R.layout.player_comments_spacer, null);
		mCompetitorListlayout.addView(spacer,position + 1);
	}
	
	/**
	 * Star contest variant: shows title, start and end dates, username and votes, with the same
	 * image, tap and spacer handling as CreateCompetitorList.
	 */
	private void CreateCompetitorKontestStarList(final CompetitorsRecord record,final int position) {
		View competitor;
			competitor = mInflater.inflate(R.layout.kontes_star, null);
		
		TextView txtUsername = (TextView) competitor.findViewById(R.id.kontes_star_username);
		TextView txtVotes = (TextView) competitor.findViewById(R.id.kontes_star_vote);
		TextView title = (TextView) competitor.findViewById(R.id.kontes_title);
		TextView startDate = (TextView) competitor.findViewById(R.id.kontes_date_start);
		TextView endDate = (TextView) competitor.findViewById(R.id.kontes_date_end);
		
		title.setText(record.title);
		// Both dates drop their last five characters; a string shorter than five characters makes
		// substring throw.
		startDate.setText(record.comp_start_date.substring(0, record.comp_start_date.length() - 5));
		endDate.setText(record.comp_end_date.substring(0, record.comp_end_date.length() - 5));
		txtUsername.setText(record.username);
		txtVotes.setText(record.votes);
		ImageView userImg = (ImageView) competitor.findViewById(R.id.vote_video_content);
		UrlImageViewHelper.setUrlDrawable(userImg, record.album_img, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
		competitor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActualEntry = record;
				if(mActualEntry != null)
				{
					AppUtil.sendGAEvent("Song", "play" , mActualEntry.song_id+ " - " + mActualEntry.artist + " - " + mActualEntry.title);
					playVideo();
				}
			}
		});
		mCompetitorListlayout.addView(competitor,position);
		View spacer = mInflater.inflate(R.layout.player_comments_spacer, null);
		mCompetitorListlayout.addView(spacer,position + 1);
	}

	/**
	 * Matches on username first, then title, each lower-cased and unaccented like searchText. All
	 * matches are added at once in steps of 2, with no paging. An empty query reloads the tab
	 * instead.
	 */
	public void Search(String searchText) {
		// The holder is cleared for both branches, including before an empty query reloads.
		mCompetitorListlayout.removeAllViews();
		int counter=0;
		if(searchText.isEmpty())
		{	
			Log.d(TAG,"Empty");
			reloadCompetitorsList();
		}else{
			// The query is lower-cased and unaccented once, then matched as a substring.
			searchText = AppUtil.unAccent(searchText.toLowerCase());
			for(int i=0;i< mCompetitorsList.size();i++)
			{
				// Every match uses the regular row, star contest records included.
				CompetitorsRecord songRecord = mCompetitorsList.get(i);
				String lowerusername = songRecord.username.toLowerCase();
				String unAccented = AppUtil.unAccent(lowerusername);
				if(unAccented.contains(searchText))
				{
					// counter is the next free child index and moves by 2 for each row and spacer
					// pair.
					CreateCompetitorList(songRecord,counter);
					counter +=2;
				}else{
					String unAccentedTitle = AppUtil.unAccent(songRecord.title.toLowerCase());
					if(unAccentedTitle.contains(searchText))
					{
						CreateCompetitorList(songRecord,counter);
						counter +=2;
					}
				}		
			}
			// All matches are shown, so scrolling the results pages nothing in after them
			mListPosition = mCompetitorsList.size();
		}
	}
	
	/**
	 * Resets paging, then refetches by tab id: id 0 reloads competition songs, id 1 the latest
	 * solos.
	 */
	public void reloadCompetitorsList()
	{
		// Zeroing the paging state before the fetch lets a callback start from the first record.
		mElementsOnList=0;
		mListPosition =0;
		// Tab ids other than 0 and 1 refetch nothing.
		switch (mTabNumber) {
		case 0:
			mCompetitorProgressBar.setVisibility(View.VISIBLE);
			MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.getCompetitionSongs(mCallbackResult);
			break;
		case 1:
			MokaPerformancesActivity.mMokaPerformancesActivity.mCompetitionService.latest(mCallbackResult,null);
			break;
		default:
			break;
		}
	}


	/**
	 * Callback for star contest data. It also reads date_start and date_end, and an empty "data"
	 * array shows the empty screen instead of rows. It neither resets mListPosition nor clears the
	 * holder, so paging starts at the current mListPosition, which is 0 on a new instance or after
	 * reloadCompetitorsList.
	 */
	JsonDataCallback mKontesStarCallbackResult = new JsonDataCallback() {

		@Override
		public void processJSONResponse(JSONObject message, String sourceTag) {
			 Log.d(CompetitorsList.this.TAG, sourceTag);
			  try{
				  JSONArray jCompetitors = message.getJSONArray("data");
				  mCompetitorsList = new ArrayList<CompetitorsRecord>();
				  if(jCompetitors.length()==0)
				  {
					 createEmptyKontesStarScreen();
				  }else{
					
					for (int i = 0; i < jCompetitors.length(); i++) {
						JSONObject obj = (JSONObject) jCompetitors.get(i);
						CompetitorsRecord songRecord = new CompetitorsRecord();
						songRecord.song_id = AppUtil.getAJSONValue(obj, "id");
						songRecord.user_id = AppUtil.getAJSONValue(obj, "user_id");
						songRecord.votes = AppUtil.getAJSONValue(obj, "votes");
						songRecord.song = AppUtil.getAJSONValue(obj, "s_file_name");
						songRecord.artist = AppUtil.getAJSONValue(obj, "artist");
						songRecord.title = AppUtil.getAJSONValue(obj, "title");
						songRecord.comp_start_date = AppUtil.getAJSONValue(obj, "date_start");
						songRecord.comp_end_date = AppUtil.getAJSONValue(obj, "date_end");
						songRecord.competition_id = AppUtil.getAJSONValue(obj, "competition_id");
						songRecord.username = AppUtil.getAJSONValue(obj, "username");
						String songExtension = AppUtil.getAJSONValue(obj, "extension");
						songRecord.video_url = AppUtil.getAJSONValue(obj, "videoURL");
						songRecord.shareURL = AppUtil.getAJSONValue(obj, "shareURL");
						if("mp3".equals(songExtension))
						{
							songRecord.audio_only = true;
						}
						songRecord.album_img = AppUtil.getAJSONValue(obj, "imageURL");
						mCompetitorsList.add(songRecord);
					}
					final int end;
					if((mListPosition+NUMBEROFITEMS)>mCompetitorsList.size())
					{
						end = mCompetitorsList.size();
					}else{
						end = mListPosition+NUMBEROFITEMS;
					}
					for(int i = mListPosition; i < end;i++){
							mElementsOnList = i*2;
							// Records with a non-null comp_start_date get this star row again when
							// onScrollChanged pages them in.
							CreateCompetitorKontestStarList(mCompetitorsList.get(i),mElementsOnList);
					}
					mListPosition = end;
					mCompetitorProgressBar.setVisibility(View.INVISIBLE);
				  }
			  	   }catch (Exception e) { 
			  		   AppUtil.universalException(e, CompetitorsList.this.TAG);
			  		}	
		}

		@Override
		public void processJSONResponse(JSONArray json, String result) {
		}

		@Override
		public void processNormalResponse(String result) {
		}
		
	};
	
	/**
	 * Appends a placeholder after any existing children and hides the progress bar, since no rows
	 * follow.
	 */
	private void createEmptyKontesStarScreen() {
		View empty_screen = mInflater.inflate(R.layout.featured_empty, null);
		mCompetitorListlayout.addView(empty_screen);
		mCompetitorProgressBar.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Copies every record of mCompetitorsList, not only the tapped one, into
	 * UStarApp.currentCompetitionEntryList, then opens MokaCompSlidingActivity from
	 * MokaPerformancesActivity.
	 */
	public void playVideo() {
    	UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
		for (int i = 0; i < mCompetitorsList.size(); i++) {
			CompetitorsRecord songRecord = mCompetitorsList.get(i);
			UStarApp.currentCompetitionEntryList.add(new CompetitorListElement(
					songRecord.song_id, songRecord.artist, songRecord.title,
					songRecord.video_url, songRecord.username, songRecord.votes, songRecord.shareURL,true, songRecord.user_id));
		}
		
		 // current_song_id and fromtab are set, then resetParamArrays runs and current_song_id is
		 // added again, so the song id is present after the reset whatever the reset clears.
		 UStarApp.gNavigationHelper.addParameter("current_song_id", mActualEntry.song_id);
	     UStarApp.gNavigationHelper.addParameter("fromtab", mTabNumber);
        
	    UStarApp.gNavigationHelper.resetParamArrays();
	    UStarApp.gNavigationHelper.addParameter("current_song_id", mActualEntry.song_id);
	    UStarApp.gNavigationHelper.setFromActivity(MokaPerformancesActivity.mMokaPerformancesActivity);
	    UStarApp.gNavigationHelper.setPrevCls(MokaPerformancesActivity.class);
	    UStarApp.gNavigationHelper.startNewActivity(MokaPerformancesActivity.mMokaPerformancesActivity, MokaCompSlidingActivity.class);

    }
	
}
