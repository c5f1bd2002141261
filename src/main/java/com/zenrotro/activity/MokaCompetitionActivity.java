/*
 * Runs the competition section: onCreate sets the layout, creates a CompetitionService kept in a
 * public field, puts a MokaCompListFragment into the frame and wires the bottom menu. The static
 * field exposes the newest instance, and showCompetitionInside passes a chosen competition's
 * details to MokaCompInsideActivity before closing this screen. Each menu tap starts another
 * activity and finishes this one. The back key needs two presses, the second of which kills the
 * process.
 */
package com.zenrotro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrotro.app.MokaCompListFragment;
import com.zenrotro.app.UStarApp;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.tv.R;

public class MokaCompetitionActivity extends FragmentActivity {
	/**
	 * Assigned in onCreate and not cleared anywhere in this class.
	 */
	public static MokaCompetitionActivity mMokaCompetitionActivity;

    private final String TAG = "US " + MokaCompetitionActivity.class.getName();
    
	public CompetitionService	mCompetitionService;

    public String mCompetitionID;

    /**
     * Reset only in onCreate, so the count runs for the whole life of the instance rather than for
     * a short time window.
     */
    private int mNumOfBackPressedInARow;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must come before showCompetitionList and InitMenuButtons, because both look up views in
		// this layout; without it findViewById would return null.
		setContentView(R.layout.activity_moka_competition);

        mMokaCompetitionActivity = this;
        mNumOfBackPressedInARow = 0;
        
		mCompetitionService = new CompetitionService();

		showCompetitionList();

       	InitMenuButtons();
    }
    
	public void showCompetitionList()
	{
		Log.d(TAG, "showCompetitionList");

		// show the competition list fragment
		MokaCompListFragment fragment = new MokaCompListFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes whatever fragment the frame already holds, so a second call swaps in a
		// fresh list instead of stacking one. With no addToBackStack, back does not pop it.
		ft.replace(R.id.comp_all_frame_layout, fragment);
		ft.commit();
	}

	public void showCompetitionInside(String choosenCompetition, String title, String date_start, String date_end, boolean isRunning, String isPremium )
	{
		// The receiver must read "running" as a boolean and "premium" as a String, matching the
		// types put here. finish() keeps this screen out of the back stack.
		Intent intent = new Intent(getApplicationContext(), MokaCompInsideActivity.class);
		
		intent.putExtra("cid", choosenCompetition);
		intent.putExtra("title", title);
		intent.putExtra("date_start", date_start);
		intent.putExtra("date_end", date_end);
        intent.putExtra("running", isRunning);
		intent.putExtra("premium", isPremium);

		startActivity(intent);      						           
		finish();						
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Starts as true so the back key counts as consumed; any other key gets the superclass
		// result.
		boolean isEventHandled = true;
		
		switch (keyCode) 
		{
    	case KeyEvent.KEYCODE_BACK:    		
    		Log.d(this.getClass().getName(), "Back button pressed");
    		
    		mNumOfBackPressedInARow++;
    		// First press gives count 1 and a toast; the second press gives count 2 and ends the
    		// whole process without calling finish.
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

	private void InitMenuButtons()
	{
		ImageView   karatop, library, competition, profile;
		
		karatop = (ImageView)findViewById(R.id.moka_menu_karatop);
		library = (ImageView)findViewById(R.id.moka_menu_library);
		competition = (ImageView)findViewById(R.id.moka_menu_voting);
		profile = (ImageView)findViewById(R.id.moka_menu_profile);

		// Marks this section's own icon as the active one.
		competition.setImageResource(R.drawable.menu_voting_on);
		
		LinearLayout   sLL,nLL, skaratop, pLL;
		
		// Listeners go on each icon's parent, which the cast assumes is a LinearLayout, so a tap
		// anywhere in that cell triggers them.
		sLL = (LinearLayout)library.getParent();
		sLL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), SingActivity.class);
				startActivity(intent);
				
				finish();
			}

		});
		
		skaratop = (LinearLayout)karatop.getParent();
		skaratop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				Intent intent = new Intent(getApplicationContext(), ToplistActivity.class);
				startActivity(intent);
				
				finish();
			}

		});

		nLL = (LinearLayout)competition.getParent();
		nLL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Tapping the current section starts a new copy and finishes this one, so onCreate
				// runs again, rebuilding the list and resetting the back count.
				Intent intent = new Intent(getApplicationContext(), MokaCompetitionActivity.class);
				startActivity(intent);
				
				finish();
			}

		});
		
		pLL = (LinearLayout)profile.getParent();
		pLL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// go to profile
				Intent intent = new Intent(getApplicationContext(), MokaProfileActivity.class);
				// The id comes from app-wide user state; "own_profile" tells the profile screen it
				// shows the current user.
				intent.putExtra("user_id", UStarApp.gMokaUser.userid);
				intent.putExtra("own_profile", true);
				
				startActivity(intent);
				
				finish();
			}

		});
		
	}
}
