/*
 * A horizontally scrolling row of TextView tabs, one per page of a ViewPager's adapter.
 * setViewPager must be called once the pager has its adapter, because it builds the tabs from that
 * adapter and registers a page listener. Page changes, from swipes or tab taps, go through
 * markCurrentTab, which restyles every tab and scrolls to the current one.
 */
package com.zenrotro.app;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotro.tv.R;

/**
 * A row of tab titles for a ViewPager, taken from its adapter's getPageTitle. The current page's
 * title is marked; tapping a title shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The LinearLayout is the scroll view's single child, and fillViewport stretches it to at
		// least the strip's width.
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markCurrentTab(position);
			}
		});
		createTabs();
	}

	private void createTabs() {
		// Removes the old tabs so a rebuild does not append a second set.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// Converts 12 dp to pixels; at density 2.0 this gives 24 px on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the container evenly; with four pages, each tab gets
			// a quarter.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Marks the starting page here, since no page-selected event fires for the page already
		// showing.
		markCurrentTab(mPager.getCurrentItem());
	}

	private void markCurrentTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			boolean current = i == position;
			tab.setSelected(current);
			tab.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			tab.setTextColor(ContextCompat.getColor(getContext(), current ? R.color.ph_primary : R.color.ph_text_secondary));
		}
		// getChildAt returns null for a position with no tab, so the scroll is skipped.
		View currentTab = mTabsContainer.getChildAt(position);
		if (currentTab != null) {
			smoothScrollTo(currentTab.getLeft(), 0);
		}
	}
}
