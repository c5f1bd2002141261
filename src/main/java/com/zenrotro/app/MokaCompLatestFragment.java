/*
 * Shows the latest entries of one competition as video rows and auto-plays the row that crosses a
 * fixed screen line whenever scrolling stops. onCreateView derives that line from the display
 * height, requests the entries for mChoosenCompID, parses the JSON into CompetitorsRecord objects
 * and inflates one row plus one spacer per record. playVideoInScreen scans the rows, maps a child
 * index to a record by halving it, and plays the record through MokaCompInsideActivity. The
 * fullscreen icon copies every record into UStarApp.currentCompetitionEntryList and opens the
 * sliding player. setSelectedCompID must be called before the view is created, because the request
 * reads the id in onCreateView.
 */
package com.zenrotro.app;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompInsideActivity;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaCompetitionActivity;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitorsRecord;
import com.zenrotro.ui.ScrollViewExt;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MokaCompLatestFragment extends Fragment {

	private final String TAG = "US " + MokaCompLatestFragment.class.getName();
	private String mChoosenCompID;
	/**
	 * Child index of the row now playing, or -1 for none. resetPlayIndex restores -1 so the next
	 * scroll stop starts that row again.
	 */
	private int currentPlayingItem = -1;

	private View mFragmentView;
	private ScrollViewExt mScrollView;
	public FrameLayout mPlayerFrameLayout;
	public TextureView mExoSurface;
	private LinearLayout mListRootlayout;
	private LinearLayout mListLinearLayout;
	/**
	 * Records in response order. Because every row is followed by a spacer, record k sits at child
	 * index 2k.
	 */
	private ArrayList<CompetitorsRecord> mCompetitionRecords;
	/**
	 * Screen-space y of the trigger line that playVideoInScreen tests rows against.
	 */
	private int mVideoVirtualLineTop;
	private int mVideoVirtualLineBottom;
	private View mView;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.moka_comp_latest_fragment, container, false);
		mInflater = inflater;
		
		Log.d(TAG, "MokaCompLatestFragment");
		
		AppUtil.sendGAScreenEvent("Competition Latest Fragment");

		Display display = MokaCompInsideActivity.mMokaCompInsideActivity.getWindowManager().getDefaultDisplay(); 
		Point vidSize = new Point();
		display.getSize(vidSize);
		// On a display 1920 px tall the line is at 768, and the bottom value is (int)1344 + 100 =
		// 1444.
		mVideoVirtualLineTop = (int)(vidSize.y * 0.4f);
		mVideoVirtualLineBottom = ((int)(vidSize.y * 0.7f)) + 100;

		mListRootlayout = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);		
		
		mScrollView = (ScrollViewExt) mView.findViewById(R.id.competitor_scrollview);
		// When scrolling settles, the fragment re-checks which row crosses the line and plays it.
		mScrollView.setOnEndScrollListener(new ScrollViewExt.OnEndScrollListener() {

			@Override
			public void onEndScroll() {
				Log.d(TAG, "Scroll ended!!!!!");
				playVideoInScreen();
			}
		});
		
		// Same view id as mListRootlayout, so both fields point to one layout: rows are added
		// through this field and scanned through the other.
		mListLinearLayout = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);
		mListLinearLayout.removeAllViews();

		// Only the JSONObject callback is handled. Both parsing and row creation happen inside it.
		MokaCompetitionActivity.mMokaCompetitionActivity.mCompetitionService.latest(new JsonDataCallback() {
			
			@Override
			public void processNormalResponse(String response) {
			}
			
			@Override
			public void processJSONResponse(JSONArray json, String response) {
			}
			
			@Override
			public void processJSONResponse(JSONObject json, String response) {
				
        		try {
        			Log.d(TAG, response);
					// The response must hold a "data" array. If it is missing, an exception is
					// thrown and caught below before the list exists.
					JSONArray result = json.getJSONArray("data");
        			
					// The list is created before the loop, so a failure partway keeps the earlier
					// records and their rows are still built.
					mCompetitionRecords = new ArrayList<CompetitorsRecord>();

					for (int i = 0; i < result.length(); i++) {
						CompetitorsRecord	competitionRecord = new CompetitorsRecord();

						JSONObject competitor = (JSONObject) result.get(i);
						competitionRecord.song_id     = AppUtil.getAJSONValue(competitor, "id");
						competitionRecord.user_id     = AppUtil.getAJSONValue(competitor, "user_id");
						competitionRecord.votes       = AppUtil.getAJSONValue(competitor, "votes");
						competitionRecord.song        = AppUtil.getAJSONValue(competitor, "s_file_name");
						competitionRecord.artist      = AppUtil.getAJSONValue(competitor, "artist");
						AppUtil.getAJSONValue(competitor, "type");
						// Every entry is marked solo, so isDuett in playVideoInScreen is false for
						// all of them.
						competitionRecord.isSolo      = true;
						competitionRecord.comments    = AppUtil.getAJSONValue(competitor, "comments");
						competitionRecord.timestamp   = AppUtil.getAJSONValue(competitor, "timestamp");
						competitionRecord.video_url   = AppUtil.getAJSONValue(competitor, "videoURL");
						// replace changes every "hd" in the URL, so ".../hd/clip.mp4" becomes
						// ".../sd/clip.mp4".
						competitionRecord.video_url = competitionRecord.video_url.replace("hd", "sd");
						competitionRecord.shareURL    = AppUtil.getAJSONValue(competitor, "shareURL");
						String extension              = AppUtil.getAJSONValue(competitor, "extension");
						// Only the exact extension "mp3" marks an entry audio-only. With the
						// literal on the left, a null extension is handled without error.
						if ("mp3".equals(extension)) {
							competitionRecord.audio_only = true;
						}
						competitionRecord.album_img   = AppUtil.getAJSONValue(competitor, "imageURL_P");
						competitionRecord.title = AppUtil.getAJSONValue(competitor, "title");
						competitionRecord.competition_id = AppUtil.getAJSONValue(competitor, "competition_id");

						competitionRecord.username = AppUtil.getAJSONValue(competitor, "username");
						
						// getBoolean throws when "liked" is missing or not a boolean, which drops
						// this entry and every later one.
						competitionRecord.has_liked = competitor.getBoolean("liked");

						mCompetitionRecords.add(competitionRecord);
					}
        		} catch (Exception ex) {
        			AppUtil.universalException(ex, TAG);
        		}

				// The list is still null only if parsing failed before it was created, for example
				// when "data" is missing.
				if (mCompetitionRecords == null) {
					return;
				}

				for (int i = 0; i < mCompetitionRecords.size(); i++) {
					CreateCompetitionSongElement(mCompetitionRecords.get(i));
				}
			}
		}, mChoosenCompID);
		
		return mView;
	}

	/**
	 * Fills one row with text, the album image and a relative time, wires the fullscreen icon,
	 * then appends the row and a spacer.
	 */
	private void CreateCompetitionSongElement(final CompetitorsRecord record) {

		final View competitor = mInflater.inflate(R.layout.toplistvideorecord_row, null);

		final TextView txtUsername = (TextView)competitor.findViewById(R.id.karatop_record_full_username_inside);
		final TextView txtSongTitle = (TextView)competitor.findViewById(R.id.karako_item_title);
		final TextView txtSongArtist = (TextView)competitor.findViewById(R.id.karako_item_artist);
		final TextView numOfPlays = (TextView)competitor.findViewById(R.id.karako_num_of_plays);
		final TextView txtHearts = (TextView)competitor.findViewById(R.id.karako_item_hearts);
		final TextView txtComments = (TextView)competitor.findViewById(R.id.karako_item_messages);
		final TextView timesAgo = (TextView) competitor.findViewById(R.id.karatop_times_ago);
		
		final ImageView likedHeart =       (ImageView) competitor.findViewById(R.id.toplist_heart_icon);
		final ImageView shareIcon =        (ImageView) competitor.findViewById(R.id.toplist_share_icon);
		final ImageView messageIcon =      (ImageView) competitor.findViewById(R.id.toplist_message_icon);
		final ImageView fullscreenIcon =   (ImageView) competitor.findViewById(R.id.fullscreen);

		if (record.has_liked) {
			likedHeart.setImageResource(R.drawable.path36k);
		}

		txtUsername.setText(record.username);
		txtSongTitle.setText(record.title);
		txtSongArtist.setText(record.artist);
		txtHearts.setText(record.votes);
		txtComments.setText(record.comments);

		ImageView userImg = (ImageView) competitor.findViewById(R.id.toplist_video_preview_image);				
		String imgURL = record.album_img;
		UrlImageViewHelper.setUrlDrawable(userImg, imgURL, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);

		// The timestamp is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. If
		// parsing fails, the relative-time field stays blank.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parsedDate = null;
		try {

			parsedDate = parser.parse(record.timestamp);
		} catch (Exception ex) {

			AppUtil.universalException(ex, TAG);
		}

		if (parsedDate != null) {
			timesAgo.setText(TimeAgo.toDuration(System.currentTimeMillis() - parsedDate.getTime()));
		}

		// Stores the clicked entry's competition id and rebuilds the global entry list from all
		// records, not just this one. It then opens the sliding player with the clicked song id
		// and "karatop" as its origin.
		fullscreenIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MokaCompetitionActivity.mMokaCompetitionActivity.mCompetitionID =
						record.competition_id;

				// Create a list that has necessary info for the sliding screen.
				UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();

				for (int k = 0; k < mCompetitionRecords.size(); k++) {

					CompetitorsRecord element = mCompetitionRecords.get(k);

					CompetitorListElement currentSongData = 
							new CompetitorListElement(  element.song_id, 
									element.artist, 
									element.title, 
									element.video_url, 
									element.username, 
									element.votes, 
									element.shareURL, 
									element.isSolo,
									element.user_id);

					currentSongData.mSongComments = element.comments;
					currentSongData.mSongLikes = element.likes;
					currentSongData.mHasLiked = element.has_liked;

					UStarApp.currentCompetitionEntryList.add(currentSongData);
				}
				
				UStarApp.gNavigationHelper.addParameter("current_song_id", record.song_id);
				UStarApp.gNavigationHelper.addParameter("from", "karatop");
				
				UStarApp.gNavigationHelper.resetParamArrays();
				UStarApp.gNavigationHelper.addParameter("current_song_id", record.song_id);
				UStarApp.gNavigationHelper.addParameter("from", "karatop");
				
				UStarApp.gNavigationHelper.setFromActivity(MokaCompetitionActivity.mMokaCompetitionActivity);
				UStarApp.gNavigationHelper.setPrevCls(MokaCompetitionActivity.class);
				UStarApp.gNavigationHelper.startNewActivity(MokaCompetitionActivity.mMokaCompetitionActivity, MokaCompSlidingActivity.class);
			}
		});

		// The spacer after each row keeps record k at child 2k, which the index halving in
		// playVideoInScreen depends on.
		mListLinearLayout.addView(competitor);
		mListLinearLayout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
	}
	
	/**
	 * A row qualifies when the trigger line falls strictly between its on-screen top and bottom.
	 * With the line at 768, a row whose top is 600 and height is 400 spans 600 to 1000 and plays.
	 * Rows that do not qualify are only logged.
	 */
	public void playVideoInScreen() {
		Rect scrollBounds = new Rect();
		mScrollView.getDrawingRect(scrollBounds);
		
		for(int i = 0; i < mListRootlayout.getChildCount(); i ++) {
			final View itemView = mListRootlayout.getChildAt(i);
			
			// Spacers and the end-of-list view are skipped by id so that only entry rows are
			// tested.
			if(itemView.getId() == R.id.comments_spacer || 
					itemView.getId() == R.id.no_more_post_layout) {
				continue;
			}
			
			int[] screenCoordinate = new int[2];
			itemView.getLocationOnScreen(screenCoordinate);
			Log.d(TAG, "Screen Coordinate: " + screenCoordinate[1]);
			
			float itemTop = screenCoordinate[1];
			float itemBottom = itemTop + itemView.getHeight();
			
			if(mVideoVirtualLineTop > itemTop && 
					mVideoVirtualLineTop < itemBottom) {
				Log.d(TAG, "Item " + i + " is inside the screen");
				// Halving maps a child index to its record: child 4 is record 2.
				final String videoURL = mCompetitionRecords.get(i/2).video_url;
				if(i/2 >= mCompetitionRecords.size())
					return;
				
				// While the same row stays on the line, its playback is not restarted.
				if(i == currentPlayingItem) {
					// already playing this item, don't do anything
				} else { // Start video in this new center location.
					
					final TextureView videoSurface = (TextureView) itemView.findViewById(R.id.player_exosurface);
					ImageView videoImg = (ImageView) itemView.findViewById(R.id.toplist_video_preview_image);
					final ImageView playStopBtn = (ImageView) itemView.findViewById(R.id.vote_play_song);

					playStopBtn.setVisibility(View.VISIBLE);
					final boolean isDuett = (mCompetitionRecords.get(i/2).isSolo ? false : true);

					if (playStopBtn != null) {
						// The button toggles manual playback: it plays if nothing is playing and
						// stops otherwise, swapping the icon to match.
						playStopBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!MokaCompInsideActivity.mMokaCompInsideActivity.isVideoPlaying()) {
									MokaCompInsideActivity.mMokaCompInsideActivity.playVideo(videoURL, videoSurface, isDuett);
									playStopBtn.setImageResource(R.drawable.library_pause);
								} else {
									MokaCompInsideActivity.mMokaCompInsideActivity.stopVideo();
									playStopBtn.setImageResource(R.drawable.library_play);
								}
							}
						});
					}

					if(videoImg != null) {
						videoImg.setVisibility(View.GONE);
					}
					
					// Auto-start hides the preview, shows the pause icon, starts playback and
					// records the child index so the next check can skip this row.
					playStopBtn.setImageResource(R.drawable.library_pause);
					MokaCompInsideActivity.mMokaCompInsideActivity.playVideo(mCompetitionRecords.get(i/2).video_url, videoSurface, isDuett);
					currentPlayingItem = i;
				}
			} else {
				Log.d(TAG, "Item " + i + " is outside the screen");
			}
		}
	}

	public void resetPlayIndex() {
		currentPlayingItem = -1;
	}

	/**
	 * Must be called before onCreateView, since the latest-entries request reads this id there.
	 */
	public void setSelectedCompID(String compID) {
		mChoosenCompID = compID;
	}
}
