/*
 * Shows one tab of a song toplist. On view creation it asks the shared competition service for the
 * latest, trending or top feed, chosen by the page index, and the shared callback parses the JSON
 * into CompetitorsRecord objects and rebuilds a vertical list of rows. Each record becomes an
 * inflated row followed by a spacer, so record k sits at child index 2k, and playVideoInScreen
 * relies on that to map a visible child back to its record. When the scroll view stops, a row that
 * spans the middle band of the screen has its video started through the hosting ToplistActivity.
 * Row controls send likes and abuse reports, open comments, share, open profiles, or hand the
 * whole list to the full-screen sliding player through the app-wide navigation helper, with most
 * collaborators reached through static fields on ToplistActivity and UStarApp.
 */
package com.zenrotro.app;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.activity.ToplistActivity;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.services.ReportAbuseService;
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

public class KaratopFragment extends Fragment {

    /**
     * Must be called before onCreateView, because that is where the index is read to pick the
     * feed: 0 requests latest songs, 1 trending, and any other value top songs. The index is also
     * logged there.
     */
    public void setPageIndex(int mPageIndex) {
        this.mPageIndex = mPageIndex;
    }

    private int mPageIndex;

    protected final String TAG = "US " + KaratopFragment.class.getName();

    public final int NUMBEROFITEMS = 12;

    private LayoutInflater mInflater;
    private ArrayList<CompetitorsRecord> mCompetitorsList;
    private ProgressBar mCompetitorProgressBar;
    private int mListPosition = 0;
    /**
     * Holds the insertion index of the most recently built row, which is twice that record's
     * position in mCompetitorsList.
     */
    private int mElementsOnList = 0;
    /**
     * Both player fields are reassigned by InitPlayer for every row built, so once the list is
     * complete they refer to the views inside the last row.
     */
    public FrameLayout mPlayerFrameLayout;
    public TextureView mExoSurface;

    /**
     * Shared by every row in this fragment, so while one like request is pending, a like tapped on
     * any other row sends nothing. It is cleared when the JSONObject response for the pending like
     * arrives.
     */
    private boolean like_in_progress=false;



    /**
     * Cleared in onDetach and read only by onButtonPressed, which calls it only when it is
     * non-null.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout mListRootlayout;
    private View mFragmentView;
    /**
     * Set when a row's fullscreen icon is tapped. playVideo reads its song_id to tell the sliding
     * player which entry to open first, so it must be set before playVideo runs.
     */
    private CompetitorsRecord mActualEntry;
    /**
     * Child index in mListRootlayout (not the record index) of the row whose video
     * playVideoInScreen last started, or -1 when none has been started since the last reset.
     */
    private int currentPlayingItem=-1;

    private ScrollViewExt mScrollView;
    /**
     * Screen y coordinates at 30% and 70% of the display height. A row must reach above the first
     * and below the second to count as centred for autoplay.
     */
    private int mVideoVirtualLineTop;
    private int mVideoVirtualLineBottom;

    public KaratopFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the inflater for later row creation, derives the autoplay band from the display size,
     * binds the list container, progress bar and scroll view, and fires the feed request whose
     * callback fills the list asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        Log.d(TAG, "PageIndex: " + mPageIndex);
        // Reads the display through the static ToplistActivity reference, so that activity must
        // already be set. The size is in pixels, the same space that getLocationOnScreen reports
        // in.
        Display display = ToplistActivity.mToplistActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: on a display 1920 px tall the band runs from (int)(1920*0.3) = 576 to
        // (int)(1920*0.7) = 1344.
        mVideoVirtualLineTop = (int)(size.y*0.3F);
        mVideoVirtualLineBottom = (int)(size.y*0.7F);
        Log.e("Width",""+mVideoVirtualLineTop);
        Log.e("height",""+mVideoVirtualLineBottom);

        mFragmentView = inflater.inflate(R.layout.fragment_karatop2, container, false);

        mListRootlayout = (LinearLayout) mFragmentView.findViewById(R.id.competitor_list_holder_layout);

        mCompetitorProgressBar = (ProgressBar) mFragmentView.findViewById(R.id.competitorProgressBar);

        mScrollView = (ScrollViewExt) mFragmentView.findViewById(R.id.competitor_scrollview);

        // The autoplay check runs only when the custom scroll view reports that scrolling has
        // ended, not on every scroll step.
        mScrollView.setOnEndScrollListener(new ScrollViewExt.OnEndScrollListener() {
            @Override
            public void onEndScroll() {
                Log.d(TAG, "Scroll ended!!!!!");
                playVideoInScreen();
            }
        });


        // All three requests report back to the same mCallbackResult, so the parsing and list
        // building are shared by every tab.
        if(mPageIndex==0) ToplistActivity.mCompetitionService.latestSongs(mCallbackResult);

        else if(mPageIndex==1) ToplistActivity.mCompetitionService.trendingSongs(mCallbackResult);

        else ToplistActivity.mCompetitionService.topSongs(mCallbackResult);

        return mFragmentView;
    }

    /**
     * Forgetting the playing row lets the next end-of-scroll check start the centred row again,
     * even if it is the same row as before.
     */
    public void resetPlayIndex()
    {
        currentPlayingItem=-1;
    }

    /**
     * Builds one row for a record: inflates the layout, binds the text and images, attaches the
     * like, comment, share, fullscreen, profile and report listeners, inserts the row at position
     * and a spacer right after it, then wires the row's video surface. Callers pass position = 2 *
     * record index so that rows stay at even child indices.
     */
    private void CreateCompetitorList(final CompetitorsRecord record, int position){

        View competitor = mInflater.inflate(R.layout.toplistvideorecord_row, null);
        final TextView guiUsername = (TextView)competitor.findViewById(R.id.karatop_record_username);
        final TextView txtUsername = (TextView)competitor.findViewById(R.id.karatop_record_full_username_inside);
        // The short label comes from AppUtil applied to the username. It is hidden further down
        // when the record has an avatar URL.
        guiUsername.setText(AppUtil.bindCharactersFromUsername(record.username));
        TextView txtSongTitle = (TextView)competitor.findViewById(R.id.karako_item_title);
        TextView txtSongArtist =(TextView)competitor.findViewById(R.id.karako_item_artist);
        TextView txtNumOfPlays = (TextView)competitor.findViewById(R.id.karako_num_of_plays);
        final TextView txtHearts = (TextView)competitor.findViewById(R.id.karako_item_hearts);
        final TextView txtComments = (TextView)competitor.findViewById(R.id.karako_item_messages);
        TextView timesAgo = (TextView)competitor.findViewById(R.id.karatop_times_ago);
        final ImageView likedHeart = (ImageView)competitor.findViewById(R.id.toplist_heart_icon);
        ImageView shareIcon = (ImageView)competitor.findViewById(R.id.toplist_share_icon);
        ImageView messageIcon = (ImageView)competitor.findViewById(R.id.toplist_message_icon);
        final ImageView fullscreenIcon = (ImageView)competitor.findViewById(R.id.fullscreen);

        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is stored on the activity and receives this row's record and its
                // comment-count view.
                ToplistActivity.mToplistActivity.mCommentdialog = new ToplistCommentDialog(getContext(),record,txtComments);
                ToplistActivity.mToplistActivity.mCommentdialog.ShowWindow();
            }
        });

        // For a song already liked, the filled heart is shown and no click listener is attached,
        // so tapping it does nothing.
        if(record.has_liked)
        {
            likedHeart.setImageResource(R.drawable.path36k);
        }

        else {
            likedHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The heart is disabled before the request is sent and re-enabled only when a
                    // JSONObject response comes back.
                    likedHeart.setEnabled(false);
                    likedHeart.setClickable(false);

                    if(!like_in_progress) {

                        like_in_progress=true;

                        mCompetitorProgressBar.setVisibility(View.VISIBLE);

                        // Only the JSONObject callback does any work. The request carries the song
                        // id and whether the entry is a solo.
                        ToplistActivity.mCompetitionService.like(new JsonDataCallback() {
                            @Override
                            public void processJSONResponse(JSONArray json, String result) {

                            }

                            @Override
                            public void processJSONResponse(JSONObject json, String result) {

                                // Control state is restored first, so any outcome that reaches
                                // this callback leaves the progress bar hidden and the flag
                                // cleared, including a parse failure further down.
                                likedHeart.setEnabled(true);
                                likedHeart.setClickable(true);

                                mCompetitorProgressBar.setVisibility(View.INVISIBLE);

                                like_in_progress=false;


                                Log.d(TAG, result);
                                try {

                                    int reason = 0;
                                    // getString throws if "status" is missing. The catch at the
                                    // bottom then handles it, and the heart has already been
                                    // re-enabled.
                                    String status = json.getString("status");

                                    // This branch is taken when the status text equals OK ignoring
                                    // case. The status is then mapped to a local reason number
                                    // that picks the reaction below.
                                    if (status != null && status.equalsIgnoreCase("OK")) {

                                        switch (status) {

                                            case "OK":

                                                reason = 0;
                                                break;

                                            case "VOTE_LIMIT_REACHED":

                                                reason = 1;
                                                break;

                                            case "FAILED_TO_SAVE_COMPETITIONSONG_VOTE":

                                                reason = 2;
                                                break;

                                            case "COMPETITIONSONG_DOES_NOT_EXISTS":

                                                reason = 3;
                                                break;

                                            case "CANT_VOTE_OWN":

                                                reason = 4;
                                                break;

                                            default:

                                                reason = -1;
                                                break;
                                        }

                                        switch (reason) {

                                            case 0:

                                                // Bumps the visible counter locally rather than
                                                // reloading, e.g. "12" becomes "13". If the text is
                                                // not an integer, the parse throws, the catch logs
                                                // it, and the heart stays in its unliked image.
                                                String votes = txtHearts.getText().toString();
                                                try {
                                                    txtHearts.setText("" + (Integer.parseInt(votes) + 1));

                                                    likedHeart.setImageResource(R.drawable.path36k);
                                                    // After a successful like the heart is turned off
                                                    // again so this row cannot send a second like.
                                                    likedHeart.setEnabled(false);
                                                    likedHeart.setClickable(false);

                                                } catch (Exception ex) {

                                                    AppUtil.universalException(ex, TAG);
                                                }
                                                break;

                                            case 1: // Vote limit reached

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Vote limit reached");

                                                // Users without premium get a two-button dialog
                                                // whose OK opens their own profile with the purchase
                                                // flag set. Premium users only get the daily-limit
                                                // notice.
                                                if(!UStarApp.gMokaUser.mPremium) {

                                                    new UniversalTwoButtonDialog(ToplistActivity.mToplistActivity, getString(R.string.NOTIFICATION),
                                                            getString(R.string.VOTE_REACHED_MAX), new DialogCallback() {
                                                        @Override
                                                        public void okPress() {

                                                            // Clears parameters left by earlier navigation
                                                            // before adding the ones the profile screen reads.
                                                            UStarApp.gNavigationHelper.resetParamArrays();
                                                            UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                                                            UStarApp.gNavigationHelper.addParameter("own_profile", true);
                                                            UStarApp.gNavigationHelper.addParameter("openpurchase", true);

                                                            UStarApp.gNavigationHelper.setFromActivity(ToplistActivity.mToplistActivity);
                                                            UStarApp.gNavigationHelper.setPrevCls(ToplistActivity.class);
                                                            UStarApp.gNavigationHelper.startNewActivity(ToplistActivity.mToplistActivity, MokaProfileActivity.class);
                                                        }

                                                        @Override
                                                        public void noPress() {
                                                        }
                                                    });
                                                }
                                                else {
                                                    new UniversalDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity,getString(R.string.NOTIFICATION),getString(R.string.VOTE_REACHED_MAX_DAILY),"OK",null,true);
                                                }
                                                break;

                                            case 2:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");
                                                new UniversalDialog(getActivity(), getString(R.string.NOTIFICATION), getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null,false);
                                                break;
                                            case 3:
                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");

                                                new UniversalDialog(getActivity(), getString(R.string.NOTIFICATION), getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null,false);

                                                break;
                                            case 4:
                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Cannot vote to own song");

                                                new UniversalDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, getString(R.string.NOTIFICATION), getString(R.string.VOTE_CANNOT_OWN), "Ok", null,false);
                                                break;
                                        }
                                    }
                                    else
                                    {
                                        // When the status is not OK, the reason comes from the
                                        // "error" field instead. getString throws if that field is
                                        // absent, which lands in the outer catch.
                                        String error = json.getString("error");
                                        // The numbering here differs from the status switch above:
                                        // VOTE_LIMIT_REACHED is 0 here but 1 there, so a change to
                                        // one table does not carry over to the other.
                                        switch(error)
                                        {
                                            case "VOTE_LIMIT_REACHED":

                                                reason = 0;
                                                break;

                                            case "FAILED_TO_SAVE_COMPETITIONSONG_VOTE":

                                                reason =  1;
                                                break;

                                            case "COMPETITIONSONG_DOES_NOT_EXISTS":

                                                reason =  2;
                                                break;

                                            case "NOT_ALLOWED_LIKING_OWN_SOLO":

                                                reason =  3;
                                                break;

                                            case "NOT_ALLOWED_LIKING_OWN_DUET":

                                                reason =  4;
                                                break;

                                            case "COMPETITION_IS_CLOSED":

                                                reason =  5;
                                                break;

                                            case "SINGER_IS_NOT_PREMIUM":

                                                reason =  6;
                                                break;

                                            default:
                                                reason = -1;
                                                break;

                                        }

                                        // Reasons 3 and 4 show the same own-song message for solo
                                        // and duet entries, and 6 opens a dedicated dialog. Any
                                        // unrecognised error code falls to the default
                                        // server-error dialog.
                                        switch (reason)
                                        {
                                            case 0: // Vote limit reached


                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Vote limit reached");

                                                if(!UStarApp.gMokaUser.mPremium) {

                                                    new UniversalTwoButtonDialog(ToplistActivity.mToplistActivity, getString(R.string.NOTIFICATION),
                                                            getString(R.string.VOTE_REACHED_MAX), new DialogCallback() {
                                                        @Override
                                                        public void okPress() {

                                                            UStarApp.gNavigationHelper.resetParamArrays();
                                                            UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                                                            UStarApp.gNavigationHelper.addParameter("own_profile", true);
                                                            UStarApp.gNavigationHelper.addParameter("openpurchase", true);

                                                            UStarApp.gNavigationHelper.setFromActivity(ToplistActivity.mToplistActivity);
                                                            UStarApp.gNavigationHelper.setPrevCls(ToplistActivity.class);
                                                            UStarApp.gNavigationHelper.startNewActivity(ToplistActivity.mToplistActivity, MokaProfileActivity.class);
                                                        }

                                                        @Override
                                                        public void noPress() {
                                                        }
                                                    });
                                                }
                                                else {
                                                    new UniversalDialog(ToplistActivity.mToplistActivity,getString(R.string.NOTIFICATION),getString(R.string.VOTE_REACHED_MAX_DAILY),"OK",null,true);
                                                }
                                                break;

                                            case 1: // Failed to save to db

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");
                                                new UniversalDialog(getActivity(), getString(R.string.NOTIFICATION),getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null,false);
                                                break;

                                            case 2:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");
                                                new UniversalDialog(getActivity(),getString(R.string.NOTIFICATION),getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null,false);
                                                break;

                                            case 3:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Cannot vote to own song");

                                                new UniversalDialog(ToplistActivity.mToplistActivity,getString(R.string.NOTIFICATION),"Cannot like your own song", "Ok", null,false);
                                                break;
                                            case 4:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Cannot vote to own song");

                                                new UniversalDialog(ToplistActivity.mToplistActivity,getString(R.string.NOTIFICATION),"Cannot like your own song", "Ok", null,false);
                                                break;

                                            case 5:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Competition is closed");

                                                new UniversalDialog(ToplistActivity.mToplistActivity,getString(R.string.NOTIFICATION),getString(R.string.COMPETITION_IS_CLOSED), "Ok", null,false);
                                                break;

                                            case 6:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Singer is not premium");

                                                new SingerIsNotPremiumDialog(ToplistActivity.mToplistActivity);
                                                break;

                                            default:

                                                AppUtil.sendGAEvent("Vote", "unsuccessful", "Server error");
                                                new UniversalDialog(getActivity(), getString(R.string.NOTIFICATION), getString(R.string.VOTE_NOT_REGISTERED_SERVER_ERROR), "Ok", null,false);

                                                break;

                                        }

                                    }

                                } catch (Exception ex) {

                                    // The progress bar is hidden again here because the exception
                                    // may come from the JSON reads after the state reset.
                                    mCompetitorProgressBar.setVisibility(View.INVISIBLE);

                                    AppUtil.universalException(ex, TAG);
                                }
                            }

                            @Override
                            public void processNormalResponse(String result) {

                            }
                        }, record.song_id, record.isSolo);
                    }
                }
            });
        }

        // The heart count is shown exactly as the feed's likes string. The like handler later
        // parses this text as an integer.
        txtUsername.setText("@" +record.username);
        txtSongTitle.setText(record.title);
        txtSongArtist.setText(record.artist);
        txtHearts.setText(record.likes);
        txtNumOfPlays.setText(record.viewstat + " plays");
        txtComments.setText(record.comments);

        // The pattern has no zone, so the timestamp is read in the device's default time zone.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsedDate = null;

        try {

            // A malformed or null timestamp throws here. The catch leaves parsedDate null, so the
            // elapsed-time label keeps its layout default.
            parsedDate = parser.parse(record.timestamp);

        }catch (Exception ex)
        {
            AppUtil.universalException(ex,TAG);
        }

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToplistActivity.mToplistActivity.share(record.shareURL);
            }
        });

        if(parsedDate != null) {
            // The elapsed milliseconds go to TimeAgo. For example, an entry from 90 minutes ago
            // passes 5,400,000.
            timesAgo.setText(TimeAgo.toDuration(System.currentTimeMillis() - parsedDate.getTime()));
        }

        final ImageView videoImg = (ImageView)competitor.findViewById(R.id.toplist_video_preview_image);
        final ImageView userAvatar = (ImageView)competitor.findViewById(R.id.karatop_record_avatar);

        // Stops any inline video before leaving for the full-screen player, and records which
        // entry was chosen so that playVideo can pass its song id.
        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActualEntry = record;
                ToplistActivity.mToplistActivity.stopVideo();
                playVideo();
            }
        });


        // With an avatar URL, the image is loaded with a one-day cache, the text label is hidden,
        // and the frame background is cleared. Without one, the avatar view is hidden and the text
        // label stays visible.
        if(record.avatar_url != null){
            UrlImageViewHelper.setUrlDrawable(userAvatar, record.avatar_url, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
            guiUsername.setVisibility(View.INVISIBLE);
            userAvatar.setVisibility(View.VISIBLE);

            FrameLayout user_profile_frame = (FrameLayout)competitor.findViewById(R.id.booking_user_profile_frame);
            user_profile_frame.setBackground(null);


        }
        else{
            userAvatar.setVisibility(View.INVISIBLE);
        }


        // The preview image stays visible until playVideoInScreen hides it when this row starts
        // playing.
        UrlImageViewHelper.setUrlDrawable(videoImg, record.album_img, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
        // The avatar and the @username text both open the same profile for the record's user id.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToProfile(record.user_id);
            }
        });
        txtUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoToProfile(record.user_id);
            }
        });

        /*--------------Addding the report abuse popup listener begin ----------*/

        LinearLayout karatop_three_dot = (LinearLayout)competitor.findViewById(R.id.karatop_three_dot);
        // The three-dot control opens a popup built from the report menu resource.
        karatop_three_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(ToplistActivity.mToplistActivity, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.report_abuse_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the report item is handled and consumed. Any other item returns
                        // false.
                        switch(item.getItemId()){
                            case R.id.karatop_report_abuse:



                                // The report type is derived from isSolo.
                                String type = "";
                                if(record.isSolo){
                                    type = "solo";
                                }
                                else {
                                    type = "duet";
                                }

                                // Sends a fixed reason text with the song id and the type. The
                                // thank-you toast is shown whenever a JSONObject response arrives,
                                // whatever its content.
                                new ReportAbuseService().sendAbuseMessage(new JsonDataCallback() {
                                    @Override
                                    public void processJSONResponse(JSONArray json, String result) {

                                    }

                                    @Override
                                    public void processJSONResponse(JSONObject json, String result) {
                                        Toast.makeText(ToplistActivity.mToplistActivity ,"Thank you. We will investigate the problem with the content." , Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void processNormalResponse(String result) {

                                    }
                                }, "Abusing content", record.song_id, type);

                                return true;
                        }
                        return false;
                    }
                });

                popup.show();

            }
        });

        /*--------------Addding the report abuse popup listener end ----------*/


        mListRootlayout.addView(competitor, position);
        // The spacer right after each row is what keeps rows at even child indices. Since the list
        // is filled in order from empty, position always equals the current child count here.
        mListRootlayout.addView(mInflater.inflate(R.layout.player_comments_spacer,null),position+1);


        // Wires this row's video surface now, so the views exist before playVideoInScreen looks
        // them up by id.
        InitPlayer(competitor);
    }
    /**
     * Looks up the row's TextureView and video frame, computes a 16:9 height for the screen width,
     * and registers a surface listener whose callbacks do nothing.
     */
    private void InitPlayer(View view)
    {
        mExoSurface=(TextureView) view.findViewById(R.id.player_exosurface);

        int videoHeight,videoWidth;
        // Width in physical pixels of the current display, taken from the fragment's resources.
        int widthPx = this.getResources().getDisplayMetrics().widthPixels;

        // aspect ratio of the Ustar videos
        videoWidth = 1280;
        videoHeight = 720;

        // Multiplies before dividing so that integer math keeps precision: a 1080 px wide screen
        // gives 1080*720/1280 = 607 (607.5 truncated).
        videoHeight=widthPx*videoHeight/videoWidth;

        mPlayerFrameLayout=(FrameLayout)view.findViewById(R.id.playvideo_videoFrame);

        mPlayerFrameLayout.requestLayout();

        mExoSurface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            // Returning false tells TextureView not to release the SurfaceTexture itself when it
            // is destroyed.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

    }
    /**
     * Appends a spacer, the end-of-list footer, and another spacer after the last row.
     * playVideoInScreen skips children with the spacer and footer ids.
     */
    private void AddNoMorePost()
    {
        mListRootlayout.addView(mInflater.inflate(R.layout.player_comments_spacer,null));
        mListRootlayout.addView(mInflater.inflate(R.layout.no_more_posts,null));
        mListRootlayout.addView(mInflater.inflate(R.layout.player_comments_spacer,null));
    }
    /**
     * userID must be non-null, since equalsIgnoreCase is called on it. own_profile is true only
     * when it matches the logged-in user's id, ignoring case.
     */
    private void GoToProfile(String userID)
    {
        UStarApp.gNavigationHelper.resetParamArrays();
        UStarApp.gNavigationHelper.addParameter("user_id", userID);

        if(userID.equalsIgnoreCase(UStarApp.gMokaUser.userid)) {

            UStarApp.gNavigationHelper.addParameter("own_profile", true);
        }
        else {

            UStarApp.gNavigationHelper.addParameter("own_profile", false);
        }

        UStarApp.gNavigationHelper.setFromActivity(ToplistActivity.mToplistActivity);
        UStarApp.gNavigationHelper.setPrevCls(ToplistActivity.class);
        UStarApp.gNavigationHelper.startNewActivity(ToplistActivity.mToplistActivity, MokaProfileActivity.class);
    }
    /**
     * Copies every loaded record, in list order, into the app-wide entry list that the sliding
     * player reads, then opens that player at mActualEntry. It needs mCompetitorsList loaded and
     * mActualEntry set.
     */
    public void playVideo()
    {
        UStarApp.currentCompetitionEntryList=new ArrayList<>();

        for(int i=0;i<mCompetitorsList.size();i++)
        {
            CompetitorsRecord record=mCompetitorsList.get(i);

            CompetitorListElement el= new CompetitorListElement(record.song_id,record.artist,
                    record.title,record.video_url,record.username,record.votes,
                    record.shareURL,record.isSolo, record.user_id);
            // Comments, likes and liked state are not constructor arguments, so they are copied
            // field by field to keep the player's counts in step with the list.
            el.mSongComments=record.comments;
            el.mSongLikes=record.likes;
            el.mHasLiked=record.has_liked;
            UStarApp.currentCompetitionEntryList.add(el);
        }

        UStarApp.gNavigationHelper.addParameter("current_song_id", mActualEntry.song_id);
        UStarApp.gNavigationHelper.addParameter("fromtab", mPageIndex);
        UStarApp.gNavigationHelper.addParameter("from", "karatop");


        UStarApp.gNavigationHelper.resetParamArrays();
        UStarApp.gNavigationHelper.addParameter("current_song_id", mActualEntry.song_id);
        UStarApp.gNavigationHelper.addParameter("from", "karatop");
        UStarApp.gNavigationHelper.setFromActivity(ToplistActivity.mToplistActivity);
        UStarApp.gNavigationHelper.setPrevCls(ToplistActivity.class);
        // The sliding player is opened with this activity recorded as both the source and the
        // previous class.
        UStarApp.gNavigationHelper.startNewActivity(ToplistActivity.mToplistActivity, MokaCompSlidingActivity.class);
    }
    /**
     * Walks the list's children and starts the video of a row that covers the whole middle band.
     * Because rows are stacked without overlapping, at most one row can contain the band at a
     * time.
     */
    public void playVideoInScreen()
    {

        Rect scrollBounds = new Rect();
        mScrollView.getDrawingRect(scrollBounds);

        for(int i = 0; i < mListRootlayout.getChildCount(); i++){

            View child = mListRootlayout.getChildAt(i);

            // Spacers and the footer carry no video, so only the record rows, which are at even
            // indices, are considered.
            if(child.getId() == R.id.comments_spacer || child.getId() == R.id.no_more_post_layout) continue;


            int[] screenCoordinates = new int[2];
            // Screen coordinates are used so that the row position is compared in the same space
            // as the band lines taken from the display size.
            child.getLocationOnScreen(screenCoordinates);

            Log.d(TAG,"Screen Coordinate: "+screenCoordinates[1]);

            float top = screenCoordinates[1];
            float bottom = top + child.getHeight();

            // Example: with a band of 576 to 1344, a row at top 500 with height 1000 (bottom 1500)
            // qualifies, but a row at top 600 does not. A row shorter than 40% of the screen
            // height can never qualify.
            if(mVideoVirtualLineTop > top && mVideoVirtualLineBottom < bottom){

                Log.d(TAG, "Item " + i + " is inside the screen");

                // Dividing the child index by 2 recovers the record index: child 4 is record 2.
                final String videoURL = mCompetitorsList.get(i/2).video_url;

                if(i/2 >= mCompetitorsList.size()) break;

                // Skipping the row that is already playing avoids restarting its video on every
                // scroll stop.
                if(i == currentPlayingItem) continue;

                boolean isDuett = false;

                final TextureView videoSurface = (TextureView)child.findViewById(R.id.player_exosurface);
                final ImageView videoImg = (ImageView)child.findViewById(R.id.toplist_video_preview_image);

                final ImageView playStopBtn = (ImageView) child.findViewById(R.id.vote_play_song);
                // The play/stop button is revealed and rebound each time its row becomes centred.
                playStopBtn.setVisibility(View.VISIBLE);

                if(!mCompetitorsList.get(i/2).isSolo){

                    isDuett = true;
                }
                if(playStopBtn != null){

                    // A final copy is needed because the anonymous listener cannot capture
                    // isDuett, which is reassigned.
                    final boolean duettFlag = isDuett;
                    playStopBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The button toggles on the activity's playback state, which is shared
                            // across all rows.
                            if(! ToplistActivity.mToplistActivity.isVideoPlaying()) {

                                ToplistActivity.mToplistActivity.playVideo(videoURL, videoSurface, duettFlag);
                                playStopBtn.setImageResource(R.drawable.library_pause);
                            }
                            else{

                                ToplistActivity.mToplistActivity.stopVideo();
                                playStopBtn.setImageResource(R.drawable.library_play);
                            }

                        }
                    });
                }

                if(videoImg != null){

                    // Hiding the preview image reveals the TextureView that the activity renders
                    // into.
                    videoImg.setVisibility(View.GONE);
                }

                playStopBtn.setImageResource(R.drawable.library_pause);
                ToplistActivity.mToplistActivity.playVideo(mCompetitorsList.get(i/2).video_url,videoSurface,isDuett);

                // Remembering the child index lets the next scroll stop skip this row while it
                // stays centred.
                currentPlayingItem = i;
            }
            else{

                Log.d(TAG, "Item " + i + " is outside the screen");
            }
        }
    }


    /**
     * Forwards the uri only when a listener is present.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach prevents onButtonPressed from calling into a detached
        // host.
        mListener = null;
    }

    /**
     * Contract for a host that wants to receive uris from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /*-------------------Webservice callback begin--------------*/

    JsonDataCallback mCallbackResult = new JsonDataCallback() {
        // A top-level JSON array is only logged, so the list is not built from it.
        @Override
        public void processJSONResponse(JSONArray json, String result) {
            Log.d(TAG, result);
        }

        // Replaces mCompetitorsList with the records from the "data" array, then clears the list
        // view and rebuilds every row followed by the footer. Any exception skips the rebuild and
        // leaves the progress bar visible.
        @Override
        public void processJSONResponse(JSONObject json, String result) {

            Log.d(TAG, result);

            try {

                JSONArray list = json.getJSONArray("data");

                mCompetitorsList = new ArrayList<>();

                for (int i = 0; i < list.length(); i++) {

                    JSONObject obj = (JSONObject) list.get(i);
                    CompetitorsRecord record = new CompetitorsRecord();
                    String type = "";



                    record.song_id = AppUtil.getAJSONValue(obj, "id");
                    type = AppUtil.getAJSONValue(obj, "type");

                    // Entries without a "song" object are skipped, so the record count can be
                    // lower than the array length.
                    if(obj.has("song")){

                        JSONObject songData = obj.getJSONObject("song");

                        // This block of code accesses the related song object in the competition object

                        if(type.equalsIgnoreCase("solo")){

                            record.isSolo = true;
                            record.user_id = AppUtil.getAJSONValue(songData, "user_id");
                            record.username = AppUtil.getAJSONValue(songData, "username");
                            record.avatar_url = AppUtil.getAJSONValue(songData, "useravatar");
                            record.album_img = AppUtil.getAJSONValue(songData,"imageURL_P");
                        }
                        else {

                            record.isSolo = false;
                            record.user_id = AppUtil.getAJSONValue(songData, "user_id_2");
                            record.username = AppUtil.getAJSONValue(songData, "username_2");
                            record.avatar_url = AppUtil.getAJSONValue(songData, "useravatar_2");
                            record.album_img = AppUtil.getAJSONValue(songData,"imageURL_L");
                        }

                        record.artist = AppUtil.getAJSONValue(songData, "artist");
                        record.title = AppUtil.getAJSONValue(songData, "title");
                        String extension =  AppUtil.getAJSONValue(songData, "extension");
                        record.video_url = AppUtil.getAJSONValue(songData, "videoURL");
                        // String.replace swaps every "hd" in the URL, e.g. ".../hd/clip.mp4"
                        // becomes ".../sd/clip.mp4". It also changes "hd" inside any other part of
                        // the URL.
                        record.video_url = record.video_url.replace("hd", "sd");
                        record.shareURL = AppUtil.getAJSONValue(songData, "shareURL");
                        record.viewstat = AppUtil.getAJSONValue(songData, "views");
                        record.votes = AppUtil.getAJSONValue(songData, "votes");
                        record.likes = AppUtil.getAJSONValue(songData, "likes");
                        // getBoolean throws when "liked" is missing or not a boolean. That aborts
                        // the whole parse before any rows are drawn.
                        record.has_liked = songData.getBoolean("liked");
                        record.comments = AppUtil.getAJSONValue(songData, "comments");
                        record.timestamp = AppUtil.getAJSONValue(songData,"timestamp");

                        // Only an exact lowercase "mp3" extension marks the record as audio-only.
                        if ("mp3".equals(extension)) record.audio_only = true;

                        mCompetitorsList.add(record);
                    }
                }

                // The old rows are removed so that a reload replaces the list instead of appending
                // to it. Example: three records produce rows at 0, 2 and 4, spacers at 1, 3 and 5,
                // and the footer group at 6 to 8.
                mListRootlayout.removeAllViews();
                // each record row is followed by a spacer, so rows sit at even indices
                for (int i = 0; i < mCompetitorsList.size(); i++) {

                    mElementsOnList= i*2;
                    CreateCompetitorList(mCompetitorsList.get(i), mElementsOnList);
                }
                AddNoMorePost();

               // The progress bar is hidden only after a successful rebuild.
               mCompetitorProgressBar.setVisibility(View.INVISIBLE);

            } catch (Exception ex) {

                AppUtil.universalException(ex, TAG);

            }
        }

        @Override
        public void processNormalResponse(String result) {

        }
    };

    /*-------------------Webservice callback end--------------*/

}
