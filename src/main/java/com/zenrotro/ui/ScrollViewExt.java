/*
 * Each scroll offset change is forwarded to the ScrollViewListener and arms a delayed check. The
 * check reposts itself until the offset holds still for END_SCROLL_DELAY_MS with no finger down.
 * Then it clears mScrolling and calls the OnEndScrollListener. Touch events pause and rearm the
 * check, so a drag that stops under the finger is not reported as ended.
 */
package com.zenrotro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a ScrollViewListener and tells an
 * OnEndScrollListener when a scroll or fling has come to rest (on the UI thread).
 */
public class ScrollViewExt extends ScrollView {

	public interface OnEndScrollListener {
		void onEndScroll();
	}

	/** The offset must stay unchanged this long, with no finger down, for the scroll to count as ended. */
	private static final long END_SCROLL_DELAY_MS = 100;

	private ScrollViewListener mScrollViewListener = null;
	private OnEndScrollListener mOnEndScrollListener = null;

	private boolean mScrolling = false;
	private boolean mTouching = false;
	private int mLastCheckedScrollY;

	/**
	 * Example: the offset is 300 when scheduled and 340 when this runs, so 340 is saved and the
	 * check retries after 100 ms; 340 again reports the end.
	 */
	private final Runnable mEndScrollCheck = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting is fine, because ACTION_UP schedules a fresh check.
			if (mTouching) {
				return;
			}
			if (getScrollY() != mLastCheckedScrollY) {
				mLastCheckedScrollY = getScrollY();
				postDelayed(this, END_SCROLL_DELAY_MS);
				return;
			}
			mScrolling = false;
			if (mOnEndScrollListener != null) {
				mOnEndScrollListener.onEndScroll();
			}
		}
	};

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
		mOnEndScrollListener = onEndScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		mScrolling = true;
		scheduleEndScrollCheck();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouching = true;
				removeCallbacks(mEndScrollCheck);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouching = false;
				// Rearms only when a scroll has been seen since the last end, so a plain tap never
				// reports an end.
				if (mScrolling) {
					scheduleEndScrollCheck();
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void scheduleEndScrollCheck() {
		// Removing the pending check first keeps at most one queued, so a stream of scroll changes
		// pushes the end check back.
		mLastCheckedScrollY = getScrollY();
		removeCallbacks(mEndScrollCheck);
		postDelayed(mEndScrollCheck, END_SCROLL_DELAY_MS);
	}
}
