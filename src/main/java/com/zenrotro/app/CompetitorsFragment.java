/*
 * A fragment that shows competitor lists in swipeable tabs, with a search bar that stays hidden
 * until the header button or title is tapped. onCreateView builds the pager, the tab strip and all
 * listeners, and every other member depends on the views it stores. Typing filters only the list
 * on the currently selected page. setCurrentTab can be called before the view exists: the
 * requested position is saved and applied once the pager is built.
 */
package com.zenrotro.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;

public class CompetitorsFragment extends Fragment  {
    protected final String TAG = "US " + CompetitorsFragment.class.getName();

    /**
     * Stays null until onCreateView runs, so any caller, including onResume, must check it first.
     */
    public CompetitorsPagerAdapter listPagerAdapter = null;
    private ViewPager pager = null;
    /**
     * Holds the last tab requested through setCurrentTab so that it can be applied to a pager
     * created later.
     */
    private int tabPosition = 0;

    private View mCompetitorView = null;
    private RelativeLayout mCompetitorTopSearchbarLayout;
    private Button mCompetitorShowSearchBtn;
    private EditText search_field;
    private TextView mCompetitorTitleTextview;


    public CompetitorsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mCompetitorView = inflater.inflate(R.layout.fragment_competitor, container, false);

        listPagerAdapter = new CompetitorsPagerAdapter(getActivity(), inflater);
        pager = (ViewPager)mCompetitorView.findViewById(R.id.pager);
        pager.setAdapter(listPagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)mCompetitorView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        // Applies a tab chosen through setCurrentTab before this view existed, or tab 0 by
        // default.
        pager.setCurrentItem(tabPosition);


        mCompetitorTopSearchbarLayout = (RelativeLayout)mCompetitorView.findViewById(R.id.competitor_top_searchbar);
        mCompetitorTitleTextview = (TextView)mCompetitorView.findViewById(R.id.title_competitor_search);

        mCompetitorShowSearchBtn = (Button)mCompetitorView.findViewById(R.id.competitor_btn_header_search);
        mCompetitorShowSearchBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ChangeToSearchField();
            }
        });

        // Uses the same id as mCompetitorTitleTextview, so tapping the title opens the search bar
        // just as the header button does.
        TextView title_competitor_search = (TextView)mCompetitorView.findViewById(R.id.title_competitor_search);
        title_competitor_search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ChangeToSearchField();
            }
        });

        Button cancelBtn = (Button)mCompetitorView.findViewById(R.id.competitor_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the cancel id is handled; any other view that shares this listener does
                // nothing.
                switch (view.getId() ) {

                    case R.id.competitor_btn_cancel:
                        // First press clears the text, a press on an empty field hides the search bar
                        if (search_field.getText().toString().length() != 0) {
                            search_field.setText("");
                        } else {
                            mCompetitorTopSearchbarLayout.setVisibility(View.GONE);
                            mCompetitorTitleTextview.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }
            }
        });


        // Assigned after the cancel listener is set, which works because that listener reads
        // search_field only when clicked.
        search_field = (EditText)mCompetitorView.findViewById(R.id.competitor_search_field);

        search_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                String searchText = search_field.getText().toString();

                // The list for the current page may be null; in that case the typed text is
                // ignored rather than stored for later.
                if (listPagerAdapter.GetCompetitorList(pager.getCurrentItem()) != null) {
                    // Analytics fire only when the text has more than two characters, so "ab"
                    // sends nothing, while "abc" and then "abcd" each send an event.
                    if (searchText.length() > 2) {
                        AppUtil.sendGAEvent("Watch and vote", "Search", searchText);
                    }
                    // Also runs with empty text, for example after cancel clears the field.
                    listPagerAdapter.GetCompetitorList(pager.getCurrentItem()).Search(searchText);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        return mCompetitorView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "Resume Competitors Fragment");

        // The adapter is still null if the view was never created, so the refresh is skipped.
        if(this.listPagerAdapter != null) {
            Log.d(TAG, "Refreshing Competitor lists");
            this.listPagerAdapter.refreshCompetitorsLists();
        }
    }

    public void setCurrentTab(int tabPosition_in){
        // Before onCreateView the pager is null, so only the saved position is updated.
        if (pager != null) {
            pager.setCurrentItem(tabPosition_in);
        }
        tabPosition = tabPosition_in;
    }

    private void ChangeToSearchField(){
        // Does nothing if the bar is already open, which prevents showing the keyboard again.
        if (mCompetitorTopSearchbarLayout.getVisibility() == View.GONE ) {
            mCompetitorTopSearchbarLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the title's space in the layout while the bar
            // covers it.
            mCompetitorTitleTextview.setVisibility(View.INVISIBLE);
            // Focus must be allowed in touch mode, or requestFocus fails and the keyboard has no
            // target.
            search_field.setFocusableInTouchMode(true);
            search_field.requestFocus();
            InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(search_field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
