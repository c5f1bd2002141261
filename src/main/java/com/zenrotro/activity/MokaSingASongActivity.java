/*
 * Runs a two-page swipe pager of BasesFragment pages, keeping a row of buttons highlighted to
 * match the current page, plus a bottom menu bar whose entries open other screens and finish this
 * one. It also takes the camera and record-audio permission result and, when both are held, hands
 * control to the lets-sing dialog. A static field exposes the newest instance to other code.
 */
package com.zenrotro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrotro.app.BasesFragment;
import com.zenrotro.app.MokaLetsSingDialog;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;
import com.zenrotro.ui.PlayerCustomViewPager;
import com.zenrotro.ui.SongBasesPageAdapter;
import com.zenrotro.util.USSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MokaSingASongActivity extends AppCompatActivity {
	private final String TAG = "US " + MokaSingASongActivity.class.getName();

	/**
	 * Assigned outside this class; it must be set before a permission result arrives, since the
	 * granted branch calls it.
	 */
	public MokaLetsSingDialog	mLetsSingDialog;
	/**
	 * Set on every onCreate to the latest instance.
	 */
	public static MokaSingASongActivity	mSingASongActivity;

	/**
	 * List order is pager order, and getPagerAdapter indexes it directly: position 0 holds the
	 * fragment given SetPage(0), position 1 the one given SetPage(2).
	 */
	private List<BasesFragment> fragments;
	private SongBasesPageAdapter pageAdapter;
	private ViewPager	mViewPager;
	private Button		mSimpleBasesBtn;
	private Button		mDuetBasesBtn;
	private Button		mCelebDuetBasesBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_moka_sing_asong);

		mSingASongActivity = this;

		fragments 		= new ArrayList<BasesFragment>();

		BasesFragment fragment		= new BasesFragment();
		fragment.SetPage		(0);
		fragments.add(fragment);

		fragment	  	= new BasesFragment();
		// The page value passed to SetPage is not the list position: this fragment gets 2 but sits
		// at index 1.
		fragment.SetPage		(2);
		fragments.add(fragment);
		// The pages the system restored from an earlier instance are dropped, so the pager asks
		// getItem for the fragments of this list.
		if (savedInstanceState != null) {
			FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
			for (Fragment old : getSupportFragmentManager().getFragments()) restored.remove(old);
			// commitNow applies the removals at once, before the adapter is attached below.
			restored.commitNow();
		}

		mSimpleBasesBtn 	= (Button)findViewById(R.id.song_btn_solo_bases);
		mDuetBasesBtn   	= (Button)findViewById(R.id.song_btn_duet_bases);
		mCelebDuetBasesBtn  = (Button)findViewById(R.id.song_btn_duets);

		// The adapter works on the same list object that getPagerAdapter reads.
		pageAdapter 		= new SongBasesPageAdapter(getSupportFragmentManager(), fragments);

		mViewPager = (PlayerCustomViewPager) findViewById(R.id.sing_a_song_viewpager);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setCurrentItem(0);
		// Swipes change the page without any button click, so this listener restyles the buttons
		// to match.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected");
				// The selected button gets the moka_splash_login_btn background with white text
				// and the others the off background with #555555: position 0 selects
				// mSimpleBasesBtn, 1 selects mCelebDuetBasesBtn, 2 selects mDuetBasesBtn.
				switch (position) {
					case 0:
						mSimpleBasesBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
						mDuetBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
						mCelebDuetBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);

						mSimpleBasesBtn.setTextColor(Color.parseColor("#FFFFFF"));
						mDuetBasesBtn.setTextColor(Color.parseColor("#555555"));
						mCelebDuetBasesBtn.setTextColor(Color.parseColor("#555555"));
						break;
					case 1:
						mSimpleBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
						mDuetBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
						mCelebDuetBasesBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);

						mSimpleBasesBtn.setTextColor(Color.parseColor("#555555"));
						mDuetBasesBtn.setTextColor(Color.parseColor("#555555"));
						mCelebDuetBasesBtn.setTextColor(Color.parseColor("#FFFFFF"));
						break;
					case 2:
						mSimpleBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
						mDuetBasesBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
						mCelebDuetBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);

						mSimpleBasesBtn.setTextColor(Color.parseColor("#555555"));
						mDuetBasesBtn.setTextColor(Color.parseColor("#FFFFFF"));
						mCelebDuetBasesBtn.setTextColor(Color.parseColor("#555555"));
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});



		mSimpleBasesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the page really changes, setCurrentItem also fires onPageSelected, which
				// restyles all three buttons; the lines below restyle two of them directly.
				mViewPager.setCurrentItem(0);

				mSimpleBasesBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
				mDuetBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);

				mSimpleBasesBtn.setTextColor(Color.parseColor("#FFFFFF"));
				mDuetBasesBtn.setTextColor(Color.parseColor("#555555"));
			}
		});

		mCelebDuetBasesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position 1 is the fragment given SetPage(2).
				mViewPager.setCurrentItem(1);

				mSimpleBasesBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
				mCelebDuetBasesBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);

				mSimpleBasesBtn.setTextColor(Color.parseColor("#555555"));
				mCelebDuetBasesBtn.setTextColor(Color.parseColor("#FFFFFF"));
			}
		});

		InitMenuButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_moka_sing_asong, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Go back to the performances screen
		Intent intent = new Intent(getApplicationContext(), MokaPerformancesActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case USSettings.RS_CAMERA_AUDIO_RECORD_PERMISSION: {
			// Seeding the map with what the app already holds gives a value for a permission the
			// result arrays leave out; listed results then overwrite it. Example: only
			// RECORD_AUDIO asked and granted while CAMERA was already held leaves both granted.
			Map<String, Integer> perms = new HashMap<>();
			// Initial: what the app already holds, for a permission the result does not list
			perms.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
			perms.put(Manifest.permission.RECORD_AUDIO, ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO));

			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);

			// Check for  permissions
			if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				System.out.println("Permissions are GRANTED!!!!");
				// Reached through the static instance, so it acts on the dialog of the latest
				// created activity.
				mSingASongActivity.mLetsSingDialog.GoToCameraActivity();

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

	public BasesFragment getPagerAdapter(int page) {
		// Valid pages are 0 and 1; any other value makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return fragments.get(page);
	}

	public BasesFragment GetCurrentFragment() {
		// Returns the list entry for the page the pager currently shows.
		return getPagerAdapter(mViewPager.getCurrentItem());
	}

	/**
	 * Each menu listener is set on the icon's parent, which is cast to LinearLayout, so a tap
	 * anywhere in that cell counts; each opens its screen and finishes this activity.
	 */
	private void InitMenuButtons() {
		ImageView karatop 	= (ImageView)findViewById(R.id.moka_menu_karatop);
		ImageView library 	= (ImageView)findViewById(R.id.moka_menu_library);
		ImageView voting  	= (ImageView)findViewById(R.id.moka_menu_voting);
		ImageView profile 	= (ImageView)findViewById(R.id.moka_menu_profile);

		// The library icon only gets its on image; no click listener is set for it here.
		library.setImageResource(R.drawable.menu_library_on);

		LinearLayout vLL = (LinearLayout) karatop.getParent();
		vLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout sLL = (LinearLayout) voting.getParent();
		sLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), VotingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		LinearLayout pLL = (LinearLayout) profile.getParent();
		pLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
				// Same extras as the settings back action: the signed-in user's id and own_profile
				// true.
				intent.putExtra("user_id", UStarApp.gMokaUser.userid);
				intent.putExtra("own_profile", true);
				startActivity(intent);
				finish();
			}
		});

	}
}
