/*
 * Shows a vertical list of duets from the service's getDutsToplist request, built the same way as
 * the latest-duets list but with shareURL also read from each record. onCreateView inflates the
 * layout and starts the request; competitionListCallback parses the reply's data array into
 * mListData and adds one row per record. A row's play button turns all of mListData into
 * UStarApp.currentCompetitionEntryList, passes the tapped id as current_song_id and opens
 * MokaCompSlidingActivity through the navigation helper from DuetActivity.mDuetActivity.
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
import com.zenrotro.activity.DuetActivity;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.data.CompetitorListElement;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.DuetRecord;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuetPartiallyFragment extends Fragment {
	private final String TAG ="US "+ DuetPartiallyFragment.class.getName();
	/**
	 * Holds whichever instance ran onCreateView last; each new fragment overwrites it.
	 */
	public static DuetPartiallyFragment mDuetPartiallyFinishedFragment;
	private LayoutInflater mInflater;
	public CompetitionService mCompetitionService;
	private LinearLayout mListLinearLayout;
	private View mView;
	/**
	 * Rebuilt on every reply and read again at click time, so a tap uses the list from the most
	 * recent reply.
	 */
	private ArrayList<DuetRecord> mListData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.moka_notif_comp_fragment, container, false);
		mDuetPartiallyFinishedFragment = this;
		mInflater = inflater;

		createCompetitionListView();
		
		return mView;
	}
	private void createCompetitionListView() {
		mListLinearLayout = (LinearLayout) mView.findViewById(R.id.comp_all_list_linear_layout);
		// Empties the container from the XML layout so it holds only the rows added below.
		mListLinearLayout.removeAllViews();
		
		mCompetitionService = new CompetitionService();
		mCompetitionService.getDutsToplist(competitionListCallback);

	}
	
	/**
	 * The string and array overloads are empty; only a JSONObject reply produces rows.
	 */
	private JsonDataCallback competitionListCallback = new JsonDataCallback() {
		@Override
		public void processNormalResponse(String response) {
		}
		@Override
		public void processJSONResponse(JSONArray response, String url) {
		}
		@Override
		public void processJSONResponse(JSONObject response, String url) {
			Log.d(TAG, url);

			mListData = new ArrayList<DuetRecord>();
			try {
				// When the reply has no data array this throws, the catch runs, and mListData
				// stays empty, so nothing is shown.
				JSONArray list = response.getJSONArray("data");
				
				for(int a=0;a<list.length();a++) {
					JSONObject obj = (JSONObject) list.get(a);
					DuetRecord val = new DuetRecord();
					// Unlike the latest-duets list, shareURL is read here, so the entry list built
					// on tap carries each duet's share link.
					val.id=AppUtil.getAJSONValue(obj,"id");val.imageURL=AppUtil.getAJSONValue(obj,"imageURL");val.user_id1=AppUtil.getAJSONValue(obj,"user_id_1");val.user_id2=AppUtil.getAJSONValue(obj,"user_id_2");val.username1=AppUtil.getAJSONValue(obj,"username_1");val.username2=AppUtil.getAJSONValue(obj,"username_2");val.videoURL=AppUtil.getAJSONValue(obj,"videoURL");val.shareURL=AppUtil.getAJSONValue(obj,"shareURL");val.base_id=AppUtil.getAJSONValue(obj,"base_id");val.artist=AppUtil.getAJSONValue(obj,"artist");val.title=AppUtil.getAJSONValue(obj,"title");val.votes=AppUtil.getAJSONValue(obj,"votes");mListData.add(val);

				}

			} catch (Exception e) {
				// Elements parsed before the failing one stay in mListData and still get rows; a
				// failure at index 4 leaves rows for indexes 0 to 3.
				AppUtil.universalException(e, TAG);
			}
			// Rows are added only after parsing finishes, one per record in data-array order.
			for ( int i = 0; i < mListData.size(); i++) {
				DuetRecord song = mListData.get(i);
				CreateCompetitionElement(song);
			}

		}

	};
	
	
	private void CreateCompetitionElement(final DuetRecord entity) {
		// With a null parent the row root's layout_ attributes are not applied; the LinearLayout
		// assigns default params when the row is added.
		View competition_row = mInflater.inflate(R.layout.duet_song_list_row,null);
		
		ImageView play_btn = (ImageView) competition_row.findViewById(R.id.duet_play_song);
		play_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every record is converted, keeping only the first user's name and id, with the
				// flag argument fixed at false; the tapped duet's id travels separately as
				// current_song_id.
				UStarApp.currentCompetitionEntryList = new ArrayList<CompetitorListElement>();
				for ( int i = 0; i < mListData.size(); i++) {
					DuetRecord element = mListData.get(i);
					UStarApp.currentCompetitionEntryList.add(new CompetitorListElement(element.id, element.artist, element.title, element.videoURL, element.username1, element.votes, element.shareURL, false, element.user_id1));
				}
				
				UStarApp.gNavigationHelper.addParameter("current_song_id", entity.id);
				UStarApp.gNavigationHelper.addParameter("fromtab", "1");
				
				UStarApp.gNavigationHelper.resetParamArrays();
				UStarApp.gNavigationHelper.addParameter("current_song_id", entity.id);
				
				UStarApp.gNavigationHelper.setFromActivity(DuetActivity.mDuetActivity);
				UStarApp.gNavigationHelper.setPrevCls(DuetActivity.class);
				UStarApp.gNavigationHelper.startNewActivity(DuetActivity.mDuetActivity, MokaCompSlidingActivity.class);
			}
		});
		
		TextView username1 = (TextView) competition_row.findViewById(R.id.duet_username1);
		TextView username2 = (TextView) competition_row.findViewById(R.id.duet_username2);
		
		username1.setText(entity.username1);
		username2.setText(entity.username2);

		
		ImageView userImg = (ImageView) competition_row.findViewById(R.id.duet_song_background);
		Log.d(TAG, "Image url: "+entity.imageURL);
		if (entity.imageURL!=null ){
			// The cache duration is 24*60*60*1000*1 = 86,400,000 ms, one day; a null URL skips the
			// download entirely.
			UrlImageViewHelper.setUrlDrawable(userImg, entity.imageURL, null, 24*60*60*1000*1);
		}
		
		// Row and spacer are added as a pair, so the container ends with twice as many children as
		// records.
		mListLinearLayout.addView(competition_row);
		mListLinearLayout.addView(mInflater.inflate(R.layout.player_comments_spacer ,null));
	}
}
