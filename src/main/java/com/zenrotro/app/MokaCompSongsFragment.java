/*
 * Lists the entries of one competition and, each time scrolling ends, plays the video of the entry
 * lying under a line at 40% of the screen height. setSelectedCompID must be called before the view
 * is created, because onCreateView passes the stored id to createSongsView. createSongsView also
 * writes that id into the static MokaCompetitionActivity instance and requests the songs. The
 * callback field parses the reply into CompetitorsRecord objects and appends one row plus one
 * spacer per record, so the row at container index i maps to record i/2. Playback goes through the
 * static MokaCompInsideActivity instance, and the fullscreen button copies every record into
 * UStarApp.currentCompetitionEntryList before opening MokaCompSlidingActivity.
 */
package com.zenrotro.app;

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

public class MokaCompSongsFragment extends Fragment {
    private final String TAG = "US "+MokaCompSongsFragment.class.getName();
    private View mView;
    private View mFragmentView;
    private LayoutInflater mInflater;
    private LinearLayout mListLinearLayout;
    private ArrayList<CompetitorsRecord> mCompetitionRecords;
    private String	mChoosenCompID;
    private LinearLayout mListRootlayout;

    public boolean mIsCompetitorsShown = false;
    public TextureView			mExoSurface;
    public FrameLayout			mPlayerFrameLayout;

    private ScrollViewExt mScrollView;

    private int						mVideoVirtualLineTop;
    private int						mVideoVirtualLineBottom;

    /**
     * Holds the container index of the row last auto-started, or -1 when there is none, so that
     * playVideoInScreen does not restart the same row on every scroll end.
     */
    private int                     currentPlayingItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.moka_comp_latest_fragment, container, false);

        Log.d(TAG,"MokaCompSongsFragment");
        AppUtil.sendGAScreenEvent("Competition songs Fragment");

        mInflater = inflater;

        createSongsView(mChoosenCompID);

        Display display = MokaCompInsideActivity.mMokaCompInsideActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Both lines come from the screen height. For a display 1920 pixels high, the top line is
        // 768 and the bottom line is 1344 + 100 = 1444.
        mVideoVirtualLineTop 		= (int) (size.y * 0.4F);
        mVideoVirtualLineBottom 	= (int) (size.y * 0.7F)+100;

        // This uses the same id as mListLinearLayout, so both fields hold the container that the
        // callback fills.
        mListRootlayout   = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);

        mScrollView = (ScrollViewExt) mView.findViewById(R.id.competitor_scrollview);
        mScrollView.setOnEndScrollListener(new ScrollViewExt.OnEndScrollListener() {
            @Override
            public void onEndScroll() {
                Log.d(TAG, "Scroll ended!!!!!");
                // Every time the scroll view reports the end of a scroll, the row under the top
                // line is checked for autoplay.
                playVideoInScreen();
            }
        });

        return mView;
    }

    private void createSongsView(String pCompID){

        mListLinearLayout = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);
        mListLinearLayout.removeAllViews();

        MokaCompetitionActivity.mMokaCompetitionActivity.mCompetitionID = pCompID;

        MokaCompetitionActivity.mMokaCompetitionActivity.mCompetitionService.getCompetitionSongs(competitionSongsCallback, pCompID);
        // The flag turns true as soon as the request is sent, before any rows arrive.
        mIsCompetitorsShown = true;
    }

    public void playVideoInScreen() {
        Rect scrollBounds = new Rect();
        mScrollView.getDrawingRect(scrollBounds);

        // Until the callback adds rows the container is empty, so the loop does nothing and
        // mCompetitionRecords is not read.
        for (int i=0; i<mListRootlayout.getChildCount(); i++) {
            View child = mListRootlayout.getChildAt(i);
            // Children with these ids are skipped but still counted by i, which keeps the i/2
            // mapping from container index to record index; for example, the row at index 4 is
            // record 2.
            if ((child.getId() ==  R.id.comments_spacer) || (child.getId() ==  R.id.no_more_post_layout)){
                continue;
            }

            int[] rootlayoutCoordinates = new int[2];
            child.getLocationOnScreen(rootlayoutCoordinates);

            int[] rootlayoutCoordinatesWindow = new int[2];
            child.getLocationInWindow(rootlayoutCoordinatesWindow);

            Log.d(TAG, "Screen Coordinate: "+rootlayoutCoordinates[1]);
            Log.d(TAG, "Screen window Coordinate: "+rootlayoutCoordinatesWindow[1]);

            // Screen coordinates are compared with the top line, and the window coordinates are
            // only logged. For example, with the line at 768, a row whose screen top is 700 and
            // whose height is 400 spans 700 to 1100 and matches. Both checks are strict, so a line
            // lying exactly on a row edge does not match.
            float top = rootlayoutCoordinates[1];
            float bottom = top + child.getHeight();

            if (mVideoVirtualLineTop > top && mVideoVirtualLineTop < bottom){
                Log.d(TAG, "Item " + i + " is inside the screen");

                // Stops the scan when the matching child has no record at index i/2.
                if (i/2>=mCompetitionRecords.size()){
                    break;
                }

                final String videoURL = mCompetitionRecords.get(i/2).video_url;

                // A row is set up and played only if it differs from the one last started, so
                // repeated scroll ends over the same row leave playback as it is.
                if (i!=currentPlayingItem){
                    final TextureView videoSurface = (TextureView) child.findViewById(R.id.player_exosurface);
                    final ImageView videoImg = (ImageView) child.findViewById(R.id.toplist_video_preview_image);
                    final ImageView playStopBtn = (ImageView) child.findViewById(R.id.vote_play_song);

                    playStopBtn.setVisibility(View.VISIBLE);

                    // The callback marks every record as solo, so this is false for each row it
                    // builds.
                    final boolean isDuett = !mCompetitionRecords.get(i/2).isSolo;

                    if( playStopBtn != null ){
                        // The button toggles playback. If the inside activity reports a video
                        // playing, it stops it and shows the play icon; otherwise it plays this
                        // row's URL on this row's surface and shows the pause icon, using the
                        // values captured when the row was set up.
                        playStopBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MokaCompInsideActivity.mMokaCompInsideActivity.isVideoPlaying()){
                                    MokaCompInsideActivity.mMokaCompInsideActivity.stopVideo();
                                    playStopBtn.setImageResource(R.drawable.library_play);
                                }
                                else{
                                    MokaCompInsideActivity.mMokaCompInsideActivity.playVideo(videoURL, videoSurface, isDuett);
                                    playStopBtn.setImageResource(R.drawable.library_pause);
                                }
                            }
                        });
                    }

                    if (videoImg != null) {
                        videoImg.setVisibility(View.GONE);
                    }

                    playStopBtn.setImageResource(R.drawable.library_pause);
                    // Autoplay starts at once and the pause icon matches that state; storing i
                    // afterwards marks this row as the current one.
                    MokaCompInsideActivity.mMokaCompInsideActivity.playVideo(mCompetitionRecords.get(i/2).video_url, videoSurface, !mCompetitionRecords.get(i/2).isSolo);
                    currentPlayingItem = i;
                }
            }
            else{
                Log.d(TAG, "Item " + i + " is outside the screen");
            }
        }
    }

    private void CreateCompetitionSongElement(final CompetitorsRecord pCompetitor){
        final View competitor = mInflater.inflate(R.layout.toplistvideorecord_row, null);

        TextView txt_username = (TextView) competitor.findViewById(R.id.karatop_record_full_username_inside);
        TextView txt_song_title = (TextView) competitor.findViewById(R.id.karako_item_title);
        TextView txt_song_artist = (TextView) competitor.findViewById(R.id.karako_item_artist);
        TextView txt_num_of_plays = (TextView) competitor.findViewById(R.id.karako_num_of_plays);
        TextView txt_num_of_hearts = (TextView) competitor.findViewById(R.id.karako_item_hearts);
        TextView txt_num_of_comments = (TextView) competitor.findViewById(R.id.karako_item_messages);
        TextView txt_times_ago = (TextView) competitor.findViewById(R.id.karatop_times_ago);

        ImageView img_heart = (ImageView) competitor.findViewById(R.id.toplist_heart_icon);
        ImageView img_share = (ImageView) competitor.findViewById(R.id.toplist_share_icon);
        ImageView img_messages = (ImageView) competitor.findViewById(R.id.toplist_message_icon);
        ImageView img_fullscreen = (ImageView) competitor.findViewById(R.id.fullscreen);

        if (pCompetitor.has_liked){
            // A record the user has liked gets the alternate heart image; otherwise the layout's
            // icon stays.
            img_heart.setImageResource(R.drawable.path36k);
        }

        txt_username.setText(pCompetitor.username);
        txt_song_title.setText(pCompetitor.title);
        txt_song_artist.setText(pCompetitor.artist);
        txt_num_of_hearts.setText(pCompetitor.votes);
        txt_num_of_comments.setText(pCompetitor.comments);

        ImageView userImg	= (ImageView) competitor.findViewById(R.id.toplist_video_preview_image);

        String imgURL = pCompetitor.album_img;
        // The cache age is given in milliseconds and equals one day.
        UrlImageViewHelper.setUrlDrawable(userImg, imgURL, null, 1000 * 60 * 60 * 24);

        // This timestamp format includes seconds. If parsing fails, the exception is logged,
        // parsedDate stays null and the times-ago text keeps its layout value.
        SimpleDateFormat  parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsedDate = null;
        try {
            parsedDate = parser.parse(pCompetitor.timestamp);
        } catch (Exception e) {
            AppUtil.universalException(e, TAG);
        }

        if (parsedDate != null) {
            // TimeAgo receives the elapsed milliseconds between now and the entry's timestamp.
            txt_times_ago.setText(TimeAgo.toDuration(System.currentTimeMillis() - parsedDate.getTime()));
        }

        img_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MokaCompInsideActivity.mMokaCompInsideActivity.stopVideo();

                // The shared list is rebuilt from every record of this competition, not only the
                // tapped one, with comments, likes and liked state copied over. The tapped entry
                // is identified by its song id in the navigation parameters.
                UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
                for (int i=0;i<mCompetitionRecords.size();i++){
                    CompetitorsRecord record = mCompetitionRecords.get(i);
                    CompetitorListElement entry = new CompetitorListElement(record.song_id, record.artist, record.title, record.video_url, record.username, record.votes, record.shareURL, record.isSolo, record.user_id);
                    entry.mSongComments = record.comments;
                    entry.mSongLikes    = record.likes;
                    entry.mHasLiked     = record.has_liked;

                    UStarApp.currentCompetitionEntryList.add(entry);
                }

                UStarApp.gNavigationHelper.addParameter("current_song_id", pCompetitor.song_id);
                UStarApp.gNavigationHelper.addParameter("from", "karatop");

                UStarApp.gNavigationHelper.resetParamArrays();
                UStarApp.gNavigationHelper.addParameter("current_song_id", pCompetitor.song_id);
                UStarApp.gNavigationHelper.addParameter("from", "karatop");

                // The static competition activity serves both as the launching activity and as the
                // class to go back to.
                UStarApp.gNavigationHelper.setFromActivity(MokaCompetitionActivity.mMokaCompetitionActivity);
                UStarApp.gNavigationHelper.setPrevCls(MokaCompetitionActivity.class);
                UStarApp.gNavigationHelper.startNewActivity(MokaCompetitionActivity.mMokaCompetitionActivity, MokaCompSlidingActivity.class);
            }
        });

        mListLinearLayout.addView(competitor);
        // Every row is followed by a spacer, which gives the two-children-per-record layout that
        // playVideoInScreen relies on.
        mListLinearLayout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
    }

    private JsonDataCallback competitionSongsCallback = new JsonDataCallback() {
        @Override
        public void processJSONResponse(JSONArray jsonArray, String pResult) {

        }

        @Override
        public void processJSONResponse(JSONObject jsonObject, String pResult) {
            Log.d(TAG, pResult);

            try {
                JSONArray movArr = jsonObject.getJSONArray("data");
                // A new list is built for each reply. If a record throws, the records parsed
                // before it stay in the list and are rendered below, and the rest are dropped.
                mCompetitionRecords = new ArrayList<CompetitorsRecord>();

                for (int i = 0; i < movArr.length(); i++) {
                    JSONObject movObj = (JSONObject) movArr.get(i);

                    CompetitorsRecord compRecord = new CompetitorsRecord();

                    compRecord.song_id         = AppUtil.getAJSONValue(movObj, "id");
                    compRecord.user_id         = AppUtil.getAJSONValue(movObj, "user_id");
                    compRecord.votes           = AppUtil.getAJSONValue(movObj, "votes");
                    compRecord.song            = AppUtil.getAJSONValue(movObj, "s_file_name");
                    compRecord.artist          = AppUtil.getAJSONValue(movObj,"artist");
                    compRecord.title           = AppUtil.getAJSONValue(movObj,"title");
                    compRecord.username        = AppUtil.getAJSONValue(movObj,"username");
                    compRecord.competition_id  = AppUtil.getAJSONValue(movObj,"competition_id");

                    AppUtil.getAJSONValue(movObj,"type");

                    compRecord.isSolo = true; //Always Solo

                    compRecord.comments = AppUtil.getAJSONValue(movObj, "comments");
                    compRecord.timestamp = AppUtil.getAJSONValue(movObj,"timestamp");
                    compRecord.video_url = AppUtil.getAJSONValue(movObj,"videoURL");
                    // Every occurrence of hd anywhere in the URL becomes sd; for example, a path
                    // segment /hd/ turns into /sd/.
                    compRecord.video_url = compRecord.video_url.replace("hd", "sd");
                    compRecord.shareURL = AppUtil.getAJSONValue(movObj,"shareURL");

                    String extension           = AppUtil.getAJSONValue(movObj,"extension");

                    // Putting the constant first means a null extension gives false instead of
                    // throwing.
                    if ("mp3".equals(extension)) {
                        compRecord.audio_only = true;
                    }

                    compRecord.album_img 	= AppUtil.getAJSONValue(movObj,"imageURL_P");
                    compRecord.title 		= AppUtil.getAJSONValue(movObj, "title");
                    compRecord.competition_id = AppUtil.getAJSONValue(movObj, "competition_id");
                    compRecord.username 	= AppUtil.getAJSONValue(movObj, "username");

                    // getBoolean throws JSONException when liked is missing or is neither a
                    // boolean nor a true/false string, and that ends the loop at this record.
                    compRecord.has_liked = movObj.getBoolean("liked");

                    mCompetitionRecords.add(compRecord);
                }

            } catch (Exception e) {
                AppUtil.universalException(e, TAG);
            }

            // Rows are built only after parsing finishes; an empty data array adds no rows at all.
            for (int i=0;i<mCompetitionRecords.size();i++){
                CreateCompetitionSongElement(mCompetitionRecords.get(i));
            }
        }

        @Override
        public void processNormalResponse(String pResult) {

        }
    };

    public void resetPlayIndex(){
        // With -1 no container index matches, so the next scroll end starts the row under the line
        // even if that row was playing before.
        currentPlayingItem = -1;
    }

    public void setSelectedCompID(String pCompID){
        // The id is read only when the view is created, so it must be set before onCreateView.
        mChoosenCompID = pCompID;
    }
}
