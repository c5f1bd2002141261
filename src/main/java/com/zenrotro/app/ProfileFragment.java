/*
 * Shows one page of a profile screen as a vertical list of song rows: page index 0 loads the
 * profile user's songs and page 1 their favorites. Each loader sends a CompetitionService request
 * with the profile user id held by the static MokaProfileActivity.mProfileActivity, parses the
 * "data" array into ProfileSong records stored in the solo or duet list fields, and then calls
 * SongsCallback. SongsCallback merges those lists and, on the UI thread, builds rows through
 * LoadSongs and CreateDataRow or shows an empty-state card. Row menus share, upload or delete a
 * song; a delete clears the list, shows the progress bar and reloads through the same loaders.
 * setPageIndex must be called before onCreateView, because the page is chosen there.
 */
package com.zenrotro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.activity.SingActivity;
import com.zenrotro.activity.ToplistActivity;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.network.SongUploadService;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.MyRecording;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.TimeAgo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

	protected final String TAG = "US "+ProfileFragment.class.getName();
	/**
	 * Read only in onCreateView, so a value set after the view exists takes effect only when the
	 * view is recreated; any value other than 0 or 1 starts no request.
	 */
	private int mPageIndex;

	private LayoutInflater mInflater;
	/**
	 * Filled by the all-songs and solo loaders; each response replaces it with a new list rather
	 * than appending.
	 */
	private ArrayList<ProfileSong> mProfileSongsSolo;
	/**
	 * Filled by the duet loader and also by the favorites loader, so it holds whichever of those
	 * responses arrived last.
	 */
	private ArrayList<ProfileSong> mProfileSongsDuet;
	/**
	 * Built anew by SongsCallback as solo records followed by duet records; LoadSongs renders it
	 * in that order.
	 */
	private ArrayList<ProfileSong> mProfileSongs;

	/**
	 * Every rebuild, including those triggered by network callbacks, looks up
	 * profile_songs_place_main_layout inside this view, so it must be inflated before any loader's
	 * response is handled.
	 */
	private View mFragmentView;

	public void setPageIndex(int index) {
		mPageIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept because rows are inflated later, from network callbacks, by LoadSongs,
		// CreateDataRow and ShowEmptyMessage.
		mInflater = inflater;

		Log.d(TAG, "PageIndex: "+mPageIndex);
		mFragmentView = inflater.inflate(R.layout.profile_list_fragment, container, false);

		// Only indexes 0 and 1 start a request; any other index returns the bare layout with no
		// rows.
		if (mPageIndex == 0) {
			GetUserAllSongs();
		}
		else if (mPageIndex == 1) {
			GetUserFavoriteSongs();
		}

		return mFragmentView;
	}


	/**
	 * Fetches the user's songs as wrapper objects, each with a "type" and a nested "song" object.
	 * Every record goes into mProfileSongsSolo whatever its type, and SongsCallback(false) renders
	 * them as a non-favorite list.
	 */
	private void GetUserAllSongs() {
		CompetitionService service = new CompetitionService();
		// The JSONArray and plain-text callbacks are empty, so only a JSONObject response updates
		// the list.
		service.getUserAllSongs( new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {

			}

			@Override
			public void processNormalResponse(String result) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG,result);
				try {

					// A fresh list per response, so rows from an earlier response are dropped
					// rather than duplicated.
					mProfileSongsSolo = new  ArrayList<ProfileSong>();

					JSONArray Jarry = json.getJSONArray("data");
					for (int i = 0; i < Jarry.length(); i++) {
						JSONObject singleLine = (JSONObject) Jarry.get(i);

						ProfileSong record = new ProfileSong();

						String type =  AppUtil.getAJSONValue(singleLine, "type");

						// Any type other than "solo" in any letter case, including a missing type,
						// is treated as a duet.
						if ("solo".equalsIgnoreCase(type)) {
							record.isSolo = true;
						}
						else {
							record.isSolo = false;
						}
						record.song_id = AppUtil.getAJSONValue(singleLine, "id");

						// Entries without a nested "song" are skipped, and the record built so far
						// is discarded before it is added.
						if (!singleLine.has("song")) continue;

						JSONObject song =  singleLine.getJSONObject("song");

						record.artist = AppUtil.getAJSONValue(song, "artist");
						record.title = AppUtil.getAJSONValue(song, "title");
						record.b_file_name = AppUtil.getAJSONValue(song, "b_file_name");
						record.length = AppUtil.getAJSONValue(song, "length");
						record.fix_cut = AppUtil.getAJSONValue(song, "fix_cut");
						record.videoURL = AppUtil.getAJSONValue(song, "videoURL");
						record.shareURL = AppUtil.getAJSONValue(song, "shareURL");

						// Solo entries take the name and image from username and imageURL_P; duets
						// read user_id_2, username_2 and imageURL_L instead.
						if (record.isSolo) {
							record.username = AppUtil.getAJSONValue(song, "username");
							record.album = AppUtil.getAJSONValue(song, "imageURL_P");
						}
						else {
							record.user_id = AppUtil.getAJSONValue(song, "user_id_2");
							record.username = AppUtil.getAJSONValue(song, "username_2");
							record.album = AppUtil.getAJSONValue(song, "imageURL_L");
						}
						record.vote_val = AppUtil.getAJSONValue(song, "votes");
						record.likes = AppUtil.getAJSONValue(song, "likes");
						record.date = AppUtil.getAJSONValue(song, "timestamp");
						record.watched = AppUtil.getAJSONValue(song, "views");
						record.comments = AppUtil.getAJSONValue(song, "comments");

						mProfileSongsSolo.add(record);
					}

					// false selects the songs empty card and allows the local-recording fallback
					// in SongsCallback.
					SongsCallback(false);
				}
				catch(Exception ex) {
					// A parse error, such as a missing "data" array, stops before SongsCallback,
					// so the list is not rebuilt for this response.
					AppUtil.universalException(ex, TAG);
				}

			}
		}, MokaProfileActivity.mProfileActivity.profile_user_id);

	}

	/**
	 * Fetches solo songs as flat objects, with no nested "song", and then chains into
	 * GetUserDuetSongs; the delete handlers call it to reload the page.
	 */
	private void GetUserSoloSongs() {
		CompetitionService service = new CompetitionService();
		service.getUserSolosSongs( new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {

			}

			@Override
			public void processNormalResponse(String result) {
				
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG,result);
				try {

					mProfileSongsSolo = new  ArrayList<ProfileSong>();

					JSONArray Jarry = json.getJSONArray("data");
					for (int i = 0; i < Jarry.length(); i++) {
						JSONObject singleLine = (JSONObject) Jarry.get(i);

						ProfileSong record = new ProfileSong();

						record.artist = AppUtil.getAJSONValue(singleLine, "artist");
						record.title = AppUtil.getAJSONValue(singleLine, "title");
						record.b_file_name = AppUtil.getAJSONValue(singleLine, "b_file_name");
						record.length = AppUtil.getAJSONValue(singleLine, "length");
						record.fix_cut = AppUtil.getAJSONValue(singleLine, "fix_cut");

						// The raw "type" is kept in baseType, while isSolo is forced to true below
						// regardless of its value.
						record.baseType = AppUtil.getAJSONValue(singleLine, "type");

						record.album = AppUtil.getAJSONValue(singleLine, "imageURL_P");
						record.videoURL = AppUtil.getAJSONValue(singleLine, "videoURL");
						record.shareURL = AppUtil.getAJSONValue(singleLine, "shareURL");

						record.username = AppUtil.getAJSONValue(singleLine, "username");
						record.song_id = AppUtil.getAJSONValue(singleLine, "id");
						record.vote_val = AppUtil.getAJSONValue(singleLine, "votes");
						record.user_id = AppUtil.getAJSONValue(singleLine, "user_id");
						
						record.watched = AppUtil.getAJSONValue(singleLine, "views");
						record.vote_val = AppUtil.getAJSONValue(singleLine, "votes");
						record.likes = AppUtil.getAJSONValue(singleLine, "likes");
						record.comments = AppUtil.getAJSONValue(singleLine, "comments");
						
						record.date = AppUtil.getAJSONValue(singleLine, "timestamp");
						
						
						record.isSolo = true;

						mProfileSongsSolo.add(record);
					}

					// The duet request starts only after the solo list is stored, so the
					// SongsCallback reached from the duet response merges both lists, solo entries
					// first.
					GetUserDuetSongs();
				}
				catch(Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}
		}, MokaProfileActivity.mProfileActivity.profile_user_id);

	}
	
	/**
	 * Fetches duet songs as flat objects, taking the partner fields with suffix _1; "comments" is
	 * not read here, so duet records keep ProfileSong's default for it.
	 */
	private void GetUserDuetSongs() {
		CompetitionService service = new CompetitionService();
		service.getDuetSongs( new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {

			}

			@Override
			public void processNormalResponse(String result) {
				
			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG,result);
				try {

					mProfileSongsDuet = new  ArrayList<ProfileSong>();

					JSONArray Jarry = json.getJSONArray("data");
					for (int i = 0; i < Jarry.length(); i++) {
						JSONObject singleLine = (JSONObject) Jarry.get(i);

						ProfileSong record = new ProfileSong();

						record.artist = AppUtil.getAJSONValue(singleLine, "artist");
						record.title = AppUtil.getAJSONValue(singleLine, "title");
						record.b_file_name = AppUtil.getAJSONValue(singleLine, "b_file_name");
						record.length = AppUtil.getAJSONValue(singleLine, "length");
						record.fix_cut = AppUtil.getAJSONValue(singleLine, "fix_cut");

						record.baseType = AppUtil.getAJSONValue(singleLine, "type");

						record.album = AppUtil.getAJSONValue(singleLine, "imageURL_L");
						record.videoURL = AppUtil.getAJSONValue(singleLine, "videoURL");
						record.shareURL = AppUtil.getAJSONValue(singleLine, "shareURL");

						record.username = AppUtil.getAJSONValue(singleLine, "username_1");
						record.song_id = AppUtil.getAJSONValue(singleLine, "id");
						record.vote_val = AppUtil.getAJSONValue(singleLine, "votes");
						record.likes = AppUtil.getAJSONValue(singleLine, "likes");
						record.user_id = AppUtil.getAJSONValue(singleLine, "user_id_1");
						record.date = AppUtil.getAJSONValue(singleLine, "timestamp");
						record.watched = AppUtil.getAJSONValue(singleLine, "views");
						
						
						record.isSolo = false;

						mProfileSongsDuet.add(record);
					}

					// now SongsCallback
					SongsCallback(false);
					
				}
				catch(Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}
		}, MokaProfileActivity.mProfileActivity.profile_user_id);
	
	}

	
	/**
	 * Reads the same wrapper shape as GetUserAllSongs but stores the records in mProfileSongsDuet.
	 * It calls SongsCallback(true), so rows get a favorite id and an empty result shows the
	 * favorites card.
	 */
	private void GetUserFavoriteSongs()
	{
		CompetitionService service = new CompetitionService();
		service.getFavoriteSongs( new JsonDataCallback() {
			@Override
			public void processJSONResponse(JSONArray json, String result) {

			}

			@Override
			public void processNormalResponse(String result) {

			}

			@Override
			public void processJSONResponse(JSONObject json, String result) {
				Log.d(TAG,result);
				try {

					mProfileSongsDuet = new  ArrayList<ProfileSong>();

					JSONArray Jarry = json.getJSONArray("data");
					for (int i = 0; i < Jarry.length(); i++) {
						JSONObject singleLine = (JSONObject) Jarry.get(i);

						ProfileSong record = new ProfileSong();

						String type =  AppUtil.getAJSONValue(singleLine, "type");

						if ("solo".equalsIgnoreCase(type)) {
							record.isSolo = true;
						}
						else {
							record.isSolo = false;
						}
						record.song_id = AppUtil.getAJSONValue(singleLine, "id");

						if (!singleLine.has("song")) continue;

						JSONObject song =  singleLine.getJSONObject("song");

						record.artist = AppUtil.getAJSONValue(song, "artist");
						record.title = AppUtil.getAJSONValue(song, "title");
						record.b_file_name = AppUtil.getAJSONValue(song, "b_file_name");
						record.length = AppUtil.getAJSONValue(song, "length");
						record.fix_cut = AppUtil.getAJSONValue(song, "fix_cut");

						// Unlike GetUserAllSongs, the image always comes from imageURL_P, for solo
						// and duet entries alike.
						record.album = AppUtil.getAJSONValue(song, "imageURL_P");

						record.videoURL = AppUtil.getAJSONValue(song, "videoURL");
						record.shareURL = AppUtil.getAJSONValue(song, "shareURL");
						if (record.isSolo) {
							record.username = AppUtil.getAJSONValue(song, "username");
						}
						else {
							// Duet favorites take the first partner's id and name (suffix _1),
							// whereas GetUserAllSongs uses suffix _2.
							record.user_id = AppUtil.getAJSONValue(song, "user_id_1");
							record.username = AppUtil.getAJSONValue(song, "username_1");
						}

						record.vote_val = AppUtil.getAJSONValue(song, "votes");
						record.likes = AppUtil.getAJSONValue(song, "likes");

						record.date = AppUtil.getAJSONValue(song, "timestamp");

						record.watched = AppUtil.getAJSONValue(song, "views");
						record.comments = AppUtil.getAJSONValue(song, "comments");

						mProfileSongsDuet.add(record);
					}

					SongsCallback(true);
				}
				catch(Exception ex) {
					AppUtil.universalException(ex, TAG);
				}

			}
		}, MokaProfileActivity.mProfileActivity.profile_user_id);

	}
	// merges solo and duet lists; with no server songs, shows local recordings or the empty card
	public void SongsCallback(boolean isFav) {
		
		// Built on the calling thread before the UI work is posted; a null list contributes
		// nothing. For example, 3 solo and 2 duet records give 5 rows, solo first.
		mProfileSongs = new ArrayList<ProfileSong>();
		if (mProfileSongsSolo != null) mProfileSongs.addAll(mProfileSongsSolo);
		if (mProfileSongsDuet != null) mProfileSongs.addAll(mProfileSongsDuet);
		
		
		// Loader callbacks may arrive off the main thread, so every view change is posted to the
		// activity's UI thread.
		MokaProfileActivity.mProfileActivity.runOnUiThread(new Runnable() {

			public void run() {
				Log.d(TAG, "Fill user song profile...");

				if (mProfileSongs == null || mProfileSongs.size() == 0 ) 
				{
					// With no server songs, an own non-favorite profile shows local recordings
					// instead of the empty card; for example, 0 server songs and 2 local files
					// give 2 rows.
					MokaProfileActivity.mProfileActivity.mProgressBar.setVisibility(View.INVISIBLE);
					//try load local records
					ArrayList<MyRecording> myFilesList = AppUtil.readMyPerformanceFiles(null);
					
					// Favorites and other users' profiles never fall back to local recordings.
					if (myFilesList.size()  == 0 || isFav || !MokaProfileActivity.mProfileActivity.mOwnProfile) {
						ShowEmptyMessage(isFav);
						// Returning here skips MeasereView(0) at the end of run, which the
						// local-recording and LoadSongs paths both reach.
						return;
					}
					else {
						Log.d(TAG,"Profile - Local songs found: "+myFilesList.size());
						LayoutInflater mInflater = LayoutInflater.from(MokaProfileActivity.mProfileActivity);
						LinearLayout layout = (LinearLayout)mFragmentView.findViewById(R.id.profile_songs_place_main_layout);
						// Clears earlier rows so that a reload does not stack a second copy under
						// the first.
						layout.removeAllViews();
						for (int i = 0; i < myFilesList.size(); i++) {
							MyRecording song = myFilesList.get(i);

							// Local rows pass "0" as the vote count, the recording as myrec and
							// null as profileSong, which sends CreateDataRow down its local-file
							// branches.
							CreateDataRow(mInflater, layout, song.album, UStarApp.gMokaUser.username, song.localSongFile, song.songArtist, song.songName,
									"0", song.song_id, song.isSolo, song.audio_only,song,null,null);

						}
					}
				}
				else 
					LoadSongs(isFav);

				// Runs after rows have been added, whether from local files or from the server,
				// but not after the empty card.
				MokaProfileActivity.mProfileActivity.MeasereView(0);
			}
		});


	}
	
	/**
	 * Renders mProfileSongs and, on the owner's non-favorite page, appends local recordings after
	 * the server rows, then hides the progress bar; it changes views, so it is called only from
	 * SongsCallback's UI-thread runnable.
	 */
	private void LoadSongs(boolean isFav) {
		
		LinearLayout layout = (LinearLayout)mFragmentView.findViewById(R.id.profile_songs_place_main_layout);
		layout.removeAllViews();
		for (int i = 0; i < mProfileSongs.size(); i++) {
			ProfileSong song = mProfileSongs.get(i);
			// song_id is passed as fav_id only on the favorites page; a non-null fav_id makes the
			// row's delete action remove a favorite instead of the song.
			CreateDataRow(mInflater, layout, song.album, song.username, song.s_file_name, song.artist, song.title,
					song.likes, song.song_id, song.isSolo, song.audio_only, null, song, isFav ? song.song_id : null);
		}
		
		// if favorites or Foreign Profile, don't load local files
		if (!isFav && MokaProfileActivity.mProfileActivity.mOwnProfile) {
			//try load local records (own record)
			ArrayList<MyRecording> myFilesList = AppUtil.readMyPerformanceFiles(null);
			
			Log.d(TAG,"Profile - Local songs found: "+myFilesList.size());
			
			for (int i = 0; i < myFilesList.size(); i++) {
				MyRecording song = myFilesList.get(i);
				String album_img = song.album;

				Log.d(TAG,album_img);
				CreateDataRow(mInflater, layout, album_img, UStarApp.gMokaUser.username, song.localSongFile, song.songArtist, song.songName,
						"0", song.song_id, song.isSolo, song.audio_only,song,null,null);
			}
		}
		
		MokaProfileActivity.mProfileActivity.mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	// myrec - if from my file
	// profileSong - if from online data
	private void CreateDataRow(LayoutInflater mInflater, LinearLayout layout, String imageURL, String username,String s_file_name,
			String artist, String title, String voteNum, final String song_id,final boolean isSolo,final boolean audio_only,final MyRecording myrec, final ProfileSong profileSong,final String fav_id) {
		// Builds one row for either a local recording (myrec set) or a server song (profileSong
		// set) and appends it, followed by a spacer, to layout. The final parameters are captured
		// by the menu and play listeners.
		View songs_row = mInflater.inflate(
				R.layout.moka_profile_song_row, null);

		
			LinearLayout profile_three_dot = (LinearLayout) songs_row.findViewById(R.id.profile_three_dot);


			profile_three_dot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(MokaProfileActivity.mProfileActivity, v);


					MenuInflater inflater = popup.getMenuInflater();
					// Three menus are possible: upload for the owner's local recordings, the
					// standard menu for the owner's server songs, and the foreign menu on other
					// users' profiles. Items missing from a menu never reach the switch below.
					if (MokaProfileActivity.mProfileActivity.mOwnProfile) {
						// upload menu only for local recordings
						if (myrec != null)
							inflater.inflate(R.menu.profile_dot_menu_upload, popup.getMenu());
						else
							inflater.inflate(R.menu.profile_dot_menu, popup.getMenu());
					}
					else
						inflater.inflate(R.menu.profile_forign_dot_menu, popup.getMenu());

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {

							// Unhandled item ids return false, leaving the click unconsumed.
							switch (item.getItemId()) {
								case R.id.profile_share_song:
									// Local recordings have no share URL, so sharing stops at a
									// toast.
									if (myrec != null) {
										Toast.makeText(MokaProfileActivity.mProfileActivity, "You cannot share, because song is not uploaded", Toast.LENGTH_SHORT ).show();
										return true;
									}

									AppUtil.sendGAEvent("Native sharing button","press","Profile screen");

									// A plain-text ACTION_SEND carrying only the shareURL string
									// lets the system pick the receiving app.
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.putExtra(Intent.EXTRA_TEXT, profileSong.shareURL);
									sendIntent.setType("text/plain");
									MokaProfileActivity.mProfileActivity.startActivity(sendIntent);

									return true;
								case R.id.profile_delete_song:
									//open warning popup
									if (fav_id == null)
										OpenDeletePopup(song_id,isSolo,myrec);
									else {
										//FAVORITE
										OpenDeleteFavPopup(song_id);
									}
									return true;
								case R.id.profile_upload_song:
									AppUtil.sendGAEvent("Upload button","press","Profile screen");
									// A fresh ProgressDialog is put on the activity before
									// SongUploadService is constructed with the activity and the
									// recording; only the constructor is called here.
									MokaProfileActivity.mProfileActivity.mProgressDialog = new ProgressDialog(MokaProfileActivity.mProfileActivity);
									new SongUploadService(MokaProfileActivity.mProfileActivity, myrec, MokaProfileActivity.mProfileActivity);
									return true;
								default:
									return false;
							}
						}
					});
					popup.show();
				}
			});

		

		

		final ImageView user_profile_video_preview_image = (ImageView) songs_row
				.findViewById(R.id.profile_video_content);

		Log.d(TAG,"Song image:"+imageURL);

		// 24*60*60*1000 = 86,400,000 ms, one day, passed to UrlImageViewHelper as the cache
		// duration for the preview image.
		UrlImageViewHelper.setUrlDrawable(user_profile_video_preview_image, imageURL,null,24*60*60*1000L);

		///-------------------------------------/////

		TextView guiTitle = (TextView) songs_row
				.findViewById(R.id.karako_item_title);


		TextView artistTxt = (TextView) songs_row
				.findViewById(R.id.karako_item_artist);
		artistTxt.setText(artist);

		TextView timesAgo = (TextView) songs_row
				.findViewById(R.id.profile_times_ago);

		TextView guiUsername = (TextView) songs_row
				.findViewById(R.id.karatop_record_username);

		//DISPLAY: number of plays, times ago, number of likes, number of messages

		TextView karako_num_of_plays = (TextView) songs_row
				.findViewById(R.id.karako_num_of_plays);
		// Play and message counts are filled only for server songs; local rows keep the layout's
		// default text.
		if (profileSong != null) 
			karako_num_of_plays.setText(profileSong.watched+" plays");

		TextView karako_item_messages = (TextView) songs_row
				.findViewById(R.id.karako_item_messages);
		if (profileSong != null) 
			karako_item_messages.setText(profileSong.comments);

		// Both server timestamps and local recording dates are parsed as "yyyy-MM-dd HH:mm:ss" in
		// the device's default time zone. A failed parse is logged and leaves the elapsed-time
		// text unset.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedDate = null;

		try {
			if (myrec == null) {
				parsedDate = parser.parse (profileSong.date);
			}
			else {
				parsedDate = parser.parse (myrec.date);
			}
		}
		catch(Exception ex) {
			AppUtil.universalException(ex, TAG);
		}

		// The elapsed milliseconds go to TimeAgo; for example, a date 90,000 ms before now passes
		// 90000.
		if (parsedDate != null)
			timesAgo.setText(TimeAgo.toDuration(System.currentTimeMillis() - parsedDate.getTime()));


		TextView voteText = (TextView) songs_row
				.findViewById(R.id.karako_item_hearts);

		// A null or literal "null" count shows 0; otherwise only server rows show their likes.
		// Local rows pass "0", which matches neither branch, so their text stays the layout
		// default.
		if (voteNum == null || "null".equalsIgnoreCase(voteNum))
			voteText.setText("0");
		else if (profileSong != null) 
			voteText.setText(profileSong.likes);
		///-------------------------------------/////
		ImageView playBtn = (ImageView) songs_row
				.findViewById(R.id.vote_play_song);


		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The local file path is songNameFullPath with its last four characters replaced
				// by ".mp4", or ".m4a" when audio_only; hasHeadset inserts "_result". For example,
				// "/dir/take.aac" becomes "/dir/take.mp4", or "/dir/take_result.m4a" when both
				// flags are set.
				if (myrec != null) {
					String finalName = ".mp4";
					if (audio_only)
						finalName = ".m4a";
					if (myrec.hasHeadset)
						finalName = myrec.songNameFullPath.substring(0, myrec.songNameFullPath.length() - 4) + "_result"+finalName;
					else
						finalName = myrec.songNameFullPath.substring(0, myrec.songNameFullPath.length() - 4)+finalName;

					File file = new File(finalName);
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri contentUri = FileProvider.getUriForFile(getContext(), "com.zenrotro.tv.fileProvider", file);
						intent.setDataAndType(contentUri,"video/*");
					}
					else {
						intent.setDataAndType(Uri.fromFile(file),"video/*");
					}


					startActivity(intent);
				}
				else
					MokaProfileActivity.mProfileActivity.PlayVideo(profileSong);

			}
		});

		///-------------------------------------/////

		guiUsername.setText(username);

		// String concatenation turns a null artist or title into the text "null" in the row title.
		String songTitle = artist+" - "+title;
		guiTitle.setText(songTitle);

		///WE ARE DONE... ADD ROW HERE
		layout.addView(songs_row);
		// A spacer view follows every row, so the layout holds two children per song.
		layout.addView(mInflater.inflate(
				R.layout.player_comments_spacer, null));

	}
	
	/**
	 * Removes a favorite after confirmation; a success reloads the favorites page through
	 * GetUserFavoriteSongs, which renders via SongsCallback(true).
	 */
	private void OpenDeleteFavPopup(final String song_id) {
		new UniversalTwoButtonDialog(MokaProfileActivity.mProfileActivity, getString(R.string.WARNING), getString(R.string.ARE_YOU_SURE), new DialogCallback() {
			@Override
			public void okPress() {
				// The rows are removed before the request is sent and reloaded once it succeeds.
				LinearLayout layout = (LinearLayout)mFragmentView.findViewById(R.id.profile_songs_place_main_layout);
				layout.removeAllViews();
				MokaProfileActivity.mProfileActivity.mProgressBar.setVisibility(View.VISIBLE);

				CompetitionService compServ = new CompetitionService();
				compServ.deleteFavorite( new JsonDataCallback() {
					@Override
					public void processJSONResponse(JSONArray json, String result) {

					}

					@Override
					public void processNormalResponse(String result) {

					}

					@Override
					public void processJSONResponse(JSONObject json, String result) {
						Log.d(TAG, result);

						try {


							// getString throws when "status" is missing; the catch below logs the
							// exception and leaves the list cleared with the progress bar visible.
							String status = json.getString("status");

							if (status != null && status.equalsIgnoreCase("OK")) {

								switch(status) {
									case "OK":
										AppUtil.sendGAEvent("Favorite","successful","delete");
										GetUserFavoriteSongs();
										break;

								}
							}
							else {
								// Any other status reads "error": each known code shows its own
								// dialog and unknown codes show a generic server error, with the
								// list left cleared.
								String error = json.getString("error");


								switch (error) {
									case "SONG_IS_NOT_SPECIFIED":
										//SHOW DIALOG
										new UniversalDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, getString(R.string.NOTIFICATION), getString(R.string.SONG_IS_NOT_SPECIFIED), "OK", null, true);
										break;
									case "SONGFAVORITE_DOES_NOT_EXISTS":
										new UniversalDialog(MokaProfileActivity.mProfileActivity, getString(R.string.NOTIFICATION), getString(R.string.SONGFAVORITE_DOES_NOT_EXISTS), "Ok", null, false);
										break;
									case "FAILED_TO_DELETE_SONGFAVORITE":
										new UniversalDialog(MokaProfileActivity.mProfileActivity, getString(R.string.NOTIFICATION), getString(R.string.FAILED_TO_DELETE_SONGFAVORITE), "Ok", null, false);
										break;

									default:
										new UniversalDialog(MokaProfileActivity.mProfileActivity, getString(R.string.NOTIFICATION), getString(R.string.SERVER_ERROR), "Ok", null, false);


								}
							} //check status

						}//try end
						catch (Exception ex) {
							AppUtil.universalException(ex, TAG);
						}

					}
				}, song_id);
			}

			@Override
			public void noPress() {

			}
		});
	}


	/**
	 * Confirms and deletes a song: a local recording is removed through AppUtil.DeletePerformance,
	 * a server song through deleteSong with its solo flag. Both paths reload via GetUserSoloSongs,
	 * which chains into the duet fetch and SongsCallback(false).
	 */
	private void OpenDeletePopup(final String song_id,final boolean isSolo,final MyRecording localfile) {
		new UniversalTwoButtonDialog(MokaProfileActivity.mProfileActivity, getString(R.string.WARNING), getString(R.string.ARE_YOU_SURE), new DialogCallback() {
			@Override
			public void okPress() {
				LinearLayout layout = (LinearLayout)mFragmentView.findViewById(R.id.profile_songs_place_main_layout);
				layout.removeAllViews();
				MokaProfileActivity.mProfileActivity.mProgressBar.setVisibility(View.VISIBLE);
				if (localfile != null) {
					//local file; the list is reloaded even when the file could not be deleted
					AppUtil.DeletePerformance(localfile);
					GetUserSoloSongs();
				}
				else {

					CompetitionService compServ = new CompetitionService();
					compServ.deleteSong(new JsonDataCallback() {
						@Override
						public void processJSONResponse(JSONArray json, String result) {

						}

						@Override
						public void processNormalResponse(String result) {

						}

						@Override
						public void processJSONResponse(JSONObject json, String result) {
							// Any JSONObject response triggers the reload, whatever its status;
							// the JSONArray and plain-text callbacks do nothing, leaving the list
							// cleared with the progress bar visible.
							GetUserSoloSongs();
						}
					}, song_id, isSolo);
				}
			}

			@Override
			public void noPress() {

			}
		});
	}
	/**
	 * Replaces the list with an empty-state card: the favorites card when isFav is set, the songs
	 * card otherwise. Only the owner's profile gets a working button; on other profiles the button
	 * is hidden.
	 */
	private void ShowEmptyMessage(boolean isFav) {
		MokaProfileActivity.mProfileActivity.mProgressBar.setVisibility(View.INVISIBLE);
		LinearLayout layout = (LinearLayout)mFragmentView.findViewById(R.id.profile_songs_place_main_layout);
		layout.removeAllViews();

		View view = null;
		Button btn = null;

		if (isFav) {
			view 	= mInflater.inflate(R.layout.moka_no_user_fav, null);
			btn		= (Button)view.findViewById(R.id.no_user_fav_song_text_btn);
			if (MokaProfileActivity.mProfileActivity.mOwnProfile) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppUtil.sendGAEvent("No favorite button","press","Profile screen");
						// NO FAVORITE BUTTON
						UStarApp.gNavigationHelper.resetParamArrays();
						UStarApp.gNavigationHelper.addParameter("user_id",MokaProfileActivity.mProfileActivity.profile_user_id);
						UStarApp.gNavigationHelper.addParameter("own_profile",Boolean.valueOf(MokaProfileActivity.mProfileActivity.mOwnProfile));// OWN PROFILE - TRUE! FALSE - FORIEGN PROFILE
						UStarApp.gNavigationHelper.setFromActivity(MokaProfileActivity.mProfileActivity);
						UStarApp.gNavigationHelper.setPrevCls(MokaProfileActivity.class);
						// Navigation goes through the shared helper rather than a direct
						// startActivity, so the parameters above reach ToplistActivity.
						UStarApp.gNavigationHelper.startNewActivity(MokaProfileActivity.mProfileActivity, ToplistActivity.class);
					}
				});
			}
			else
				btn.setVisibility(View.GONE);
		}
		else {
			view  	= mInflater.inflate(R.layout.moka_no_user_song, null);
			btn		= (Button)view.findViewById(R.id.no_user_song_text_btn);
			if (MokaProfileActivity.mProfileActivity.mOwnProfile) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppUtil.sendGAEvent("No my song button","press","Profile screen");
						// SING
						UStarApp.gNavigationHelper.resetParamArrays();
						UStarApp.gNavigationHelper.addParameter("user_id",MokaProfileActivity.mProfileActivity.profile_user_id);
						UStarApp.gNavigationHelper.addParameter("own_profile",Boolean.valueOf(MokaProfileActivity.mProfileActivity.mOwnProfile));// OWN PROFILE - TRUE! FALSE - FORIEGN PROFILE
						UStarApp.gNavigationHelper.setFromActivity(MokaProfileActivity.mProfileActivity);
						UStarApp.gNavigationHelper.setPrevCls(MokaProfileActivity.class);
						UStarApp.gNavigationHelper.startNewActivity(MokaProfileActivity.mProfileActivity, SingActivity.class);
					}
				});
			}
			else
				btn.setVisibility(View.GONE);
		}

		//----------------------------------------------------------
		layout.addView(view);
	}
	
	
}
