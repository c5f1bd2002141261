/*
 * Shows a scrollable list of top songs fetched from a competition service, one inflated row per
 * record followed by a spacer view, and plays a row's video once scrolling stops with that row
 * fully on screen. The JSON callback fills mCompetitorsList and rebuilds the list so that record k
 * sits at child 2k and its spacer at 2k + 1. The scroll listener relies on that layout to map a
 * child back to its record. A single MediaPlayer created in onCreate is shared by all rows: each
 * playback resets it and draws into the chosen row's TextureView, and onDestroy releases it.
 */
package com.zenrotro.activity;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.services.CompetitionService;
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

public class ScollVideoActivity extends AppCompatActivity {
    protected final String TAG = "US " + ScollVideoActivity.class.getName();

    public static CompetitionService mCompetitionService = null;
    /**
     * Parsed records in list order; record k is shown by the row at child 2k of mListRootlayout,
     * so get(i / 2) maps a row's child index back to its record.
     */
    private ArrayList<CompetitorsRecord> mCompetitorsList = null;
    private LinearLayout mListRootlayout = null;
    private ProgressBar mProgressBar = null;
    private ScrollViewExt mScrollView = null;

    public MediaPlayer mMediaPlayer;
    public TextureView mExoSurface;
    public FrameLayout mPlayerFrameLayout;
    /**
     * Child index, not record index, of the row whose video was last started; -1 means none yet,
     * so the first fully visible row always qualifies.
     */
    private int currentPlayingItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoll_video);

        mListRootlayout = (LinearLayout) findViewById(R.id.competitor_list_holder_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.competitorProgressBar);

        mScrollView = (ScrollViewExt) findViewById(R.id.competitor_scrollview);
        // Runs each time scrolling stops and compares every row's span with the visible area to
        // decide which row's video to start.
        mScrollView.setOnEndScrollListener(new ScrollViewExt.OnEndScrollListener() {
            public void onEndScroll() {
                Log.d(TAG, "Scroll ended!!!!!");
                Rect scrollBounds = new Rect();
                mScrollView.getDrawingRect(scrollBounds);

                for (int i = 0; i < mListRootlayout.getChildCount(); i++) {
                    View child = mListRootlayout.getChildAt(i);
                    // Spacers are skipped here, so the checks below see only the even-indexed
                    // record rows.
                    if (child.getId() != R.id.comments_spacer) {
                        float top = child.getY();
                        float bottom = top + child.getHeight();

                        // The drawing rect of the scroll view is in content coordinates, the same
                        // space as child.getY(), so this is true only when the whole row lies
                        // inside the visible area. If several rows qualify, only the last one
                        // plays: a row whose next row (past its spacer) is also whole is passed over.
                        if (scrollBounds.top <= top && scrollBounds.bottom > bottom) {
                            Log.d(TAG, "Item " + i + " is inside the screen");
                            // i + 2 steps over this row's spacer to the next record row; past the
                            // last row the index is out of range and getChildAt returns null,
                            // which counts as no whole row below.
                            View next = mListRootlayout.getChildAt(i + 2);
                            // Example: visible area 0 to 1000, row 2 spans 100 to 500 and row 4
                            // spans 600 to 900; row 4 is also whole (1000 > 900), so lastWhole is
                            // false for row 2 and only row 4 plays.
                            boolean lastWhole = next == null || scrollBounds.bottom <= next.getY() + next.getHeight();

                            // Comparing with currentPlayingItem keeps a stop on the row that is
                            // already playing from restarting its video.
                            if (i != currentPlayingItem && lastWhole) {
                                TextureView videoSurface = (TextureView) child.findViewById(R.id.player_exosurface);
                                ImageView bgImage = (ImageView) child.findViewById(R.id.toplist_video_preview_image);
                                // The preview image sits over the video surface, so it is hidden
                                // before playback; nothing here shows it again when another row
                                // takes over.
                                bgImage.setVisibility(View.GONE);

                                // Each record is followed by a spacer view, so the record index is half the child index
                                playVideo(mCompetitorsList.get(i/2).video_url, videoSurface);

                                currentPlayingItem = i;
                            }
                        } else {
                            Log.d(TAG, "Item " + i + " is outside the screen");
                        }
                    }
                }
            }
        });

        // The response arrives later in mCallbackResult, which fills mCompetitorsList and builds
        // the rows; until then the list holds no records.
        new CompetitionService().topSongs(mCallbackResult);

        try {
            mMediaPlayer = new MediaPlayer();
            // Returning false leaves the error unhandled, so MediaPlayer goes on to call its
            // completion listener, and none is set here.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(TAG, "MediaPlayer error: " + what + "," + extra);
                    return false;
                }
            });

        } catch (Exception ex) {
            AppUtil.universalException(ex, TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared player's native resources; the player cannot be used for playback after
        // this.
        mMediaPlayer.release();
    }

    /**
     * Points mExoSurface and mPlayerFrameLayout at the given row's views; it runs once per built
     * row, so after a rebuild both refer to the last row added.
     */
    private void InitPlayer(View view) {
        mExoSurface = (TextureView) view.findViewById(R.id.player_exosurface);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = width * 720 / 1280;

        mPlayerFrameLayout = (FrameLayout) view.findViewById(R.id.playvideo_videoFrame);
        mPlayerFrameLayout.requestLayout();

        mExoSurface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself when
                // the view's surface is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /* Video play methods */
    void playVideo(String videoURL, final TextureView view) {

        // Switches the shared player to a new source: reset returns it to the idle state and stops
        // any row that was playing, since setDataSource is only accepted in that state;
        // prepareAsync then prepares in the background without blocking the UI thread.
        try {

            Log.d(TAG, "Video source: " + videoURL);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(videoURL);

            mMediaPlayer.prepareAsync();
            // When preparation completes, the row's SurfaceTexture is wrapped in a Surface so
            // decoded frames draw into that row's TextureView, and only then does playback start.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {

                    Surface surface = new Surface(view.getSurfaceTexture());
                    mp.setSurface(surface);
                    mp.start();
                }
            });

        } catch (Exception e) {
            AppUtil.universalException(e, TAG);
        }
    }

    /**
     * Handles the top-songs response: each entry of the "data" array becomes a CompetitorsRecord,
     * then every row is replaced. An exception while parsing stops before the old rows are removed
     * and is passed to AppUtil.universalException.
     */
    JsonDataCallback mCallbackResult = new JsonDataCallback() {
        @Override
        public void processJSONResponse(JSONObject json, String tag) {
            Log.d(TAG, tag);
            try {
                JSONArray data = json.getJSONArray("data");
                mCompetitorsList = new ArrayList<CompetitorsRecord>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject record = (JSONObject) data.get(i);
                    CompetitorsRecord comp_record = new CompetitorsRecord();
                    comp_record.song_id = AppUtil.getAJSONValue(record, "id");

                    String type = AppUtil.getAJSONValue(record, "type");
                    JSONObject song = null;
                    // Entries without a "song" object are skipped, so record indices, and with
                    // them child indices, count only the kept entries.
                    if (record.has("song")) {
                        song = record.getJSONObject("song");
                        // Any type other than "solo", compared ignoring case, is handled as a duet
                        // and reads the user fields with the _2 suffix and the imageURL_L image.
                        if (type.equalsIgnoreCase("solo")) {
                            comp_record.isSolo = true;
                            comp_record.user_id = AppUtil.getAJSONValue(song, "user_id");
                            comp_record.username = AppUtil.getAJSONValue(song, "username");
                            comp_record.avatar_url = AppUtil.getAJSONValue(song, "useravatar");
                            comp_record.album_img = AppUtil.getAJSONValue(song, "imageURL_P");
                        } else {
                            comp_record.isSolo = false;
                            comp_record.user_id = AppUtil.getAJSONValue(song, "user_id_2");
                            comp_record.username = AppUtil.getAJSONValue(song, "username_2");
                            comp_record.avatar_url = AppUtil.getAJSONValue(song, "useravatar_2");
                            comp_record.album_img = AppUtil.getAJSONValue(song, "imageURL_L");
                        }

                        comp_record.artist = AppUtil.getAJSONValue(song, "artist");
                        comp_record.title = AppUtil.getAJSONValue(song, "title");
                        String format = AppUtil.getAJSONValue(song, "extension");
                        comp_record.video_url = AppUtil.getAJSONValue(song, "videoURL");
                        comp_record.shareURL = AppUtil.getAJSONValue(song, "shareURL");
                        comp_record.viewstat = AppUtil.getAJSONValue(song, "views");
                        comp_record.votes = AppUtil.getAJSONValue(song, "votes");
                        comp_record.likes = AppUtil.getAJSONValue(song, "likes");
                        // getBoolean throws when "liked" is missing or not boolean-like, which
                        // aborts the whole response at this entry.
                        comp_record.has_liked = song.getBoolean("liked");
                        comp_record.comments = AppUtil.getAJSONValue(song, "comments");
                        comp_record.timestamp = AppUtil.getAJSONValue(song, "timestamp");

                        // Only the exact extension "mp3" sets audio_only; any other value leaves
                        // the flag untouched here.
                        if ("mp3".equals(format)) {
                            comp_record.audio_only = true;
                        }
                        mCompetitorsList.add(comp_record);
                    }
                }
                // Rows are cleared only after the whole array parsed, so the positions passed
                // below start again from child 0.
                mListRootlayout.removeAllViews();

                for (int i = 0; i < mCompetitorsList.size(); i++) {
                    // Position i * 2 leaves room for the spacer added at i * 2 + 1; for example
                    // record 3 goes to child 6 and its spacer to child 7.
                    CreateCompetitorList(mCompetitorsList.get(i), i * 2);
                }
                mProgressBar.setVisibility(View.INVISIBLE);

            } catch (Exception ex) {
                AppUtil.universalException(ex, TAG);
            }
        }

        @Override
        public void processJSONResponse(JSONArray json, String tag) {
            // Array-shaped responses are only logged; the list is not changed.
            Log.d(TAG, tag);
        }

        @Override
        public void processNormalResponse(String tag) {
        }
    };

    /**
     * Builds one row for a record, wires its report menu, then inserts it at pos with a spacer at
     * pos + 1. pos must not exceed the current child count, and it has to be even for the 2k
     * layout the scroll listener expects.
     */
    private void CreateCompetitorList(final CompetitorsRecord record, int pos) {
        // Inflate your custom layout
        LayoutInflater mInflater = getLayoutInflater();
        View competitor = mInflater.inflate(R.layout.toplistvideorecord_row, null);

        // Set text views
        TextView title_view = (TextView) competitor.findViewById(R.id.karatop_record_full_username);
        TextView shortnamein = (TextView) competitor.findViewById(R.id.karatop_record_username);
        shortnamein.setText(AppUtil.bindCharactersFromUsername(record.username));
        TextView recordSong = (TextView) competitor.findViewById(R.id.karako_item_title);
        TextView recordArtist = (TextView) competitor.findViewById(R.id.karako_item_artist);
        TextView recordViews = (TextView) competitor.findViewById(R.id.karako_num_of_plays);

        TextView recordLikes = (TextView) competitor.findViewById(R.id.karako_item_hearts);
        TextView recordComments = (TextView) competitor.findViewById(R.id.karako_item_messages);
        final TextView timeago = (TextView) competitor.findViewById(R.id.karatop_times_ago);
        final ImageView moka_vote_song_ikon = (ImageView) competitor.findViewById(R.id.moka_vote_song_ikon);
        // Only a liked record swaps the vote icon; otherwise the drawable from the layout stays.
        if(record.has_liked){
            moka_vote_song_ikon.setImageResource(R.drawable.path36k);
        }

        title_view.setText(record.username);
        recordSong.setText(record.title);
        recordArtist.setText(record.artist);
        recordViews.setText(record.viewstat + " plays");
        recordLikes.setText(record.likes);
        recordComments.setText(record.comments);

        // The timestamp is read in the device's default time zone; a value not matching this
        // pattern fails to parse and leaves the time-ago text as the layout sets it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date timestamp_time = null;
        try {
            timestamp_time = format.parse(record.timestamp);
        } catch (Exception e) {
            AppUtil.universalException(e, TAG);
        }
        if (timestamp_time != null) {
            long timestamp = timestamp_time.getTime();
            // Example: a timestamp 90 minutes before now gives diff = 5,400,000 ms, which
            // TimeAgo.toDuration turns into the shown text.
            long diff = System.currentTimeMillis() - timestamp;
            timeago.setText(TimeAgo.toDuration(diff));
        }

        final ImageView videoImg = (ImageView) competitor.findViewById(R.id.toplist_video_preview_image);
        ImageView avatar = (ImageView) competitor.findViewById(R.id.karatop_record_avatar);

        ImageView playButton = (ImageView) competitor.findViewById(R.id.vote_play_song);

        // Load the preview image, cached for one day
        UrlImageViewHelper.setUrlDrawable(videoImg,record.album_img, null,UrlImageViewHelper.CACHE_DURATION_ONE_DAY);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        title_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout karatop_three_dot = (LinearLayout) competitor.findViewById(R.id.karatop_three_dot);
        karatop_three_dot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(ScollVideoActivity.this, v);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.report_abuse_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // retval tells PopupMenu whether the click was consumed; it becomes true
                        // only for the report item.
                        boolean retval = false;
                        switch (item.getItemId()) {
                            case R.id.karatop_report_abuse:
                                String type_str;
                                // The report names the record by song_id plus "solo" or "duet",
                                // taken from the isSolo flag set during parsing.
                                if(record.isSolo){
                                    type_str = "solo";
                                } else{
                                    type_str = "duet";
                                }
                                ReportAbuseService reportAbuseService = new ReportAbuseService();
                                // The thank-you toast appears only for a JSON-object response; the
                                // array and plain callbacks do nothing.
                                reportAbuseService.sendAbuseMessage(new JsonDataCallback() {
                                    @Override
                                    public void processJSONResponse(JSONObject json, String tag) {
                                        String message = "Thank you. We will investigate the problem with the content.";
                                        Toast.makeText(ScollVideoActivity.this, message, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void processJSONResponse(JSONArray json, String tag) {

                                    }

                                    @Override
                                    public void processNormalResponse(String tag) {

                                    }
                                }, "Abusing content", record.song_id, type_str);
                                retval = true;
                                break;
                            default:
                                break;
                        }
                        return retval;
                    }
                });
                popup.show();//showing popup menu
            }
        });
        // Adding the row before its spacer keeps the row at even index pos and the spacer at pos +
        // 1, the layout the scroll listener's i / 2 and i + 2 depend on.
        mListRootlayout.addView(competitor, pos);
        // Add the spacer
        LayoutInflater spacerin = getLayoutInflater();
        View spacer = spacerin.inflate(R.layout.player_comments_spacer, null);
        mListRootlayout.addView(spacer, pos + 1);
        // Runs after insertion, so the player fields always end on the most recently added row.
        InitPlayer(competitor);
    }
}
