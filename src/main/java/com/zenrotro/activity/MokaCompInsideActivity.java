/*
 * Shows one competition as two pager pages: songs at index 0 and latest entries at index 1, both
 * given the competition id from the launching intent. The two tab buttons and the page-change
 * listener keep the selected page, the button styling and mFromTAB in step. Any scroll of the
 * pager stops the shared MediaPlayer, resets both fragments' play index and asks the visible one
 * to play again. playVideo loads a URL into that player, prepares it asynchronously and renders
 * into a TextureView sized by scaleVideo. The join button runs an email check before handing the
 * competition id to the sing-competition screen.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.app.MokaCompLatestFragment;
import com.zenrotro.app.MokaCompSongsFragment;
import com.zenrotro.app.MokaEmailValidationDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.dialogs.EmailValidityCallback;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class MokaCompInsideActivity extends AppCompatActivity {
    private final String TAG = "US " + MokaCompInsideActivity.class.getName();

    /**
     * Static handle to the most recently created instance, assigned in onCreate; the join dialog
     * and its toasts use it as their context.
     */
    public static MokaCompInsideActivity mMokaCompInsideActivity;

    // Members
    private ViewPager mPager;
    private ArrayList<Fragment> fragments;
    private MokaCompetitionPageAdapter mPageAdapter;
    private Button mLatest;
    private Button mVoteKontes;
    /**
     * Filled once from the intent extras cid, title, date_start, date_end, premium and running;
     * none of them is changed afterwards.
     */
    private String mChoosenCompID;
    private String mCompetitonName;
    private String mCompetitionStartDate;
    private String mCompetitionEndDate;
    private boolean mCompetitionIsRunning;
    private String misPremium;
    /**
     * Created near the end of onCreate; the scroll listener, stopVideo, isVideoPlaying, onPause
     * and onDestroy all call it without a null check.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Index of the selected page, 0 for songs and 1 for latest; -1 means the intent carried no
     * fromtab extra, and onCreate then chooses 1.
     */
    private int mFromTAB = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_moka_comp_inside);
        mMokaCompInsideActivity = this;

        Intent myIntent = getIntent();
        this.mChoosenCompID = myIntent.getStringExtra("cid");
        this.mCompetitonName = myIntent.getStringExtra("title");
        this.mCompetitionStartDate = myIntent.getStringExtra("date_start");
        this.mCompetitionEndDate = myIntent.getStringExtra("date_end");
        this.misPremium = myIntent.getStringExtra("premium");
        this.mCompetitionIsRunning = myIntent.getBooleanExtra("running", false);
        this.mFromTAB = myIntent.getIntExtra("fromtab", -1);


        fragments = new ArrayList<Fragment>();
        MokaCompLatestFragment mMokaLatestFragment = new MokaCompLatestFragment();
        MokaCompSongsFragment mMokaSongsFragment = new MokaCompSongsFragment();
        mMokaLatestFragment.setSelectedCompID(this.mChoosenCompID);
        mMokaSongsFragment.setSelectedCompID(this.mChoosenCompID);

        // The add order fixes the page indices: the scroll listener casts fragments.get(0) to the
        // songs type and get(1) to the latest type, so swapping these lines would throw
        // ClassCastException there.
        fragments.add(mMokaSongsFragment);
        fragments.add(mMokaLatestFragment);
        this.mPageAdapter = new MokaCompInsideActivity.MokaCompetitionPageAdapter(getSupportFragmentManager(), fragments);

        mPager = (ViewPager) findViewById(R.id.competition_viewpager);
        mPager.setAdapter(mPageAdapter);

        mVoteKontes = (Button) findViewById(R.id.comp_vote_kontes);
        mLatest = (Button) findViewById(R.id.comp_terbaru);

        // Clicking a tab gives it the filled drawable and white text and gives the other tab grey
        // #555555 text; mFromTAB records the choice.
        mVoteKontes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.sendGAEvent("Kontes Star tab","change","");
                mPager.setCurrentItem(0);
                mFromTAB = 0;
                mVoteKontes.setBackgroundResource(R.drawable.library_btn1);
                mLatest.setBackgroundResource(R.drawable.library_btn2);
                mVoteKontes.setTextColor(Color.parseColor("#FFFFFF"));
                mLatest.setTextColor(Color.parseColor("#555555"));
            }
        });

        mLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.sendGAEvent("Terbaru tab","change","");
                mPager.setCurrentItem(1);
                mFromTAB = 1;
                mLatest.setBackgroundResource(R.drawable.library_btn4);
                mVoteKontes.setBackgroundResource(R.drawable.library_btn3);
                mLatest.setTextColor(Color.parseColor("#FFFFFF"));
                mVoteKontes.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Repeats the tab styling for every page selection, so the buttons match the page whether
        // it was reached by a swipe or by a tab click.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {

            }

            // This method will be invoked when the current page is scrolled
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // This method will be invoked when a new page becomes selected.
            public void onPageSelected(int arg0) {
                Log.d(TAG, "onPageSelected");
                // Only positions 0 and 1 exist, because the adapter holds exactly the two
                // fragments added above.
                switch (arg0) {
                    case 0:
                        AppUtil.sendGAEvent("Kontes Star tab", "change", "");
                        mVoteKontes.setBackgroundResource(R.drawable.library_btn1);
                        mLatest.setBackgroundResource(R.drawable.library_btn2);
                        mVoteKontes.setTextColor(Color.parseColor("#FFFFFF"));
                        mLatest.setTextColor(Color.parseColor("#555555"));
                        mFromTAB = 0;
                        break;
                    case 1:
                        AppUtil.sendGAEvent("Terbaru tab","change","");
                        mLatest.setBackgroundResource(R.drawable.library_btn4);
                        mVoteKontes.setBackgroundResource(R.drawable.library_btn3);
                        mLatest.setTextColor(Color.parseColor("#FFFFFF"));
                        mVoteKontes.setTextColor(Color.parseColor("#555555"));
                        mFromTAB = 1;
                        break;
                }
            }
        });

        // ViewPager changes pages by scrolling itself, so this runs repeatedly during a swipe:
        // each call stops playback, clears both play indexes and restarts the video of whichever
        // page getCurrentItem reports at that moment.
        mPager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();

                MokaCompSongsFragment mMokaSongsFragment = (MokaCompSongsFragment) fragments.get(0);
                mMokaSongsFragment.resetPlayIndex();

                MokaCompLatestFragment mMokaCompLatestFragment = (MokaCompLatestFragment) fragments.get(1);
                mMokaCompLatestFragment.resetPlayIndex();

                int cur = mPager.getCurrentItem();
                if(cur == 0) {
                    mMokaSongsFragment.playVideoInScreen();
                }else{
                    mMokaCompLatestFragment.playVideoInScreen();
                }
            }
        });

        // With no fromtab extra the latest page opens; otherwise the passed value is used directly
        // as the page index.
        if(this.mFromTAB==-1) {
            this.mFromTAB = 1;
            mPager.setCurrentItem(1);
        }else{
            mPager.setCurrentItem(this.mFromTAB);
        }

        ImageView left_arrow = (ImageView) findViewById(R.id.comp_inside_back_arrow);
        left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the back key in onKeyDown: open the competition list and finish
                // this screen.
                Intent intent = new Intent(getApplicationContext(), MokaCompetitionActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.comp_inside_compname);
        title.setText(this.mCompetitonName);

        TextView start = (TextView) findViewById(R.id.comp_start_date);
        // Keeps the first ten characters of each date string; a null extra or one shorter than ten
        // characters throws here.
        start.setText(this.mCompetitionStartDate.substring(0, 10));

        TextView end = (TextView) findViewById(R.id.comp_end_date);
        end.setText(this.mCompetitionEndDate.substring(0, 10));

        LinearLayout join_btn = (LinearLayout) findViewById(R.id.comp_inside_join_btn);
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback reacts to two results: 1 shows the activation-mail toast and 2
                // opens the sing-competition screen for this competition; any other value does
                // nothing.
                MokaEmailValidationDialog dv = new MokaEmailValidationDialog(mMokaCompInsideActivity, getString(R.string.JOIN_NOW));
                dv.checkEmailValidity(new EmailValidityCallback() {
                    @Override
                    public void finished(int result) {
                        switch(result) {
                            case 1:
                                Toast.makeText(mMokaCompInsideActivity, "Please check your mailbox, activation email has already been sent.", Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                OpenMenuPopup(mChoosenCompID);
                                break;
                        }
                    }
                });
            }
        });

        // INVISIBLE hides the join button but keeps its layout space; a missing running extra
        // counts as false.
        if (!this.mCompetitionIsRunning) {
            join_btn.setVisibility(View.INVISIBLE);
        }

        // A failure here is only passed to AppUtil.universalException, which leaves mMediaPlayer
        // null for later callers.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "MediaPlayer error: " + what + "," + extra);
                    return false;
                }
            });
        }catch (Exception ex) {
            AppUtil.universalException(ex,TAG);
        }

        this.InitMenuButtons();
    }

    /**
     * reset returns the shared player to the idle state, so it can be reused for each new URL
     * whatever it was doing before. Playback starts only in onPrepared, and only if the view is
     * non-null and already has a SurfaceTexture; otherwise the prepared player stays silent.
     * isDuett goes through to scaleVideo, where true keeps the video unscaled. Exceptions are
     * logged, not thrown.
     */
    public void playVideo(String url,final TextureView view,final boolean isDuett)
    {
        try {
            Log.d(TAG, "Video source: " + url);
            this.mMediaPlayer.reset();
            this.mMediaPlayer.setDataSource(url);
            this.mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (view != null && view.getSurfaceTexture() != null) {
                        Surface s = new Surface(view.getSurfaceTexture());
                        mp.setSurface(s);
                        scaleVideo(view, view.getWidth(), view.getHeight(), isDuett);
                        mp.start();

                    }
                }
            });
        }catch(Exception ex){
            AppUtil.universalException(ex,TAG);
        }
    }

    public void playVideoExternal(String sid)
    {
    }

    /**
     * pause rather than stop keeps the player prepared, so start can resume it at the same
     * position.
     */
    public void stopVideo()
    {
        if(mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    public boolean isVideoPlaying()
    {
        return mMediaPlayer.isPlaying();
    }

    /**
     * After stop the player must be prepared again; playVideo's reset and prepareAsync take care
     * of that on the next call.
     */
    @Override
    public void onPause () {
        super.onPause();
        if(mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
    }

    /**
     * Builds a scale matrix from the player's reported video size and the view size. The branches
     * are checked in order: video larger than the view on both axes, smaller on both, then wider
     * view only, then taller view only. Example for the third branch, video 640x480 and view
     * 800x400: the first two tests fail, 800 > 640, so scaleY = (800/640)/(400/480) = 1.25/0.833 =
     * 1.5 and scaleX stays 1.
     */
    private void scaleVideo(TextureView currentView,int currentViewWidth,int currentViewHeight, boolean isDuett) {
        // Calculate Ratio
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        float mVideoHeight = mMediaPlayer.getVideoHeight();
        float mVideoWidth = mMediaPlayer.getVideoWidth();

        if (mVideoWidth > currentViewWidth && mVideoHeight > currentViewHeight) {
            scaleX = mVideoWidth / currentViewWidth;
            scaleY = mVideoHeight / currentViewHeight;

        } else if (mVideoWidth < currentViewWidth && mVideoHeight < currentViewHeight) {
            scaleY = currentViewWidth / mVideoWidth;
            scaleX = currentViewHeight / mVideoHeight;

        } else if (currentViewWidth > mVideoWidth) {
            scaleY = (currentViewWidth / mVideoWidth) / (currentViewHeight / mVideoHeight);

        } else if (currentViewHeight > mVideoHeight) {
            scaleX = (currentViewHeight / mVideoHeight) / (currentViewWidth / mVideoWidth);
        }

        // Pivot point, Center the Image
        int pivotPointX = currentViewWidth / 2;
        int pivotPointY = currentViewHeight / 2;

        // Create and Set the Matrix
        Matrix matrix = new Matrix();
        // Duet playback uses an identity scale, so only the pivot and the layout params apply.
        if(isDuett==false) {
            matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
        }else{
            matrix.setScale(1.0f, 1.0f, pivotPointX, pivotPointY);
        }

        // Apply the Matrix
        currentView.setTransform(matrix);
        // Fixes the view at the size it had when the video was prepared, as FrameLayout params.
        currentView.setLayoutParams(new FrameLayout.LayoutParams(currentViewWidth, currentViewHeight));
    }

    /**
     * The parameter arrays are cleared first so values from an earlier navigation are not carried
     * into the new screen; then only cid is added, and MokaCompetitionActivity is recorded as the
     * previous class before the start.
     */
    private void OpenMenuPopup(String compID) {
        UStarApp.gNavigationHelper.resetParamArrays();
        UStarApp.gNavigationHelper.addParameter("cid", compID);
        UStarApp.gNavigationHelper.setPrevCls(MokaCompetitionActivity.class);
        UStarApp.gNavigationHelper.startNewActivity(this, MokaSingCompetitionActivity.class);
    }

    /**
     * Back opens the competition list and finishes this activity, returning true so the default
     * back handling does not also run; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d(getClass().getName(), "Back button pressed");
            Intent intent = new Intent(getApplicationContext(), MokaCompetitionActivity.class);
            startActivity(intent);
            finish();
            success = true;

        }  else {
            // The remaining buttons get routed to Android
            success = super.onKeyDown(keyCode, event);
        }
        return success;
    }

    /**
     * Wires the bottom menu and shows the competition icon in its on state. Each listener sits on
     * the icon's parent LinearLayout, so the whole cell is clickable; this requires every icon's
     * parent to be a LinearLayout. Each item starts its activity and finishes this one, and the
     * profile item passes the current user's id with own_profile set to true.
     */
    private void InitMenuButtons() {
        ImageView karatop = (ImageView) findViewById(R.id.moka_menu_karatop);
        ImageView library = (ImageView) findViewById(R.id.moka_menu_library);
        ImageView competition = (ImageView)findViewById(R.id.moka_menu_voting);
        ImageView profile = (ImageView)findViewById(R.id.moka_menu_profile);

        competition.setImageResource(R.drawable.menu_voting_on);

        LinearLayout sLL = (LinearLayout)library.getParent();
        sLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        LinearLayout skaratop = (LinearLayout)karatop.getParent();
        skaratop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
                startActivity(intent);
                finish();
            }
        });

        LinearLayout nLL = (LinearLayout)competition.getParent();
        nLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VotingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        LinearLayout pLL = (LinearLayout)profile.getParent();
        pLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
                intent.putExtra("user_id", UStarApp.gMokaUser.userid);
                intent.putExtra("own_profile", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Pages come straight from the list it was given, so page position equals list index and the
     * count never changes after construction.
     */
    public class MokaCompetitionPageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MokaCompetitionPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
