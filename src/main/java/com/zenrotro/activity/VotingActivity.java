/*
 * Shows a voting screen with the user's credit balance, the next TV show and two horizontal card
 * rows of broadcast songs, one for this week and one for winners. onCreate binds the views and
 * issues the credit, show and song requests, and each JSON callback fills its own views.
 * GetTVShowSongs calls itself with 1 after parsing the first list, so both rows are drawn together
 * only once both lists exist. Tapping a card's play icon copies that row into the app-wide entry
 * list and opens the competition screen. Search, the credit purchase dialog, the bottom menu and
 * payment results forwarded to the payment controller are also handled here.
 */
package com.zenrotro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.app.ChoosePaymentBucksDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.data.TVShow;
import com.zenrotro.data.TVShowSong;
import com.zenrotro.dialogs.AfterKarabucksCallback;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.UserService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VotingActivity extends AppCompatActivity {
	/**
	 * The log tag is the fully qualified class name with a "US " prefix.
	 */
	protected static final String TAG = "US "+VotingActivity.class.getName();
	private ProgressBar mProgressBar;
	
	private TextView mKarabucks;
	private EditText voting_search_field;
	private Button mAddKarabucks;
	
	private ImageView mTVShowImage;
	private TVShow mTVShow;
	
	/**
	 * Songs parsed with winners == 0, shown as the "This week" row.
	 */
	private ArrayList<TVShowSong> mTVShowSongs;
	/**
	 * Songs parsed with winners == 1, shown as the "Winners" row; it is only filled after
	 * mTVShowSongs has been parsed.
	 */
	private ArrayList<TVShowSong> mTVShowWinners;
	private LinearLayout mMainHScrollHolder;
	
	/**
	 * Static reference set in onCreate; the touch listener and the profile menu listener use it as
	 * their context.
	 */
	public static VotingActivity mVotingActivity;
	private ScrollView voting_global_scrollview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voting);
		// Must be assigned before any listener below runs, since the scroll touch handler and the
		// profile button read it.
		mVotingActivity = this;
		mProgressBar = (ProgressBar)findViewById(R.id.vote_progressbar);
		mTVShowImage = (ImageView) findViewById(R.id.voting_show_image);
		mKarabucks = (TextView)findViewById(R.id.vote_karabucks_number); 
		mMainHScrollHolder = (LinearLayout)findViewById(R.id.voting_scroll_holder);
		voting_search_field = (EditText)findViewById(R.id.voting_search_field);
		mAddKarabucks = (Button)findViewById(R.id.vote_add_karabucks_btn);
		voting_global_scrollview = (ScrollView)findViewById(R.id.voting_global_scrollview);
		
		voting_global_scrollview.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	// Any touch on the scroll view closes the soft keyboard, taking the window token
	        	// from whichever view currently has focus.
	        	InputMethodManager imm = (InputMethodManager)mVotingActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        	  //Find the currently focused view, so we can grab the correct window token from it.
	        	  View view = mVotingActivity.getCurrentFocus();
	        	  if (view != null) {
	        	      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        	  }
	        	  
	            // Returning false leaves the event unconsumed, so the scroll view still scrolls.
	            return false;
	        }
	    });
		
		ImageView searchIcon = (ImageView) findViewById(R.id.vote_search_icon);
		searchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchText = voting_search_field.getText().toString();
				// Queries shorter than three characters are ignored, so tapping the icon with "ab"
				// does nothing.
				if (searchText.length() >= 3) {
		        	// The parameters are reset before the search text is added, so values left
		        	// from an earlier navigation are not passed along.
		        	UStarApp.gNavigationHelper.resetParamArrays();
		        	UStarApp.gNavigationHelper.addParameter("searched_text", searchText);
		        	UStarApp.gNavigationHelper.setFromActivity(VotingActivity.this);
		        	UStarApp.gNavigationHelper.setPrevCls(VotingActivity.class);
		        	UStarApp.gNavigationHelper.startNewActivity(VotingActivity.this, SearchActivity.class);
		        }
				
			}
		});
		
		mAddKarabucks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the current credit string, and on a successful purchase the
				// label is refreshed from UStarApp.gMokaUser.credits.
				new ChoosePaymentBucksDialog(VotingActivity.this, UStarApp.gMokaUser.credits, new AfterKarabucksCallback() {
					
					@Override
					public void successKarabucksBuy() {
						mKarabucks.setText(UStarApp.gMokaUser.credits);
						
					}
				});
				
			}
		});
		
		// The requests are issued one after another; each callback updates only its own views.
		GetUserCredits();
		GetNextTVShow();
		GetTVShowSongs(0);
		InitMenuButtons();
		
	}
	
	private void GetUserCredits() 
	{
		UserService service = new UserService();
		service.userCredits(new JsonDataCallback() {
			
			@Override
			public void processNormalResponse(String responseText) {
				
			}
			
			@Override
			public void processJSONResponse(JSONArray list, String responseText) {

			}
			
			@Override
			public void processJSONResponse(JSONObject jdata, String responseText) {
				Log.d(TAG, responseText);
				try {
					// The balance sits under "data"."credit"; it is stored on the shared user
					// object first so other screens and the purchase dialog see the same value.
					jdata = jdata.getJSONObject("data");
					UStarApp.gMokaUser.credits = AppUtil.getAJSONValue(jdata, "credit");
					mKarabucks.setText(UStarApp.gMokaUser.credits);
				} catch (Exception ex) {
					// On a parse failure the label keeps its previous text.
					AppUtil.universalException(ex, TAG);
				}
				
			}
		});	
	}
	
	private void GetNextTVShow() {
		// The bar stays visible if parsing throws, because the line that hides it is then skipped.
		mProgressBar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();
		service.getNextTVShow(new JsonDataCallback() {
			
			@Override
			public void processNormalResponse(String responseText) {
				
			}
			
			@Override
			public void processJSONResponse(JSONArray list, String responseText) {

			}
			
			@Override
			public void processJSONResponse(JSONObject jdata, String responseText) {
				Log.d(TAG, responseText);
				try {
					
					// The show fields are read from the nested "data" object, and the "showtime"
					// key is stored as time.
					jdata = jdata.getJSONObject("data");
					mTVShow = new TVShow();
					
					mTVShow.id = AppUtil.getAJSONValue(jdata, "id");
					mTVShow.name = AppUtil.getAJSONValue(jdata, "name");
					mTVShow.image = AppUtil.getAJSONValue(jdata, "image");
					mTVShow.time = AppUtil.getAJSONValue(jdata, "showtime");
					
					// The cache duration argument works out to 86,400,000 ms, one day; the L
					// suffix keeps the product in long arithmetic.
					UrlImageViewHelper.setUrlDrawable (mTVShowImage, mTVShow.image, null, 1000L * 60 * 60 * 24);
					mTVShowImage.setScaleType(ImageView.ScaleType.FIT_XY);
					
					TextView showname = (TextView)findViewById(R.id.voting_show_name);
					TextView showdate = (TextView)findViewById(R.id.voting_show_date);
					// A value shorter than three characters makes substring throw; the catch below
					// handles it and the show name and date are left unset.
					mTVShow.time = mTVShow.time.substring(0, mTVShow.time.length()-3); //drops the last three characters of the show time
					showname.setText(mTVShow.name); 
					showdate.setText(mTVShow.time);
					mProgressBar.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
				
			}
		});	
	}

	/**
	 * The winners argument selects which list is filled: 0 for this week's songs, any other value
	 * for winners, and it is also passed to broadcastedSongs.
	 */
	private void GetTVShowSongs(final int winners) {
		mProgressBar.setVisibility(View.VISIBLE);
		CompetitionService service = new CompetitionService();
		service.broadcastedSongs(new JsonDataCallback() {
			
			@Override
			public void processNormalResponse(String responseText) {
				
			}
			
			@Override
			public void processJSONResponse(JSONArray list, String responseText) {

			}
			
			@Override
			public void processJSONResponse(JSONObject jdata, String responseText) {
				Log.d(TAG, responseText);
				TVShowSong tvss;
				JSONObject jobj;
				try {
					JSONArray jArray = jdata.getJSONArray("data");
					
					// A fresh list replaces the old one on each call, so a repeated load does not
					// append duplicates.
					if(winners == 0){
						mTVShowSongs = new ArrayList<TVShowSong>();
					}
					else {
						mTVShowWinners = new ArrayList<TVShowSong>();
					}
					for (int i = 0; i < jArray.length(); i++) {
						jobj = (JSONObject) jArray.get(i);
						tvss = new TVShowSong();

						tvss.id = AppUtil.getAJSONValue(jobj, "id");
						tvss.song_type = AppUtil.getAJSONValue(jobj, "song_type");
						
						// The outer entry is kept because votes, voted and the entry id live on
						// it, while the remaining fields come from its nested "song" object.
						JSONObject jEntry = jobj;
						jobj = jobj.getJSONObject("song");
						
						tvss.song_id = AppUtil.getAJSONValue(jobj, "id");
						
						String qVotes = AppUtil.getAJSONValue(jEntry, "votes");
						// getBoolean throws if "voted" is missing or not a boolean, which aborts
						// the whole list parse into the catch below.
						boolean voted = jEntry.getBoolean("voted");
						
						// Solo entries use the plain user fields and the "imageURL_P" image; any
						// other song_type, matched case-insensitively, uses the "_2" user fields
						// and "imageURL_L".
						if("solo".equalsIgnoreCase(tvss.song_type)){
							tvss.isSolo = true;
							tvss.username = AppUtil.getAJSONValue(jobj, "username");
							tvss.user_id = AppUtil.getAJSONValue(jobj, "user_id");
							tvss.useravatar = AppUtil.getAJSONValue(jobj, "useravatar");
							tvss.imageURL = AppUtil.getAJSONValue(jobj, "imageURL_P");
						}
						else
						{
							tvss.isSolo = false;
							tvss.username = AppUtil.getAJSONValue(jobj, "username_2");
							tvss.user_id = AppUtil.getAJSONValue(jobj, "user_id_2");
							tvss.useravatar = AppUtil.getAJSONValue(jobj, "useravatar_2");
							tvss.imageURL = AppUtil.getAJSONValue(jobj, "imageURL_L");
						}
						
						tvss.votes = qVotes;
						tvss.voted = voted;
						
						tvss.title = AppUtil.getAJSONValue(jobj, "title");
						tvss.artist = AppUtil.getAJSONValue(jobj, "artist");
						tvss.videoURL = AppUtil.getAJSONValue(jobj, "videoURL");
						tvss.shareURL = AppUtil.getAJSONValue(jobj, "shareURL");
						if (winners == 0) {
							mTVShowSongs.add(tvss);
						}
						else {
							mTVShowWinners.add(tvss);
						}
					}	
					// After the first pass (winners == 0) the method calls itself with 1 to fetch
					// winners; only the second pass clears the holder and draws both rows, keeping
					// "This week" above "Winners".
					if(winners == 0){
						GetTVShowSongs(1);	
					}
					else {
						mMainHScrollHolder.removeAllViews();
						CreateSongLayout(mTVShowSongs,"This week");	// 1. This Show
						CreateSongLayout(mTVShowWinners,"Winners");	// 2. Winners
						
					}
					
					
					mProgressBar.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					AppUtil.universalException(ex, TAG);
				}
			}
		}, winners);	
		
	}



	
	/**
	 * Builds one titled row: the header layout is added to the main holder, then one card per song
	 * is inflated into its inner horizontal holder in list order. An empty list yields a title
	 * with no cards.
	 */
	public void CreateSongLayout(ArrayList<TVShowSong> currentArray,String listTitle){
		
		View weekly_list = getLayoutInflater().inflate(R.layout.voting_horizontal_list, null);
		
		TextView voting_card_name = (TextView) weekly_list.findViewById(R.id.voting_card_name);
		voting_card_name.setText(listTitle);
		mMainHScrollHolder.addView(weekly_list);
		LinearLayout voting_card_horizontal_holder = (LinearLayout) weekly_list.findViewById(R.id.voting_card_horizontal_holder);
		
		for(int i=0;i<currentArray.size(); i++){
			TVShowSong song = currentArray.get(i);
			
			View card_element = getLayoutInflater().inflate(R.layout.voting_card_horizontal_element, null);
			
			ImageView card_image = (ImageView)card_element.findViewById(R.id.voting_card_song_image);
			TextView card_base_title = (TextView) card_element.findViewById(R.id.voting_card_song_title);
			TextView card_base_artist = (TextView) card_element.findViewById(R.id.voting_card_song_artist);
			TextView voting_num_card_votes = (TextView)card_element.findViewById(R.id.voting_num_card_votes);
			ImageView voting_avatar = (ImageView)card_element.findViewById(R.id.voting_element_avatar);
			TextView voting_username = (TextView)card_element.findViewById(R.id.voting_element_username);
			
			voting_username.setText(song.username);
			
			// Avatar and cover images load by URL with the same one-day cache duration as the show
			// image.
			UrlImageViewHelper.setUrlDrawable (voting_avatar, song.useravatar, null, 1000L * 60 * 60 * 24);			
						
			UrlImageViewHelper.setUrlDrawable (card_image, song.imageURL, null, 1000L * 60 * 60 * 24);			
			
			
			ImageView voting_play_song = (ImageView)card_element.findViewById(R.id.voting_play_song);
			
			voting_play_song.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener passes the whole row, not just this song, so the next screen
					// gets every entry of the row the card belongs to.
					playVideo(currentArray, song);
					
				}
			});
			
			card_base_title.setText(song.title);
			card_base_artist.setText(song.artist);
			voting_num_card_votes.setText(song.votes);
			
			voting_card_horizontal_holder.addView(card_element);
		}
		
	}

	  
	/**
	 * Rebuilds UStarApp.currentCompetitionEntryList from the given row in the same order, copying
	 * song and user data into each CompetitorListElement. mQID takes the outer entry id, while the
	 * constructor receives the inner song id.
	 */
	public void playVideo(ArrayList<TVShowSong> songs, TVShowSong currentSong) {
		UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
		
		for (int i = 0; i < songs.size(); i ++) {
			TVShowSong song = songs.get(i);
			CompetitorListElement entryElement = new CompetitorListElement(song.song_id, song.artist, 
					song.title, song.videoURL, song.username, song.votes, song.shareURL, song.isSolo, song.user_id);
			entryElement.mHasVoted = song.voted;
			entryElement.mQID = song.id;
			UStarApp.currentCompetitionEntryList.add(entryElement);
		}
		
		UStarApp.gNavigationHelper.addParameter("current_song_id", currentSong.song_id);
		UStarApp.gNavigationHelper.addParameter("from", "voting");
		
    	// The parameter set is reset, then the tapped song id and the "voting" origin are added
    	// before the sliding competition screen is started.
    	UStarApp.gNavigationHelper.resetParamArrays();
    	UStarApp.gNavigationHelper.addParameter("current_song_id", currentSong.song_id);
    	UStarApp.gNavigationHelper.addParameter("from", "voting");
    	UStarApp.gNavigationHelper.setFromActivity(VotingActivity.this);
    	UStarApp.gNavigationHelper.setPrevCls(VotingActivity.class);
    	UStarApp.gNavigationHelper.startNewActivity(VotingActivity.this, MokaCompSlidingActivity.class);
	}
	
	private void InitMenuButtons(){
		
		ImageView karatop = (ImageView) findViewById(R.id.moka_menu_karatop);
		ImageView library = (ImageView) findViewById(R.id.moka_menu_library);
		ImageView voting = (ImageView) findViewById(R.id.moka_menu_voting);
		ImageView profile = (ImageView) findViewById(R.id.moka_menu_profile);

		// Highlights the voting tab, since this screen is that tab.
		voting.setImageResource(R.drawable.menu_voting_on);
		
		// Listeners go on each icon's parent LinearLayout, so the whole tab area responds; the
		// cast requires the parent to be a LinearLayout.
		LinearLayout nLL = (LinearLayout)karatop.getParent();
		nLL.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				Intent newActivityIntent = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(newActivityIntent);
				// finish() keeps this screen off the back stack when switching to the top list
				// tab.
				finish();
			}
		});
		
		LinearLayout sLL = (LinearLayout)library.getParent();
		sLL.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent newActivityIntent = new Intent(getApplicationContext(), SingActivity.class);
				startActivity(newActivityIntent);
				
				finish();
			}
		});
		
		LinearLayout pLL = (LinearLayout)profile.getParent();
		pLL.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the user's own profile via the navigation helper; unlike the other tabs
				// this one does not finish the voting screen.
				UStarApp.gNavigationHelper.resetParamArrays();
		    	UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
		    	UStarApp.gNavigationHelper.addParameter("own_profile", true);
		    	UStarApp.gNavigationHelper.setFromActivity(VotingActivity.mVotingActivity);
		    	UStarApp.gNavigationHelper.setPrevCls(VotingActivity.class);
		    	UStarApp.gNavigationHelper.startNewActivity(VotingActivity.mVotingActivity, MokaProfileActivity.class);
		    	
		    	
			}
			
		});

		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The payment controller gets first chance at every result; when it returns true the
        // result is treated as consumed and super is not called.
        if (UStarApp.gPaymentController.onActivityResult(requestCode, resultCode, data)) {
            // If payment has handled the events, that's it
        	Log.d(TAG, "onActivityResult handled by IABUtil.");
        }  else {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
