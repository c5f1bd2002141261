/*
 * Lists competitions in a ListView and opens a CompetitorsFragment when one is tapped. Before the
 * fragment swap, it records the chosen competition id in UStarApp.mCompetitionID. Loading more
 * entries is tied to scrolling: when the list comes to rest with rows visible, it asks
 * getCompetitionList for data starting at the adapter's current size. mIsLoading blocks repeat
 * requests until getCompetitionList clears it. onResume also triggers a request starting at the
 * list's current count.
 */
package com.zenrotro.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitionListAdapter;
import com.zenrotro.ui.CompetitionRecord;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

public class CompetitionFragment extends Fragment {

	private CompetitionListAdapter mCompetitionListAdapter;
	private int mCompetitionPosition;
	private View mCompetitionView;
	private ListView mCompetitionList;
	private AdapterView.OnItemClickListener competitionsClickListener;
	/**
	 * Static references let other classes reach the live fragment instances. This one is set each
	 * time the view is created.
	 */
	public static CompetitionFragment mCompetitionFragment = null;
	public static CompetitorsFragment mCompetitorsFragment = null;
	private View mFooterView;
	private TextView mLoadMoreButton;
	public final int NUMBEROFITEMS = 5;	
	protected final String TAG = "US " + CompetitionFragment.class.getName();
	private boolean mIsLoading = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){    	
    	mCompetitionFragment = this;
    	mCompetitionView = inflater.inflate(R.layout.fragment_competition, container, false);
    	mCompetitionList = (ListView)mCompetitionView.findViewById(R.id.competition_mainlist);
    	    	
    	// Restores the saved scroll position; both calls put that row at the top.
    	mCompetitionList.setSelectionFromTop(mCompetitionPosition, 0);
    	// does the same job 
        mCompetitionList.setSelection(mCompetitionPosition);
    	
        competitionsClickListener = new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			CompetitionRecord entry = (CompetitionRecord) parent.getItemAtPosition(position);
    			if (entry != null){
    				AppUtil.sendGAEvent("Watch and vote", "Select competition", entry.id + ":" + entry.title);    				
    				// The id is stored as text and parsed here, so a non-numeric id throws
    				// NumberFormatException before the fragment swap.
    				UStarApp.mCompetitionID = Integer.parseInt(entry.id);
    				mCompetitorsFragment = new CompetitorsFragment();
    				
    				FragmentManager fragmentManager = getFragmentManager();
    				FragmentTransaction ft = fragmentManager.beginTransaction();
    				// Replaces whatever occupies content_frame without adding to the back stack.
    				ft.replace(R.id.content_frame, mCompetitorsFragment).commit();
    			}
    		}
		};
        mCompetitionList.setOnItemClickListener(competitionsClickListener);
				
		mCompetitionList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Holds the last visible-row count and scroll state between callbacks, and is read
			// when scrolling stops.
			int curVisibleItem, currentScrollState;
			
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        	this.currentScrollState = scrollState;
	            this.isScrollCompleted();
	        }
	 
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	                int totalItemCount) {
	        	this.curVisibleItem = visibleItemCount;
	        }	        
	        
	        
	        private void isScrollCompleted() {
	            // Triggers only when scrolling has gone idle and at least one row is visible.
	            // mIsLoading then stops overlapping requests.
	            if (this.curVisibleItem > 0
	                    && this.currentScrollState == SCROLL_STATE_IDLE) {
	            	if (!mIsLoading){
	            		mIsLoading = true;	            		
		            	// Passes the adapter's current size as the start offset, so the next batch
		            	// continues after the rows already shown.
		            	getCompetitionList(mCompetitionListAdapter.getSize());
	            	}
	            }
	 
	        }
		});
						
		return mCompetitionView;
    }
    
    /**
     * Clears the loading flag, which allows the next idle scroll to issue a new request.
     */
    private void getCompetitionList(int dataPosition){
    	mIsLoading = false;
    }
	
    @Override
    public void onResume() {
        super.onResume();
        
        Log.d(getClass().getName(), "Resume competition fragment");
        // Uses the ListView's row count as the start offset on resume.
        getCompetitionList(mCompetitionList.getCount());
    }
    
    public void updateCompetitionList(ArrayList<CompetitionRecord> myCompList){    	
    }
}
