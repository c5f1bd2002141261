/*
 * Lists the user's own songs that can be booked for the next TV show, along with that show's
 * image, name and time and the user's credit balance, and sends the booking request for a chosen
 * song. onCreate wires views and listeners, then GetData makes three service requests whose
 * callbacks fill mOwnSongs, mTVShow and the credit text. Tapping a song row that is not yet queued
 * opens one of two booking dialogs, chosen by its like count. AddSongToQueue needs mTVShow to be
 * set first. When the server answers OK, it closes whichever dialog is open and shows the finished
 * dialog. State is shared through the static mBookingActivity and the UStarApp globals for the
 * user, navigation and payments.
 */
package com.zenrotro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.BookingDialogEnough;
import com.zenrotro.app.BookingDialogNotEnough;
import com.zenrotro.app.BookingFinishdialog;
import com.zenrotro.app.ChoosePaymentBucksDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.data.TVShow;
import com.zenrotro.dialogs.AfterKarabucksCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.zenrotro.util.AppUtil.getAJSONValue;

public class BookingActivity extends AppCompatActivity 
{
	/**
	 * Log tag with a fixed prefix, used by every Log call and exception report in this class.
	 */
	private final String TAG = "US " + BookingActivity.class.getName();	
	
	private ProgressBar mProgressBar;
	/**
	 * Container that CreateList or CreateEmptyContent clears and refills; it holds song rows or
	 * the empty-state view.
	 */
	private LinearLayout mListRootlayout;
	/**
	 * Stays null until the next-show response is parsed; AddSongToQueue checks it before reading
	 * its id.
	 */
	private TVShow mTVShow;	
	private ImageView mTVShowImage;
	private TextView mKarabucks;
	private Button mAddKarabucks;
	/**
	 * Rebuilt from scratch on each GetUserTVSongs response, in server order.
	 */
	private ArrayList<ProfileSong> mOwnSongs;
	/**
	 * Set in onCreate, so the touch listener, the profile menu and playVideo resolve this activity
	 * through it.
	 */
	public static BookingActivity mBookingActivity;
	/**
	 * Both booking dialogs are kept so that a successful booking can close whichever one was
	 * opened.
	 */
	private BookingDialogEnough mBookingDialogEnough;
	private BookingFinishdialog mBookingFinishedDialog;
	private BookingDialogNotEnough mBookingDialogNotEnough;
	private ScrollView booking_global_scrollview;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);	
		mBookingActivity = this;
		this.mProgressBar = (ProgressBar)findViewById(R.id.booking_progressbar);
		this.mListRootlayout = (LinearLayout)findViewById(R.id.booking_main_scoll_container);
		this.mTVShowImage = (ImageView)findViewById(R.id.booking_show_image);
		this.mKarabucks=(TextView)findViewById(R.id.booking_karabucks_number);
		this.mAddKarabucks = (Button)findViewById(R.id.booking_add_karabucks_btn);	
		this.booking_global_scrollview=(ScrollView)findViewById(R.id.booking_global_scrollview);
		// Hides the soft keyboard when the scroll area is touched, for example after typing in the
		// search box.
		booking_global_scrollview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				InputMethodManager inputManager = (InputMethodManager)BookingActivity.mBookingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focused= BookingActivity.mBookingActivity.getCurrentFocus();
				if (focused!=null)
				{					
					inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);                    			
				}
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
				return false;
			}			
		});
		this.mAddKarabucks.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// The dialog receives the current balance string from the app-wide user object;
				// after a successful purchase the callback copies that object's credits back into
				// the label.
				new ChoosePaymentBucksDialog(BookingActivity.this, UStarApp.gMokaUser.credits,new AfterKarabucksCallback()
				{
					@Override
					public void successKarabucksBuy() 
					{
						mKarabucks.setText(UStarApp.gMokaUser.credits);
					}
				});
			}
		});
		ImageView searchIcon=(ImageView) findViewById(R.id.booking_search_icon);
		searchIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				EditText booking_search_box=(EditText) findViewById(R.id.booking_search_box);
				String entered=booking_search_box.getText().toString();
				// Queries of fewer than three characters are ignored with no feedback; "ab" does
				// nothing, "abc" opens SearchActivity.
				if (entered.length() >= 3)
				{
					// Parameters are cleared before "searched_text" is added, so values left over
					// from an earlier navigation are not passed along.
					UStarApp.gNavigationHelper.resetParamArrays();
					UStarApp.gNavigationHelper.addParameter("searched_text", entered);
			    	UStarApp.gNavigationHelper.setFromActivity(BookingActivity.this);
			    	UStarApp.gNavigationHelper.setPrevCls(BookingActivity.class);
			    	UStarApp.gNavigationHelper.startNewActivity(BookingActivity.this, SearchActivity.class);	
				}
			}
	     });
		InitMenuButtons();
		// The data requests start only after InitMenuButtons, once every view they write to has
		// been looked up.
		GetData();
	}
	
	/**
	 * Issues the song, show and credit requests one after another; each callback updates only its
	 * own part of the screen.
	 */
	public void GetData()
	{
		GetUserTVSongs();
		GetNextTVShow();
		GetUserCredits();
	}
	
	private void GetNextTVShow()
	{
		CompetitionService service = new CompetitionService();
		service.getNextTVShow(new JsonDataCallback()
		{
			@Override
			public void processNormalResponse(String response)
			{
			}
			
			@Override
			public void processJSONResponse(JSONObject response, String result) 
			{
				Log.d(TAG,result);
				try
				{
					// Reads the show from the "data" object. A missing key throws and is reported
					// through universalException, which leaves mTVShow unset.
					JSONObject record=response.getJSONObject("data");
					mTVShow = new TVShow();
					mTVShow.id=getAJSONValue(record, "id");		
					mTVShow.name=getAJSONValue(record, "name");
					mTVShow.image=getAJSONValue(record, "image");			
					mTVShow.time=getAJSONValue(record, "showtime");
					
					// The last argument, 1000*60*60*24 = 86,400,000 ms (one day), is the cache
					// lifetime passed to UrlImageViewHelper.
					UrlImageViewHelper.setUrlDrawable(mTVShowImage, mTVShow.image, null, 1000*60*60*24);
					mTVShowImage.setScaleType(ImageView.ScaleType.FIT_XY);
					TextView showname=(TextView) findViewById(R.id.booking_show_name);
					TextView showdate=(TextView) findViewById(R.id.booking_show_date);
					// cut off the seconds part of the show time
					mTVShow.time=mTVShow.time.substring(0,mTVShow.time.length()-3);
					showname.setText(mTVShow.name);
					showdate.setText(mTVShow.time);
					
				}
				catch(Exception e)
				{
					AppUtil.universalException(e, TAG);
				} 
			}
			@Override
			public void processJSONResponse(JSONArray response, String result) {}				
		});
	}
	private void GetUserCredits()
	{
		UserService service = new UserService();
		service.userCredits(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray response, String result) {}
			
			@Override
			public void processJSONResponse(JSONObject response, String result) 
			{
				Log.d(TAG,result);
				try
				{
					JSONObject record=response.getJSONObject("data");
					
					// The balance is stored in the app-wide user object as well as shown, so the
					// purchase dialog opened from this screen starts from it.
					UStarApp.gMokaUser.credits = getAJSONValue(record, "credit");
					mKarabucks.setText(UStarApp.gMokaUser.credits);
				}
				catch(Exception e)
				{
					AppUtil.universalException(e, TAG);
				};
			}
			@Override
			public void processNormalResponse(String response)
			{
			}
		});
	}
	
	
	/**
	 * mTVShow.id is read when the request is built. So this needs the GetNextTVShow response to
	 * have set mTVShow first; until then the booking fails with the failure dialog.
	 */
	public void AddSongToQueue(String song_id,boolean isSolo,boolean pay,ProfileSong song)
	{
		// Guards against the case described above, when the show response has not arrived or
		// failed to parse.
		if (mTVShow == null)
		{
			new UniversalDialog(BookingActivity.this, getString(R.string.NOTIFICATION), "Failed to prepare song for TV show", "Ok", null, false);
			return;
		}
		CompetitionService service = new CompetitionService();
		service.bookingAddQueueNextTVShow(new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray response, String result) {}
			
			@Override
			public void processNormalResponse(String response)
			{
			}
			
			@Override
			public void processJSONResponse(JSONObject response, String result) 
			{	
				Log.d(TAG,result);
				try
				{
					String status=response.getString("status");
					// Any status other than "OK" (case-insensitive) shows the generic failure
					// dialog. A missing "status" or "error" key throws and goes to the catch
					// instead.
					if (status==null || !status.equalsIgnoreCase("OK"))
					{
						UniversalDialog ud = new UniversalDialog(BookingActivity.this, getString(R.string.NOTIFICATION), "Failed to prepare song for TV show", "Ok", null, false);
						String error=response.getString("error");
						switch(error)
						{
							// For this error code a second dialog about likes is opened on top of
							// the generic failure dialog.
							case "COMPETITIONSONG_DOES_NOT_EXISTS":
								UniversalDialog ue = new UniversalDialog(BookingActivity.this, getString(R.string.NOTIFICATION), "Not enough likes", "Ok", null, false);
								
							break;
						}
					}
					else
					{
						// Only the exact string "OK" matches here. A status that passed the
						// case-insensitive check as, for example, "ok" falls through the switch
						// and shows nothing.
						switch(status)
						{
							case "OK":
								if(mBookingDialogEnough != null)
								{	
									mBookingDialogEnough.Close();
								}
								if(mBookingDialogNotEnough != null)
								{
									mBookingDialogNotEnough.Close();	
								}
								// The finished dialog receives the ProfileSong passed into
								// AddSongToQueue, not anything parsed from the response.
								mBookingFinishedDialog = new BookingFinishdialog(BookingActivity.this,song);
							break;
						}
					}
				}
				catch(Exception e)
				{
					AppUtil.universalException(e, TAG);
				};
			}				
		}, mTVShow.id, song_id,isSolo,pay);
	}
	
	
	private void GetUserTVSongs()
	{
		// The progress bar is hidden only after a list or empty view has been built. If parsing
		// fails, the exception skips that step and the bar stays visible.
		mProgressBar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();
		service.getUserTVSongs(new JsonDataCallback()
		{
			@Override
			public void processNormalResponse(String response)
			{
			}
			
			@Override
			public void processJSONResponse(JSONObject response, String result) 
			{
				Log.d(TAG,result);
				try
				{
					// Any exception inside the loop, such as a missing "song" object or "type",
					// abandons the whole list and not just one entry.
					JSONArray list=response.getJSONArray("data");
					mOwnSongs = new ArrayList<ProfileSong>();
					for(int i=0;i<list.length();i++)
					{
						JSONObject obj = (JSONObject)list.get(i);
						ProfileSong record= new ProfileSong();

						String type = getAJSONValue(obj,"type");
						record.song_id = getAJSONValue(obj,"id");
						// "queue" is either a boolean or, when the song is queued, an object
						try
						{
							// JSONObject.getBoolean accepts a boolean or the strings
							// "true"/"false". When "queue" is an object it throws, and the
							// object's id, show id and timestamp are read in the catch instead.
							record.isInQueue = obj.getBoolean("queue");
						}
						catch(Exception e)
						{
							JSONObject queue =obj.getJSONObject("queue");
							record.queue_id = queue.getString("id");
							record.queue_show_id= queue.getString("show_id");
							record.queue_timestamp= queue.getString("timestamp");
							record.isInQueue = true;
						}
						
						JSONObject songObj =(JSONObject)obj.get("song");
						
						// Solo entries take the first user's name and avatar and the "_P" image.
						// Any other type, compared case-insensitively, takes the "_2" user fields
						// and the "_L" image.
						if(type.equalsIgnoreCase("solo"))
						{
							record.isSolo = true;
							record.username = getAJSONValue(songObj,"username");
							record.avatarURL = getAJSONValue(songObj,"useravatar");
							record.album = getAJSONValue(songObj,"imageURL_P");
						}
						else
						{
							record.isSolo = false;
							record.username = getAJSONValue(songObj,"username_2");
							record.avatarURL =  getAJSONValue(songObj,"useravatar_2");
							record.album = getAJSONValue(songObj,"imageURL_L");
						}

						record.user_id =  getAJSONValue(songObj,"user_id");
						record.artist = getAJSONValue(songObj,"artist");
						record.title = getAJSONValue(songObj,"title");
						record.videoURL = getAJSONValue(songObj,"videoURL");
						record.shareURL = getAJSONValue(songObj,"shareURL");
						record.watched = getAJSONValue(songObj,"views");
						record.likes = getAJSONValue(songObj,"likes");	
						record.vote_val = getAJSONValue(songObj,"votes");	
						record.comments = getAJSONValue(songObj,"comments");
						record.date= getAJSONValue(songObj,"timestamp");
						
						
						mOwnSongs.add(record);
					}
					// An empty "data" array shows the prompt to go and sing instead of an empty
					// list.
					if(mOwnSongs.size() > 0)
					{
						CreateList();
					}
					else
					{
						CreateEmptyContent();
					}
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				catch(Exception e)
				{
					AppUtil.universalException(e, TAG);
				} 
			}

			@Override
			public void processJSONResponse(JSONArray response, String result) {}
			
		});
	}
	
	/**
	 * Builds one inflated row plus a spacer per song in mOwnSongs. It clears the container first,
	 * so repeated responses do not duplicate rows.
	 */
	private void CreateList()
	{
		mListRootlayout.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for(int i=0;i<mOwnSongs.size();i++)
		{
			final ProfileSong record = mOwnSongs.get(i);	
			final View bookRecord = mInflater.inflate(R.layout.competitors_list_row,null);
			
			ImageView playButton=(ImageView) bookRecord.findViewById(R.id.vote_play_song);		
			// The play overlay in the shared row layout is hidden on this screen.
			playButton.setVisibility(View.INVISIBLE);
			
			TextView txtUsername = ((TextView)bookRecord.findViewById(R.id.karatop_record_full_username));		
			TextView txtUsernameSmall = ((TextView)bookRecord.findViewById(R.id.karatop_record_username));
			// The small username text from bindCharactersFromUsername shows when no avatar is
			// available; the avatar branch below hides it.
			txtUsernameSmall.setText(AppUtil.bindCharactersFromUsername(record.username));
			TextView txtSongTitle = ((TextView)bookRecord.findViewById(R.id.karako_item_title));		
			TextView txtSongArtist = ((TextView)bookRecord.findViewById(R.id.karako_item_artist));		
			TextView txtNumOfPlays = ((TextView)bookRecord.findViewById(R.id.karako_num_of_plays));
			TextView txtHearts = ((TextView)bookRecord.findViewById(R.id.karako_item_hearts));	
			TextView txtComments = ((TextView)bookRecord.findViewById(R.id.karako_item_messages));
			TextView txtTimesAgo = (TextView)bookRecord.findViewById(R.id.karatop_times_ago);	
			LinearLayout alreadyInQueue = (LinearLayout)bookRecord.findViewById(R.id.already_in_queue);
			
			// Queued songs show the "already in queue" banner, and the check further down also
			// leaves them without a click listener.
			if(record.isInQueue)
			{
				alreadyInQueue.setVisibility(View.VISIBLE);
			}
			
			txtUsername.setText(record.username);
			txtSongTitle.setText(record.title);
			txtSongArtist.setText(record.artist);		
			txtHearts.setText(record.likes);
			txtNumOfPlays.setText(record.watched+" plays");
			txtComments.setText(record.comments);
			
			// Dates must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the error is reported and
			// the times-ago field keeps its layout text.
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate = null;
			try 
			{
				parsedDate = parser.parse(record.date);	
			} 
			catch (Exception e) 
			{
				AppUtil.universalException(e, TAG);
			}						
			if(parsedDate != null)
			{
				// Elapsed milliseconds from the song timestamp until now, formatted by TimeAgo.
				txtTimesAgo.setText(TimeAgo.toDuration(System.currentTimeMillis() - parsedDate.getTime()));
			}
			
			final ImageView videoImg=(ImageView)bookRecord.findViewById(R.id.vote_video_content);
			final ImageView userImag=(ImageView)bookRecord.findViewById(R.id.karatop_record_avatar);
			
			// With an avatar URL, the image replaces the small username text and the frame's
			// background is removed.
			if(record.avatarURL != null)
			{
				UrlImageViewHelper.setUrlDrawable(userImag, record.avatarURL, null, 1000*60*60*24);
				txtUsernameSmall.setVisibility(View.INVISIBLE);
				userImag.setVisibility(View.VISIBLE);
				
				FrameLayout mFrameLayoutWrapper = ((FrameLayout)bookRecord.findViewById(R.id.booking_user_profile_frame));
				mFrameLayoutWrapper.setBackground(null);
			}
			else
			{
				userImag.setVisibility(View.INVISIBLE);
			}			
			UrlImageViewHelper.setUrlDrawable(videoImg, record.album, null, 1000*60*60*24);
			
			if(!record.isInQueue)
			{
				bookRecord.setOnClickListener(new OnClickListener() 
				{
					
					@Override
					public void onClick(View arg0) 
					{
						try
						{
							// Threshold of 100 likes: "99" opens the not-enough dialog and "100"
							// opens the enough dialog. Non-numeric likes throw
							// NumberFormatException, which is reported and opens neither dialog.
							if(Integer.parseInt(record.likes) < 100)
							{
								mBookingDialogNotEnough = new BookingDialogNotEnough(BookingActivity.this, record);
							}
							else
							{
								mBookingDialogEnough = new BookingDialogEnough(BookingActivity.this, record);
							}
						}
						catch(Exception e)
						{
							AppUtil.universalException(e, TAG);
						}
					}
				});
			}
			
			mListRootlayout.addView(bookRecord);
			// A spacer view follows every row, including the last one.
			mListRootlayout.addView(mInflater.inflate(R.layout.player_comments_spacer,null));
		}
	}
	
	/**
	 * Replaces the list with the no-songs view, whose button opens SingActivity with "opentvtab"
	 * set to "1".
	 */
	private void CreateEmptyContent()
	{
		mListRootlayout.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptycontent = mInflater.inflate(R.layout.booking_no_songs_yet,null);
		Button sing = (Button)emptycontent.findViewById(R.id.booking_sing_btn);
		sing.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
				intent.putExtra("opentvtab", "1");
				startActivity(intent);
			}
		});
		mListRootlayout.addView(emptycontent);
	}

	
	/**
	 * Sends the song's shareURL as plain text through the system chooser, so the user picks the
	 * target app.
	 */
	public void shareSong(ProfileSong data)
	{
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody =  data.shareURL;
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Share");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Each click listener is attached to the icon's parent LinearLayout, so the whole menu cell is
	 * tappable and not only the image.
	 */
	private void InitMenuButtons()
    {
    	ImageView karatop = ((ImageView)findViewById(R.id.moka_menu_karatop));
    	ImageView library = ((ImageView)findViewById(R.id.moka_menu_library));   
    	ImageView voting = ((ImageView)findViewById(R.id.moka_menu_voting));     	
    	ImageView profile = ((ImageView)findViewById(R.id.moka_menu_profile));
 
    	LinearLayout nLL = (LinearLayout)karatop.getParent();
    	nLL.setOnClickListener(new OnClickListener() 
    	{			
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(getApplicationContext(),ToplistActivity.class);
    			startActivity(intent);
				// The top list, sing and voting entries finish this activity after starting the
				// next one; the profile entry below does not call finish.
				finish();
			}
		});
    	
    	LinearLayout sLL = (LinearLayout)library.getParent();
    	sLL.setOnClickListener(new OnClickListener() 
    	{			
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
    			startActivity(intent);
				finish();
			}
		});
    	
    	LinearLayout bookLL = (LinearLayout)voting.getParent();
    	bookLL.setOnClickListener(new OnClickListener() 
    	{			
			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(getApplicationContext(), VotingActivity.class);
    			startActivity(intent);
				finish();
			}
		});
    	 
    	LinearLayout pLL = (LinearLayout)profile.getParent();
    	pLL.setOnClickListener(new OnClickListener() 
    	{	
    		@Override
			public void onClick(View view) 
			{				
		    	UStarApp.gNavigationHelper.resetParamArrays();
		    	// Opens the signed-in user's own profile by passing that user's id with
		    	// own_profile = true.
		    	UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
		    	UStarApp.gNavigationHelper.addParameter("own_profile", Boolean.valueOf(true));
		    	UStarApp.gNavigationHelper.setFromActivity(BookingActivity.mBookingActivity);			
		    	UStarApp.gNavigationHelper.setPrevCls(BookingActivity.class);
		    	UStarApp.gNavigationHelper.startNewActivity(BookingActivity.mBookingActivity, MokaProfileActivity.class);
			}
		});
    }
	
	/**
	 * Replaces the app-wide competition entry list with a single element built from this song,
	 * then opens MokaCompSlidingActivity through the navigation helper.
	 */
	public void playVideo(ProfileSong record)
	{
		UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
		CompetitorListElement element = new CompetitorListElement(record.song_id, record.artist, record.title, record.videoURL, record.username, record.vote_val, record.shareURL,record.isSolo,record.user_id);
		// Comments and likes are not constructor arguments, so they are copied onto the element
		// separately.
		element.mSongComments = record.comments;
		element.mSongLikes = record.likes;
		UStarApp.currentCompetitionEntryList.add(element);		
		UStarApp.gNavigationHelper.addParameter("fromwindow", "1");
		
		UStarApp.gNavigationHelper.resetParamArrays();
		UStarApp.gNavigationHelper.setFromActivity(mBookingActivity);			
    	UStarApp.gNavigationHelper.setPrevCls(BookingActivity.class);
    	UStarApp.gNavigationHelper.startNewActivity(BookingActivity.mBookingActivity, MokaCompSlidingActivity.class);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
	      // The payment controller gets the result first; only results it reports as not handled
	      // reach the default handling in super.
	      if (!UStarApp.gPaymentController.onActivityResult(requestCode, resultCode, data))
	      {
	         super.onActivityResult(requestCode, resultCode, data);
	      }
	      else
	      {
	         Log.d(TAG, "onActivityResult handled by IABUtil.");
	      }
	}
}
