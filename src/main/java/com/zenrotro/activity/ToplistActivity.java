/*
 * Hosts the main feed: three KaratopFragment pages, each given its index before the pager creates
 * it, with tabs and pager kept in step by two listeners. The activity owns one MediaPlayer that
 * every page plays through. playVideo resets it for each new clip and, once it is prepared, scales
 * the picture with scaleVideo and starts it on the caller's TextureView. Pages reach the activity
 * and its CompetitionService through static fields set in onCreate. A page change pauses the
 * player and resets each page's play index, and the menu replaces this screen with the library,
 * voting or profile screen.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrotro.app.KaratopFragment;
import com.zenrotro.app.ToplistCommentDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main feed: three KaratopFragment pages (0 latest, 1 trending, 2 top) in a pager with tabs,
 * all playing their rows through one shared MediaPlayer.
 */
public class ToplistActivity extends AppCompatActivity {
	protected final String TAG = "US " + ToplistActivity.class.getName();

	/**
	 * Both are set by each onCreate to the newest instance and not cleared in this class.
	 */
	public static ToplistActivity mToplistActivity;
	public static CompetitionService mCompetitionService;

	public ToplistCommentDialog mCommentdialog;
	/**
	 * Shared by all three pages, so starting a clip on one page replaces the clip of another.
	 */
	public MediaPlayer mMediaPlayer;

	private ViewPager mViewPager;
	private List<KaratopFragment> fragments;
	/**
	 * Set to 0 only in onCreate, so a second back press ends the process however long after the
	 * first it comes.
	 */
	private int mNumOfBackPressedInARow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the inflated layout uses the stored locale, English
		// when none is stored.
		AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
		setContentView(R.layout.activity_toplist);

		mToplistActivity = this;
		mNumOfBackPressedInARow = 0;
		mCompetitionService = new CompetitionService();

		AppUtil.sendGAScreenEvent("Toplist");

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "MediaPlayer error: " + what + "," + extra);
				// Returning false makes the player report completion after the error; playVideo's
				// reset brings it back to the idle state for the next clip.
				return false;
			}
		});

		// The list index of each fragment is its page index and its feed.
		fragments = new ArrayList<KaratopFragment>();
		for (int i = 0; i < 3; i++) {
			KaratopFragment fragment = new KaratopFragment();
			fragment.setPageIndex(i);
			fragments.add(fragment);
		}

		mViewPager = (ViewPager) findViewById(R.id.toplist_viewpager);
		mViewPager.setAdapter(new ToplistPagerAdapter(getSupportFragmentManager(), fragments));

		TabLayout tabLayout = (TabLayout) findViewById(R.id.toplist_tabs);
		// One listener moves the tabs with swipes, the other moves the pager with tab taps.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		// Coming back from the full-screen player reopens the tab it was started from.
		mViewPager.setCurrentItem(getIntent().getIntExtra("fromtab", 0));

		// Added after the first selection, which comes before any page has its view. A page
		// change stops the row playing on the page left and lets the new page autoplay the row
		// in view.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				stopVideo();
				// Every page, not only the one left, has its play index reset before the new page
				// picks a row.
				for (KaratopFragment fragment : fragments) {
					fragment.resetPlayIndex();
				}
				fragments.get(position).playVideoInScreen();
			}
		});

		InitMenuButtons();
	}

	public class ToplistPagerAdapter extends FragmentPagerAdapter {
		private List<KaratopFragment> fragments;

		public ToplistPagerAdapter(FragmentManager fm, List<KaratopFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Opens the system chooser with url as plain text.
	 */
	public void share(String url) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Plays url on the given TextureView; the clip starts once prepared if the view's surface
	 * exists by then.
	 */
	public void playVideo(String url, final TextureView view, final boolean isDuet) {
		try {
			Log.d(TAG, "Video source: " + url);
			// Resetting first lets the player take a new source from any state, including playing,
			// paused or error.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// If the view has no surface yet when preparation ends, the clip stays
					// prepared but is not started.
					if (view != null && view.getSurfaceTexture() != null) {
						Surface s = new Surface(view.getSurfaceTexture());
						mp.setSurface(s);
						scaleVideo(view, view.getWidth(), view.getHeight(), isDuet);
						mp.start();
					}
				}
			});
		} catch (Exception ex) {
			// A bad url or a player in a wrong state is only reported here; nothing plays.
			AppUtil.universalException(ex, TAG);
		}
	}

	/**
	 * Pauses, so start() resumes from the same position.
	 */
	public void stopVideo() {
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
	}

	public boolean isVideoPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping, unlike stopVideo's pause, leaves the player needing a new prepare; the next
		// playVideo does that through reset.
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
	}

	/**
	 * Scales the video around the view's centre to fill it; duets keep the identity scale. The
	 * view's parent is a FrameLayout.
	 */
	private void scaleVideo(TextureView currentView, int currentViewWidth, int currentViewHeight, boolean isDuet) {
		float scaleX = 1.0f;
		float scaleY = 1.0f;

		float mVideoHeight = mMediaPlayer.getVideoHeight();
		float mVideoWidth = mMediaPlayer.getVideoWidth();

		// Four cases set the scale. A 720x1280 clip in a 1080x1920 view is smaller both ways and
		// gets scaleY = 1080/720 = 1.5 and scaleX = 1920/1280 = 1.5. A 1280x720 clip in the same
		// view reaches the last case: scaleX = (1920/720)/(1080/1280) ≈ 3.16, with scaleY left at
		// 1.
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

		// Integer halves of the view size, so the scale keeps the view's centre fixed.
		int pivotPointX = currentViewWidth / 2;
		int pivotPointY = currentViewHeight / 2;

		Matrix matrix = new Matrix();
		if (!isDuet) {
			matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);
		} else {
			matrix.setScale(1.0f, 1.0f, pivotPointX, pivotPointY);
		}

		currentView.setTransform(matrix);
		// Fixes the view at the size it had when the clip was prepared.
		currentView.setLayoutParams(new FrameLayout.LayoutParams(currentViewWidth, currentViewHeight));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventHandled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(getClass().getName(), "Back button pressed");

			mNumOfBackPressedInARow++;
			// The first press only warns; the second kills the process outright, without finishing
			// activities.
			if (mNumOfBackPressedInARow == 1) {
				Toast.makeText(this, getString(R.string.PRESS_BACK_AGAIN_TO_QUIT), Toast.LENGTH_LONG).show();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;

		default:
			// Other keys keep the default handling and its result.
			isEventHandled = super.onKeyDown(keyCode, event);
		}

		return isEventHandled;
	}

	/**
	 * Highlights the karatop item, this screen; the others start their screen and finish this
	 * one. Clicks go to each icon's parent LinearLayout.
	 */
	private void InitMenuButtons() {
		ImageView karatop = (ImageView) findViewById(R.id.moka_menu_karatop);
		ImageView library = (ImageView) findViewById(R.id.moka_menu_library);
		ImageView competition = (ImageView) findViewById(R.id.moka_menu_voting);
		ImageView profile = (ImageView) findViewById(R.id.moka_menu_profile);

		karatop.setImageResource(R.drawable.menu_karatop_on);

		// Each icon's parent must be a LinearLayout or the cast throws ClassCastException; the
		// karatop item gets no listener.
		LinearLayout sLL = (LinearLayout) library.getParent();
		sLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout nLL = (LinearLayout) competition.getParent();
		nLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), MokaCompetitionActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout pLL = (LinearLayout) profile.getParent();
		pLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
				// Opens the signed-in user's own profile.
				intent.putExtra("user_id", UStarApp.gMokaUser.userid);
				intent.putExtra("own_profile", true);
				startActivity(intent);
				finish();
			}
		});
	}
}
