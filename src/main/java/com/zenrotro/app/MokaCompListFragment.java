/*
 * Shows every competition returned by the competition service as a tappable row in a vertical
 * list, with a spacer view after each row. onCreateView inflates the layout and starts the
 * asynchronous request. The callback field parses the reply into CompetitionRecord objects, marks
 * each one as running or not from its dates, and then builds the rows, or a single empty-state row
 * when none were parsed. A tap passes the record's id, title, dates, running flag and premium
 * value to the static MokaCompetitionActivity instance, so that instance must exist before this
 * fragment creates its view.
 */
package com.zenrotro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompetitionActivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitionRecord;
import com.zenrotro.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MokaCompListFragment extends Fragment {
    private final String TAG = "US "+MokaCompListFragment.class.getName();
    private View mView;
    private LayoutInflater mInflater;
    private LinearLayout mListLinearLayout;
    private ArrayList<CompetitionRecord> mCompetitions;

    public boolean mIsCompetitorsShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.moka_comp_list_fragment, container, false);
        AppUtil.sendGAScreenEvent("Competition list Fragment");

        mInflater = inflater;

        // The view must be inflated and mInflater stored first, because the list is looked up in
        // mView and the callback later inflates rows with mInflater.
        createCompetitionListView();

        return mView;
    }

    private void createCompetitionListView(){
        mListLinearLayout = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);
        mListLinearLayout.removeAllViews();
        // The callback is a field set up when the fragment is constructed, so it already exists
        // here; rows appear only when the service delivers its reply.
        MokaCompetitionActivity.mMokaCompetitionActivity.mCompetitionService.getCompetitionList(competitionListCallback);
    }

    private void CreateCompetitionElement(final CompetitionRecord record){
        View competition_row = mInflater.inflate(R.layout.moka_competition_list_row, null);

        TextView title = (TextView) competition_row.findViewById(R.id.comp_list_title);
        TextView period = (TextView) competition_row.findViewById(R.id.comp_list_period);

        title.setText(record.title);
        // Each date string loses its last five characters. A value in the yyyy-MM-dd HH:mm form
        // parsed below has 16 characters, so the first 11 remain, which is the date and a trailing
        // space, and the time is not shown. A string shorter than five characters makes substring
        // throw.
        period.setText(record.date_start.substring(0,record.date_start.length()-5)+" - "+record.date_end.substring(0,record.date_end.length()-5));

        ImageView userImg	= (ImageView) competition_row.findViewById(R.id.comp_list_row_img);
        if (record.imageURL!=null) {
            // The last argument is the cache age in milliseconds: 1000 * 60 * 60 * 24 =
            // 86,400,000, one day. Without an image URL the row keeps the image view's layout
            // default.
            UrlImageViewHelper.setUrlDrawable(userImg, record.imageURL, null, 1000 * 60 * 60 * 24);
        }

        competition_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Click on competition id: "+record.id);
                MokaCompetitionActivity.mMokaCompetitionActivity.showCompetitionInside(record.id, record.title, record.date_start, record.date_end, record.running, record.premium);
            }
        });

        mListLinearLayout.addView(competition_row);
        // Rows and spacers alternate, so the container holds two children per competition.
        mListLinearLayout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
    }

    private void CreateEmptyElement(){
        View competition_row = mInflater.inflate(R.layout.moka_competition_list_empty_row, null);

        mListLinearLayout.addView(competition_row);
    }

    private JsonDataCallback competitionListCallback = new JsonDataCallback() {
        @Override
        public void processJSONResponse(JSONArray jsonArray, String pResult) {

        }

        @Override
        public void processJSONResponse(JSONObject jsonObject, String pResult) {
            Log.d(TAG, pResult);

            try {
                JSONArray movArr = jsonObject.getJSONArray("data");
                // A new list is built for each reply. If parsing throws, the records added before
                // the failure stay in the list and are still shown.
                mCompetitions = new ArrayList<CompetitionRecord>();

                for (int i = 0; i < movArr.length(); i++) {
                    JSONObject movObj = (JSONObject) movArr.get(i);

                    CompetitionRecord comp = new CompetitionRecord();

                    comp.id 			= AppUtil.getAJSONValue(movObj,"id");
                    comp.title        	= AppUtil.getAJSONValue(movObj,"title");
                    comp.imageURL  		= AppUtil.getAJSONValue(movObj,"image");
                    comp.date_start   	= AppUtil.getAJSONValue(movObj,"date_start");
                    comp.date_end    	= AppUtil.getAJSONValue(movObj,"date_end");
                    comp.country        = AppUtil.getAJSONValue(movObj,"country");
                    comp.embed			= AppUtil.getAJSONValue(movObj,"embed");
                    comp.rules  		= AppUtil.getAJSONValue(movObj,"rules");
                    comp.premium		= AppUtil.getAJSONValue(movObj,"premium");

                    // A date string that does not start with this pattern makes parse throw
                    // ParseException, which ends the loop and leaves out that record and every
                    // later one.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    Date date1 = sdf.parse(comp.date_start);
                    Date date2 = sdf.parse(comp.date_end);

                    Date cur_date = new Date();

                    // Both bounds are strict, so a competition counts as running only when now is
                    // after the start and before the end; a time equal to either bound gives
                    // false.
                    if (date1.before(cur_date) && cur_date.before(date2)){
                        Log.d(TAG, "Comp is running");
                        comp.running = true;
                    }
                    else{
                        Log.d(TAG, "Comp is NOT running");
                        comp.running = false;
                    }

                    mCompetitions.add(comp);
                }

            } catch (Exception e) {
                AppUtil.universalException(e, TAG);
            }

            for (int i=0;i<mCompetitions.size();i++){
                CreateCompetitionElement((mCompetitions.get(i)));
            }

            // When no records were parsed, one empty-state row is added in place of the list.
            if (mCompetitions.size()==0){
                CreateEmptyElement();
            }
        }

        @Override
        public void processNormalResponse(String pResult) {

        }
    };

    public boolean isCompetitorsShown(){
        return mIsCompetitorsShown;
    }
}
