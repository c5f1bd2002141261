/*
 * Shows competitors in a ViewPager with two header buttons that mirror the selected page. onCreate
 * applies the saved locale, sends a screen event, reads the starting page from the "fromtab" extra
 * and builds a CompetitionService and a CompetitorsPagerAdapter. Swipes restyle the buttons
 * through onPageSelected, while button taps set the page and restyle them directly. A launch with
 * "openPushDialog" set to 1 also shows the "pushMessage" text in a dialog. The back key works as a
 * two-press exit.
 */
package com.zenrotro.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenrotro.app.CompetitorsPagerAdapter;
import com.zenrotro.app.UStarApp;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class MokaPerformancesActivity extends AppCompatActivity {
	public static MokaPerformancesActivity mMokaPerformancesActivity;
    protected final String TAG = "US " + MokaPerformancesActivity.class.getName();
    
	public CompetitionService	mCompetitionService;

	public CompetitorsPagerAdapter listPagerAdapter = null;
	private ViewPager pager = null;  
    
    private int mNumOfBackPressedInARow;
	private Button mToplistBtn;
	private Button mRandomBtn;
	/**
	 * Page index to open first, taken from the "fromtab" extra and 0 when absent.
	 */
	private  int tabPosition=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moka_performances);
		
        mMokaPerformancesActivity = this;
        mNumOfBackPressedInARow = 0;
        
        // Reads the saved LOCALE setting and falls back to "en" when none is stored.
        AppUtil.setLocale(this, UStarApp.gSettings.getSetting("LOCALE", "en"));
        AppUtil.sendGAScreenEvent("Songs");
		tabPosition = getIntent().getIntExtra("fromtab",0);

		mCompetitionService = new CompetitionService();


       	InitMenuButtons();

		LayoutInflater mInflater = LayoutInflater.from(this);

		listPagerAdapter = new CompetitorsPagerAdapter(this, mInflater);
		
		pager = (ViewPager) findViewById(R.id.pager);  
		pager.setAdapter(listPagerAdapter);
		mToplistBtn = (Button)findViewById(R.id.karatop_best);
		mRandomBtn = (Button)findViewById(R.id.karatop_recent);
		// Added before setCurrentItem(tabPosition) so that a start on a page other than 0 restyles
		// the buttons. For 0, ViewPager fires no selection because the page does not change.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
            	Log.d(TAG, "onPageSelected");
            	// Page 0 gives the Toplist button the highlighted background with white text and
            	// greys the other button. Page 1 does the reverse. Any other position leaves both
            	// buttons unchanged.
            	switch(position) {
	            	case 0:
	            		mToplistBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
	            		mRandomBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
	            		mToplistBtn.setTextColor(Color.parseColor("#FFFFFF"));
	            		mRandomBtn.setTextColor(Color.parseColor("#555555"));
	            		break;
	            	case 1:
	            		mToplistBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
	            		mRandomBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
	            		mToplistBtn.setTextColor(Color.parseColor("#555555"));
	            		mRandomBtn.setTextColor(Color.parseColor("#FFFFFF"));
	            		break;
            	}
            }
        });
		mToplistBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The styling is repeated here because ViewPager fires onPageSelected only when
				// the page actually changes.
				pager.setCurrentItem(0);
        		mToplistBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
        		mRandomBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
        		mToplistBtn.setTextColor(Color.parseColor("#FFFFFF"));
        		mRandomBtn.setTextColor(Color.parseColor("#555555"));
			}
		});
		mRandomBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selects page index 2. onPageSelected styles only 0 and 1, so the lines below set
				// this highlight directly.
				pager.setCurrentItem(2);
        		mToplistBtn.setBackgroundResource(R.drawable.moka_profile_off_button);
        		mRandomBtn.setBackgroundResource(R.drawable.moka_splash_login_btn);
        		mToplistBtn.setTextColor(Color.parseColor("#555555"));
        		mRandomBtn.setTextColor(Color.parseColor("#FFFFFF"));
			}
		});
		
		// Runs after the listener and the button fields are set, so onPageSelected can use them.
		pager.setCurrentItem(tabPosition);

		// A tapped push notification shows its message
		if (getIntent().getIntExtra("openPushDialog", 0) == 1) {
			// Shown with the pushMessage text and an OK label; the dialog object is not stored.
			new UniversalDialog(this, getString(R.string.NOTIFICATION), getIntent().getStringExtra("pushMessage"), getString(R.string.ud_ok_btn), null, false);
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isEventHandled = true;
		
		switch (keyCode) 
		{
    	case KeyEvent.KEYCODE_BACK:    		
    		Log.d(this.getClass().getName(), "Back button pressed");
    		
    		mNumOfBackPressedInARow++;
    		// One press shows the toast, and every later press kills the process, because the
    		// count is reset only in onCreate.
    		if (mNumOfBackPressedInARow == 1)
    		{
        		Toast.makeText(this, getString(R.string.PRESS_BACK_AGAIN_TO_QUIT), Toast.LENGTH_LONG).show();
        		
        	}
        	else
        	{
                android.os.Process.killProcess(android.os.Process.myPid()); 
        	}
    		break;
    		
    	default:
    		isEventHandled = super.onKeyDown(keyCode, event);
    	}
		
		return isEventHandled;
	}

	/**
	 * Has no body, so this screen wires no menu taps even though onCreate calls it.
	 */
	private void InitMenuButtons()
	{
	}
}
