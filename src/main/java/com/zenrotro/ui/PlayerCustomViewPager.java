package com.zenrotro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the full-screen player and the sing-a-song pages.
 */
public class PlayerCustomViewPager extends ViewPager {

	public PlayerCustomViewPager(Context context) {
		super(context);
	}

	public PlayerCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
