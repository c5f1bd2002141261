/*
 * Full-screen pager of competition entries, with one MokaCompPlayerFragment for each item in
 * UStarApp.currentCompetitionEntryList, opened at the entry whose song id matches the
 * current_song_id extra. The activity owns one MediaPlayer shared by all pages. prepareMediaPlayer
 * loads a URL; when it is prepared, the listener attaches the player to the current fragment's
 * texture, starts it and drives that fragment's seek bar and progress display. GoBack and
 * onDestroy stop and release the player.
 */
package com.zenrotro.activity;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import com.zenrotro.app.UStarApp;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.tv.R;
import com.zenrotro.ui.PlayerCustomViewPager;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class MokaCompSlidingActivity extends FragmentActivity {
    private final String TAG =  "US " + MokaCompSlidingActivity.class.getName();

    // members
    private CompetitionPlayerPageAdapter pageAdapter;
    public PlayerCustomViewPager mViewPager;
    public CompetitionService mCompetitionService = new CompetitionService();
    /**
     * Page to open, found by matching song id in onCreate; it stays -1 when no entry matches.
     */
    public int mCurrentScreenIndex = -1;
    public MediaPlayer mMediaPlayer;
    /**
     * True from onPrepared until the next prepareMediaPlayer call; prepareMediaPlayer only calls
     * stop while this is set.
     */
    public boolean mPlayerIsPrepared;
    public boolean mFirstOpen = true;
    /**
     * Position in milliseconds to seek to once the player is prepared again; it is captured only
     * when prepareMediaPlayer is called with isContinue.
     */
    private int currentMediaPosition;

    // static
    public static MokaCompSlidingActivity mMokaSlidePlayerActivity;
    /**
     * Static, so it is shared by every instance; onCreate resets it to false and sets it to true
     * when the from extra equals voting, ignoring case.
     */
    public static boolean mFromVoting = false;

    // fragments
    private List<MokaCompPlayerFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the stored LOCALE setting,
        // default en, has been applied.
        AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
        UStarApp.mCurrentActivity = this;
        mMokaSlidePlayerActivity = this;

        AppUtil.addUncaughtExceptionHandler(this);

        setContentView(R.layout.player_main_slide_layout);

        AppUtil.sendGAScreenEvent("Competition Player");

        this.mFromVoting = false;
        String currentSongID = getIntent().getStringExtra("current_song_id");
        String from = getIntent().getStringExtra("from");

        if ("voting".equalsIgnoreCase(from)) {
            this.mFromVoting = true;
        }

        fragments =  new ArrayList<MokaCompPlayerFragment>();
        // One player fragment per competition entry; remember the one for the requested song
        this.mCurrentScreenIndex = -1;
        // A null entry list yields no pages. A null current_song_id never matches, because
        // equalsIgnoreCase returns false for null. With duplicate song ids the last match wins.
        if(UStarApp.currentCompetitionEntryList != null) {
            for (int i = 0; i < UStarApp.currentCompetitionEntryList.size(); i++) {
                MokaCompPlayerFragment fragment = new MokaCompPlayerFragment();
                fragment.SetFragmentIndex(i);
                fragments.add(fragment);

                if (UStarApp.currentCompetitionEntryList.get(i).mSongID.equalsIgnoreCase(currentSongID)) {
                    this.mCurrentScreenIndex = i;
                }
            }
        }

        pageAdapter = new CompetitionPlayerPageAdapter(getSupportFragmentManager(), fragments);
        this.mViewPager = (PlayerCustomViewPager)findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(pageAdapter);
        this.mViewPager.setCurrentItem(this.mCurrentScreenIndex);
        this.mViewPager.setOffscreenPageLimit(0);
        AppUtil.requestAudioFocus(this);
        InitMediaPlayerThings();
    }

    public void InitMediaPlayerThings() {
        mMediaPlayer = new MediaPlayer();
        // Seeks to the saved position before start, then starts only if the current fragment's
        // texture view exists and already has a SurfaceTexture.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "MediaPlayer prepared...");
                mPlayerIsPrepared = true;
                MokaCompPlayerFragment frag = GetCurrentFragment();

                if (currentMediaPosition > 0)
                    mMediaPlayer.seekTo(currentMediaPosition);

                if (frag.getSurfaceTexture() != null) {
                    SurfaceTexture surface = frag.getSurfaceTexture().getSurfaceTexture();
                    if (surface != null) {
                        Surface s = new Surface(surface);
                        mp.setSurface(s);
                        mp.start();
                        frag.StartSeekbarHandler();
                        frag.HideProgressBar();
                        frag.SetProgressEndTime(mp.getDuration());
                    }
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "MediaPlayer error: " + String.valueOf(what) + "," + String.valueOf(extra));
                return false;
            }
        });

        // When a clip ends, only the fragment currently shown has its seek bar reset.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                GetCurrentFragment().ResetSeekbar();
            }
        });
    }

    /**
     * Example: with isContinue true at 42000 ms, that position is saved, the player is stopped and
     * reset, and onPrepared later seeks to 42000. If the player was not prepared, the saved
     * position keeps its earlier value and is reused at the next onPrepared.
     */
    public void prepareMediaPlayer(String mediaSourceURL,boolean isContinue)
    {
        if(mMediaPlayer!=null) {
            if (mPlayerIsPrepared) {
                currentMediaPosition = 0;
                if(isContinue)
                    currentMediaPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.stop();
                mPlayerIsPrepared = false;
            }
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mediaSourceURL);
                mMediaPlayer.prepareAsync();
            } catch (Exception ex) {
                AppUtil.universalException(ex, TAG);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d(getClass().getName(), "Back button pressed");
            GoBack();
            success = true;
        } else {
            // The remaining buttons get routed to Android
            success = super.onKeyDown(keyCode, event);
        }
        return success;
    }

    /**
     * The list is checked first because GetCurrentFragment indexes into it and would throw on an
     * empty list. The player is released here before the navigation helper leaves the screen.
     */
    public void GoBack() {
        if (!this.fragments.isEmpty())
            GetCurrentFragment().StopHandler();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        UStarApp.gNavigationHelper.goBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    public MokaCompPlayerFragment GetFragment(int index) {
        return this.fragments.get(index);
    }

    public int GetNumberOfScreens() {
        return this.fragments.size();
    }

    /**
     * Maps the pager's current position straight to a list index, so it depends on the pager and
     * the list having the same order.
     */
    public MokaCompPlayerFragment GetCurrentFragment() {
        return this.fragments.get(this.mViewPager.getCurrentItem());
    }

    public class CompetitionPlayerPageAdapter extends FragmentPagerAdapter {
        private List<MokaCompPlayerFragment> fragments;

        public CompetitionPlayerPageAdapter(FragmentManager fm, List<MokaCompPlayerFragment> fragments) {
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
