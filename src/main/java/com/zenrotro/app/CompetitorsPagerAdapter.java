/*
 * Pager adapter with two fixed tabs, each backed by a CompetitorsList. The constructor sets the
 * titles and the tab ids 0 and 1, instantiateItem builds and caches each page's list and view
 * once, and refreshCompetitorsLists asks the built lists to refetch.
 */
package com.zenrotro.app;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrotro.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the tabs of the competitor lists.
 */
public class CompetitorsPagerAdapter extends PagerAdapter {
    
	protected final String TAG ="US " + CompetitorsPagerAdapter.class.getName();
	
    /**
     * tabTitles and tabIDs are parallel lists indexed by page position; the id becomes the
     * CompetitorsList tab number that reloadCompetitorsList switches on.
     */
    private List<String> tabTitles = new ArrayList<String>();
    private List<Integer> tabIDs = new ArrayList<Integer>();
    /**
     * Views and lists are cached by page position; entries are added once and never removed.
     */
    private Map<Integer, View> tabContents = new HashMap<Integer, View>();
    private Map<Integer, CompetitorsList> competitorsLists = new HashMap<Integer, CompetitorsList>();
    private LayoutInflater mInflater;
    private Context mContext;
    public CompetitorsPagerAdapter(Context context_in, LayoutInflater inflater_in) {
    	mContext=context_in;
    	mInflater = inflater_in;
		tabTitles.add(context_in.getString(R.string.LIBRARY_TAB1));
		tabIDs.add(0);
		tabTitles.add(context_in.getString(R.string.LIBRARY_TAB3));
		tabIDs.add(1);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
    
    
    @Override
    public int getCount() {
        return tabTitles.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("instantiateItem", "item created: " + position);
        
        // A cached page is returned without being added to the container again.
        if(tabContents.containsKey(position)){
            return tabContents.get(position);
            
        } else {

        	
            // Position 1 uses the latest-entries list, which matches tab id 1's refetch in
            // reloadCompetitorsList. Other positions get the competition list with its day
            // spinner.
            if(position==1)
            {
 
            	competitorsLists.put(position, new CompetitorsList(mContext, mInflater) );
            	// The tab id, not the position, becomes the list's mTabNumber.
            	tabContents.put(position, competitorsLists.get(position).initCompetitorListDaily(container,tabIDs.get(position)));
            }else{

            	competitorsLists.put(position, new CompetitorsList(mContext, mInflater) );
            	
            	
            	tabContents.put(position, competitorsLists.get(position).initCompetitorList(container,tabIDs.get(position)));
            }
            
            ((ViewPager) container).addView(tabContents.get(position));
            
            return tabContents.get(position);
        }
    }
    
    public CompetitorsList GetCompetitorList(int position)
    {
    	// Returns null for a position not yet instantiated.
    	return competitorsLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Only logs; the view stays in the container and in tabContents, so instantiateItem can
    	// reuse it.
    	Log.d(TAG ,"Destroy item" + position);
    }

	public void refreshCompetitorsLists() {
		Log.d(TAG ,"comp list size: " + competitorsLists.size());
		// Reads keys 0 up to the map's size minus one, treating them as page positions.
		for(int i=0;i<competitorsLists.size();i++)
		{
			competitorsLists.get(i).reloadCompetitorsList();
		}
		
	}
}
