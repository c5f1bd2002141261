/*
 * Builds four IntroFragment pages, each given its index 0 to 3 before the pager creates them, and
 * hands the fixed list to a FragmentPagerAdapter on the activity's ViewPager. Other code can reach
 * the running instance through the static mIntroductionActivity and turn the page with
 * setCurrentPage. Activity results go to the payment controller first, and reach the default
 * handling only when the controller does not take them.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.zenrotro.app.IntroFragment;
import com.zenrotro.app.UStarApp;
import com.zenrotro.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Introduction for users without premium: four IntroFragment pages in a pager, the last one
 * starting the trial purchase.
 */
public class IntroductionActivity extends FragmentActivity {
	protected final String TAG = "US " + IntroductionActivity.class.getName();

	/**
	 * Set to the newest instance in onCreate and not cleared in this class.
	 */
	public static IntroductionActivity mIntroductionActivity;

	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);

		mIntroductionActivity = this;

		List<IntroFragment> fragments = new ArrayList<IntroFragment>();
		for (int i = 0; i < 4; i++) {
			IntroFragment page = new IntroFragment();
			page.SetPageIndex(i);
			fragments.add(page);
		}

		mViewPager = (ViewPager) findViewById(R.id.intro_viewpager);
		mViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager(), fragments));
	}

	/**
	 * Only valid after onCreate has found the pager; before that mViewPager is null.
	 */
	public void setCurrentPage(int page) {
		mViewPager.setCurrentItem(page);
	}

	public class IntroPagerAdapter extends FragmentPagerAdapter {
		private List<IntroFragment> fragments;

		public IntroPagerAdapter(FragmentManager fm, List<IntroFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt page; the adapter asks only for pages the fragment manager does
			// not already hold.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The trial purchase flow reports back here; the payment controller handles it first.
		if (!UStarApp.gPaymentController.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
