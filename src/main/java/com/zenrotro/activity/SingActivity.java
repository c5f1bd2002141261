/*
 * Hosts a two-page library screen: a ViewPager backed by two LibraryFragment instances (page
 * indices 0 and 1) and linked to a TabLayout, a header that swaps between a competition header and
 * a sub-header, a search field that hands off to SearchActivity, and a bottom menu that replaces
 * this activity with other screens. Launch extras fill the static open_song_id and is_solo, and an
 * "opentvtab" extra of "1" opens the second page. The instance and a new CompetitionService are
 * kept in static fields so other code can reach them. Camera and audio permission results end in
 * LibraryFragment's sing dialog setting up audio.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.app.LibraryFragment;
import com.zenrotro.app.UStarApp;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.tv.R;
import com.zenrotro.util.USSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingActivity extends AppCompatActivity {
	protected final String TAG = "US " + SingActivity.class.getName();

	/**
	 * Set to the newest instance in onCreate, so other classes can call back into the running
	 * screen, for example GetCurrentFragment or the header switches.
	 */
	public static SingActivity mSingActivity;
	public static CompetitionService mCompetitionService;
	public ProgressBar mProgressBar;

	/**
	 * Static, so its value outlives this instance; both back controls reset it to 0 before
	 * returning the pager to page 0.
	 */
	public static int mCurrentBatchOffset = 0;
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private List<LibraryFragment> fragments;
	private RelativeLayout subframeHeader;
	private FrameLayout competition_header;
	public TextView subframe_title;
	/**
	 * Both are overwritten from the launching Intent on every onCreate; open_song_id becomes null
	 * when the extra is absent, because getStringExtra returns null then.
	 */
	public static String open_song_id = "";
	public static boolean is_solo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sing);
		mSingActivity = this;

		Intent it = getIntent();
		open_song_id = it.getStringExtra("open_song_id");
		is_solo = it.getBooleanExtra("is_solo", false);
		Log.d(TAG, "open_song_id: " + open_song_id);
		Log.d(TAG, "is_solo: " + is_solo);

		mProgressBar = (ProgressBar) findViewById(R.id.libraryProgressbar);
		InitMenuButtons();

		mCompetitionService = new CompetitionService();

        fragments = new ArrayList<LibraryFragment>();

        // The list order is the page order, because the adapter's getItem indexes straight into
        // it: page 0 is shown first and page 1 is the one "opentvtab" selects.
        LibraryFragment library = new LibraryFragment();
        library.setPageIndex(0);
        fragments.add(library);
        LibraryFragment tvFragment = new LibraryFragment();
        tvFragment.setPageIndex(1);
        fragments.add(tvFragment);
        // The pages the system restored from an earlier instance are dropped, so the pager asks
        // getItem for the fragments of this list.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment old : getSupportFragmentManager().getFragments()) restored.remove(old);
            // commitNow finishes the removal before the adapter is attached, so no restored
            // fragment is found by tag; otherwise the page on screen could differ from
            // fragments.get(n), which the back controls and GetCurrentFragment rely on.
            restored.commitNow();
        }

        // Create the adapter that will return a fragment for each of the two primary sections
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);

		subframeHeader = (RelativeLayout) findViewById(R.id.subframe_header);
		competition_header = (FrameLayout) findViewById(R.id.competition_header);

		ImageView library_back_btn = (ImageView)findViewById(R.id.library_back_btn);
		library_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon and the library text run the same four steps in this order: clear
				// the batch offset, show page 0, reset that page's fragment, then swap back to the
				// competition header.
				mCurrentBatchOffset = 0;
				mViewPager.setCurrentItem(0);
				fragments.get(0).ResetFragment();
				ActivateNormalHeader();
			}
		});

		TextView subframe_header_library_txt = (TextView)findViewById(R.id.subframe_header_library_txt);
		subframe_header_library_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentBatchOffset = 0;
				mViewPager.setCurrentItem(0);
				fragments.get(0).ResetFragment();
				ActivateNormalHeader();
			}
		});
		subframe_title = (TextView)findViewById(R.id.subframe_title);

		ImageView search_icon = (ImageView)findViewById(R.id.search_icon);
		search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText library_search_field = (EditText)findViewById(R.id.library_search_field);
				String searched_text = library_search_field.getText().toString();
				// Shorter input is ignored without feedback: "ab" does nothing, "abc" opens
				// SearchActivity. The helper's parameter arrays are cleared first so nothing from
				// an earlier navigation is carried along.
				if (searched_text.length() >= 3) {
					UStarApp.gNavigationHelper.resetParamArrays();
					UStarApp.gNavigationHelper.addParameter("searched_text", searched_text);
					UStarApp.gNavigationHelper.setFromActivity(SingActivity.this);
					UStarApp.gNavigationHelper.setPrevCls(SingActivity.class);
					UStarApp.gNavigationHelper.startNewActivity(SingActivity.this, SearchActivity.class);
				}
			}
		});

		// Assigned only after the click listeners above were created; they dereference it when
		// clicked, which cannot happen before onCreate returns.
		mViewPager = (ViewPager) findViewById(R.id.library_main_holder);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setCurrentItem(0);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.librarytabs);
		// The two listeners sync tab and pager both ways: swiping selects the tab, tapping a tab
		// moves the pager.
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

		String openTVTab = getIntent().getStringExtra("opentvtab");
		// The comparison ignores case; a missing extra keeps page 0.
		if (openTVTab != null && openTVTab.equalsIgnoreCase("1")) {
			mViewPager.setCurrentItem(1);
		}
	}

	/**
	 * Hands out the activity's prebuilt fragments instead of creating new ones;
	 * FragmentPagerAdapter calls getItem only when no fragment carrying that page's tag is already
	 * in the manager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		private List<LibraryFragment> fragments;

		public SectionsPagerAdapter(FragmentManager fm, List<LibraryFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Maps the pager's current index to the list entry; it matches the visible page because
	 * getItem returns these same list objects.
	 */
	public LibraryFragment GetCurrentFragment() {
		return fragments.get(mViewPager.getCurrentItem());

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// The two storage keys default to 0, which is the granted value, so they pass when
			// absent from this result; camera and microphone default to what the app holds.
			case USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION: {

				// Maps each permission name to its result; the loop below overwrites the seeded
				// values, so a name listed twice keeps its last result, and an empty result array
				// leaves only the seeds.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
				perms.put("android.permission.STORAGE", PackageManager.PERMISSION_GRANTED);
				// What the app already holds, for one the request left out or a cancelled prompt
				perms.put("android.permission.CAMERA", ContextCompat.checkSelfPermission(this, "android.permission.CAMERA"));
				perms.put("android.permission.RECORD_AUDIO", ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO"));


				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				// All four entries must equal PERMISSION_GRANTED; camera granted but microphone
				// denied (PERMISSION_DENIED, -1) falls through to the toast.
				if (perms.get("android.permission.READ_EXTERNAL_STORAGE").intValue() == PackageManager.PERMISSION_GRANTED
						&& perms.get("android.permission.STORAGE").intValue() == PackageManager.PERMISSION_GRANTED
						&& perms.get("android.permission.CAMERA").intValue() == PackageManager.PERMISSION_GRANTED
						&& perms.get("android.permission.RECORD_AUDIO").intValue() == PackageManager.PERMISSION_GRANTED
						) {
					// All Permissions Granted

					System.out.println("Permissions are GRANTED!!!!");

					GetCurrentFragment();
					// Relies on the static sing dialog held by LibraryFragment having been set
					// before this result arrives.
					LibraryFragment.mLibrarySingDialog.initAudio();
				} else {
					// Permission Denied
					Toast.makeText(this, getString(R.string.PERMISSION_DENIED), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
			default:
			break;
		}
	}

	/**
	 * Marks the library icon as selected and wires the three other menu items; each starts its
	 * screen and finishes this one, so pressing back does not return here. The library item gets
	 * no click handler.
	 */
	private void InitMenuButtons() {
		ImageView karatop = (ImageView) findViewById(R.id.moka_menu_karatop);
		ImageView library = (ImageView) findViewById(R.id.moka_menu_library);
		ImageView competition = (ImageView) findViewById(R.id.moka_menu_voting);
		ImageView profile = (ImageView) findViewById(R.id.moka_menu_profile);

		library.setImageResource(R.drawable.menu_library_on);

		// Menu clicks are handled on the parent layouts of the icons
		LinearLayout skaratop = (LinearLayout) karatop.getParent();
		skaratop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent new_route = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(new_route);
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
				Intent it = new Intent(getApplicationContext(), MokaProfileActivity.class);
				// Opens the signed-in user's own profile, taking the id from the global user
				// object.
				it.putExtra("user_id", UStarApp.gMokaUser.userid);
				it.putExtra("own_profile", true);
				startActivity(it);
				finish();
			}
		});
	}

	/**
	 * The two headers are toggled as a pair so one is visible at a time; INVISIBLE keeps their
	 * layout space.
	 */
	public void ActivateSubheader() {

		subframeHeader.setVisibility(View.VISIBLE);
		competition_header.setVisibility(View.INVISIBLE);
	}

	public void ActivateNormalHeader() {

		subframeHeader.setVisibility(View.INVISIBLE);
		competition_header.setVisibility(View.VISIBLE);
	}
}
