package com.zenrotro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * ViewPager whose height follows the measured height of the current view
 */
public class CustomPager extends ViewPager {

    public CustomPager(Context context) {
        super(context);
    }

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private View mCurrentView;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until measureCurrentView is called, measuring uses the plain ViewPager behaviour.
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

//      Height of this view is determined by view-pager by the height of each of the child view (in this case, only the current view
//    	i.e. invisible child views are not considered while setting the height of the view-pager)
//      However, a certain child view of them might have the measured size of zero (e.g. a fragment view which does not display
//      an item list), resulting in the zero height of this view-pager. This block is to fix it.
        int height = 0;
        // The child is measured with an unspecified height so it reports its full content height.
        // That height is then forced as the exact height of the pager.
        mCurrentView.measure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight();
        if (h > height) height = h;
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        Log.d("TAG", "sdfdsfdsfdsfdsfksdfjsdfsdfsdjfsdjfsdoifjsdfjdfj");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Note: This method will automatically request a re-layout of the view hierarchy
    public void measureCurrentView(View view) {
        mCurrentView = view;
        requestLayout();
    }

    public int measureFragment(View view) {
        if (view == null) return 0;

        // A zero spec is UNSPECIFIED in both dimensions, so this gives the view's natural height
        // with no parent limit. A null view gives 0.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

}
