/*
 * Hands a fixed list of BasesFragment pages to a FragmentPagerAdapter: position n gives the list's
 * nth fragment, and the count is the list size.
 */
package com.zenrotro.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrotro.app.BasesFragment;

import java.util.List;

/**
 * Pages of the sing-a-song screen, one BasesFragment each, in list order.
 */
public class SongBasesPageAdapter extends FragmentPagerAdapter {

	private final List<BasesFragment> mFragments;

	public SongBasesPageAdapter(FragmentManager fm, List<BasesFragment> fragments) {
		super(fm);
		// The list is kept, not copied, so later changes to it change the pages served.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
