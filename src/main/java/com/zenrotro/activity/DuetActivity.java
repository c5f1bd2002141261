/*
 * Shows two fragment pages in a ViewPager and uses two buttons as tabs for them. Tapping a button
 * and swiping to a page have the same effect: the page is selected, an event is sent through
 * AppUtil.sendGAEvent, and the buttons are restyled. The selected button gets the
 * moka_splash_login_btn background with white text, and the other gets moka_profile_off_button
 * with #555555 text. The back key is taken over: the first press shows a toast, and any later
 * press ends the app process. A public static field holds the most recently created instance.
 */
package com.zenrotro.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenrotro.app.DuetLatestFragment;
import com.zenrotro.app.DuetPartiallyFragment;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class DuetActivity extends AppCompatActivity
{
    /**
     * Set to this instance on every onCreate. Any code can read it because it is public and
     * static.
     */
    public static DuetActivity mDuetActivity;
	/**
	 * Counts back-key presses in onKeyDown. It is reset to zero only in onCreate, so once the
	 * first press is counted, every later press ends the process, however much time passes between
	 * presses.
	 */
	private int mNumOfBackPressedInARow;
    private final String TAG = "US " + DuetActivity.class.getName();
    private MokaduetPageAdapter mPageAdapter;
    private ViewPager mPager;
    /**
     * Page index is fixed by insertion order: 0 is DuetLatestFragment and 1 is
     * DuetPartiallyFragment. The button listeners and onPageSelected hard-code these two indexes.
     */
    private ArrayList<Fragment> fragments;
    private Button mlatest, mPartiallyFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moka_notification);
        mDuetActivity = this;
        mNumOfBackPressedInARow = 0;

        fragments = new ArrayList<Fragment>();

        DuetLatestFragment duetlf = new DuetLatestFragment();
        fragments.add(duetlf);

        DuetPartiallyFragment duetpf = new DuetPartiallyFragment();
        fragments.add(duetpf);

        // The adapter keeps this same list, so getCount returns 2.
        mPageAdapter = new MokaduetPageAdapter(getSupportFragmentManager(), fragments);
        mPager = (ViewPager) findViewById(R.id.notification_pager);
        mPager.setAdapter(mPageAdapter);

        mlatest = (Button) findViewById(R.id.notif_comp_tab);
        mPartiallyFinished = (Button) findViewById(R.id.notif_promo_tab);

        mlatest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AppUtil.sendGAEvent("Competition tab", "change", "");
                // If page 1 was showing, this call also triggers onPageSelected(0), which sends
                // the same event and applies the same styling again. If page 0 is already showing,
                // the listener does not fire.
                mPager.setCurrentItem(0);
                mlatest.setBackgroundResource(R.drawable.moka_splash_login_btn);
                mPartiallyFinished.setBackgroundResource(R.drawable.moka_profile_off_button);
                mlatest.setTextColor(Color.parseColor("#FFFFFF"));
                mPartiallyFinished.setTextColor(Color.parseColor("#555555"));
            }
        });

        mPartiallyFinished.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AppUtil.sendGAEvent("Promo tab", "change", "");
                // This mirrors the first button with the indexes swapped. Switching from page 0
                // fires onPageSelected(1) as well.
                mPager.setCurrentItem(1);
                mPartiallyFinished.setBackgroundResource(R.drawable.moka_splash_login_btn);
                mlatest.setBackgroundResource(R.drawable.moka_profile_off_button);
                mPartiallyFinished.setTextColor(Color.parseColor("#FFFFFF"));
                mlatest.setTextColor(Color.parseColor("#555555"));
            }
        });

        // Keeps the button styling in step with swipes. The two scroll callbacks are left empty.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                Log.d(TAG, "onPageSelected");
                // Only positions 0 and 1 exist in the adapter, and any other position would fall
                // through without doing anything.
                switch(position)
                {
                    case 0:
                        AppUtil.sendGAEvent("Competition tab", "change", "");
                        mlatest.setBackgroundResource(R.drawable.moka_splash_login_btn);
                        mPartiallyFinished.setBackgroundResource(R.drawable.moka_profile_off_button);
                        mlatest.setTextColor(Color.parseColor("#FFFFFF"));
                        mPartiallyFinished.setTextColor(Color.parseColor("#555555"));
                        break;
                    case 1:
                        AppUtil.sendGAEvent("Promo tab", "change", "");
                        mPartiallyFinished.setBackgroundResource(R.drawable.moka_splash_login_btn);
                        mlatest.setBackgroundResource(R.drawable.moka_profile_off_button);
                        mPartiallyFinished.setTextColor(Color.parseColor("#FFFFFF"));
                        mlatest.setTextColor(Color.parseColor("#555555"));
                        break;
                }
            }
        });

        // InitMenuButtons has an empty body, so this call has no effect.
        InitMenuButtons();

    }

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean ret = false;
		
	    switch(keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        	Log.d(getClass().getName(),"Back button pressed");
	        	
	        	// The counter is incremented before the check, so the first press makes it 1 and
	        	// shows the toast.
	        	mNumOfBackPressedInARow++;
	        	
	        	// show message only if it's the first time
	        	if (mNumOfBackPressedInARow ==1) {
	        		Toast toast = Toast.makeText(this, getString(R.string.PRESS_BACK_AGAIN_TO_QUIT), Toast.LENGTH_LONG);
	        		toast.show();
	        	}
	        	else
		        	android.os.Process.killProcess(android.os.Process.myPid());
		    	
	        	// Returning true consumes the back key, so the default handling does not finish
	        	// the activity on the first press.
	        	ret = true;
	            break;
	            
	        
	        default:
                // Every key other than back goes to the default AppCompatActivity handling.
                ret = super.onKeyDown(keycode, e);
	    }
	    
	    return ret;
	}
	
	private void InitMenuButtons() {
	}

    /**
     * An inner pager adapter over the list given by the caller. FragmentPagerAdapter calls getItem
     * only when the FragmentManager has no fragment for that position yet, and later reuses the
     * attached one.
     */
    public class MokaduetPageAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> fragments;

        public MokaduetPageAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            // A position outside the list throws IndexOutOfBoundsException.
            return this.fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return this.fragments.size();
        }
    }
}
