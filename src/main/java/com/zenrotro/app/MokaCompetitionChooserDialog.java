/*
 * Opens a full-screen translucent dialog listing the competitions that a recording can be entered
 * into, fetched through a new CompetitionService. The constructor builds the dialog, starts the
 * request and shows the dialog at once; the callback fills the list when the reply arrives.
 * Tapping a row either opens the premium upgrade dialog, or closes this dialog, stores the
 * competition id on the static MokaRecFinishActivity instance and opens that activity's menu
 * popup. That activity must therefore exist while this dialog is in use.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaRecFinishActivity;
import com.zenrotro.services.CompetitionService;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitionRecord;
import com.zenrotro.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MokaCompetitionChooserDialog {
    protected static final String TAG = "US "+MokaCompetitionChooserDialog.class.getName();
    /**
     * Because this field is static, each new instance replaces the dialog that ShowWindow and
     * DismissWindow act on for every instance.
     */
    private static Dialog myDialog;
    private Context mContext;
    private LinearLayout mListLinearLayout;
    private ArrayList<CompetitionRecord> mCompetitions;
    private CompetitionService mCompetitionService;

    public MokaCompetitionChooserDialog(Context pContext) {
        mContext = pContext;

        myDialog = new Dialog(pContext, android.R.style.Theme_Translucent_NoTitleBar);
        myDialog.setContentView(R.layout.moka_comp_chooser_dialog);

        AppUtil.sendGAScreenEvent("Competition chooser");

        createCompetitionListView();

        ShowWindow();
    }

    private void createCompetitionListView(){
        mListLinearLayout = (LinearLayout) myDialog.findViewById(R.id.comp_all_list_linear_layout);
        mListLinearLayout.removeAllViews();

        mCompetitionService = new CompetitionService();
        mCompetitionService.getRegisterableCompetitions(competitionListCallback);
    }

    private void CreateCompetitionElement(final CompetitionRecord record){
        // Rows are inflated with the record-finish activity's inflater rather than one obtained
        // from mContext.
        LayoutInflater mInflater = MokaRecFinishActivity.mMokaRecFinishActivity.getLayoutInflater();
        View competition_row = mInflater.inflate(R.layout.moka_competition_list_row, null);

        TextView title = (TextView) competition_row.findViewById(R.id.comp_list_title);
        TextView period = (TextView) competition_row.findViewById(R.id.comp_list_period);

        title.setText(record.title);
        // The full date strings are shown here, time included.
        period.setText(record.date_start+" - "+record.date_end);

        ImageView userImg	= (ImageView) competition_row.findViewById(R.id.comp_list_row_img);

        Log.d(TAG, "Image url: "+record.imageURL);

        // imageURL is built by string concatenation in the callback, so it is never null here and
        // the load always runs, with a cache age of one day in milliseconds.
        if (record.imageURL!=null) {
            UrlImageViewHelper.setUrlDrawable(userImg, record.imageURL, null, 1000 * 60 * 60 * 24);
        }

        competition_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Click on competition id: "+record.id);
                // Premium competitions need a premium account
                if ((Integer.parseInt(record.premium)!=0) && ((Integer.parseInt(record.premium)!=1) || (!UStarApp.gMokaUser.mPremium))) {
                    new MokaUpgradeToPremiumDialog(mContext).ShowWindow();
                } else {
                    // The recording goes up into the chosen competition
                    DismissWindow();
                    // The id is stored before OpenMenuPopup is called, and both happen after this
                    // dialog has been dismissed.
                    MokaRecFinishActivity.mMokaRecFinishActivity.mCompetitionID = record.id;
                    MokaRecFinishActivity.mMokaRecFinishActivity.OpenMenuPopup();
                }
            }
        });

        mListLinearLayout.addView(competition_row);
        mListLinearLayout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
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
                mCompetitions = new ArrayList<CompetitionRecord>();

                for (int i = 0; i < movArr.length(); i++) {
                    JSONObject movObj = (JSONObject) movArr.get(i);

                    CompetitionRecord comp = new CompetitionRecord();

                    comp.id 			= AppUtil.getAJSONValue(movObj,"id");
                    comp.title        	= AppUtil.getAJSONValue(movObj,"title");
                    // The path and the file name are joined with a slash, so the result is a
                    // non-null string even when a part is missing.
                    comp.imageURL  		= AppUtil.getAJSONValue(movObj,"image_path")+"/"+AppUtil.getAJSONValue(movObj,"image");
                    comp.date_start   	= AppUtil.getAJSONValue(movObj,"date_start");
                    comp.date_end    	= AppUtil.getAJSONValue(movObj,"date_end");
                    comp.country        = AppUtil.getAJSONValue(movObj,"country");
                    comp.embed			= AppUtil.getAJSONValue(movObj,"embed");
                    comp.rules  		= AppUtil.getAJSONValue(movObj,"rules");
                    comp.premium		= AppUtil.getAJSONValue(movObj,"premium");

                    mCompetitions.add(comp);
                }

            } catch (Exception e) {
                AppUtil.universalException(e, TAG);
            }

            // An empty data array adds no rows and no placeholder row.
            for (int i=0;i<mCompetitions.size();i++){
                CreateCompetitionElement((mCompetitions.get(i)));
            }
        }

        @Override
        public void processNormalResponse(String pResult) {

        }
    };


    public void DismissWindow() {
        myDialog.dismiss();
    }

    public void ShowWindow() {
        myDialog.show();
    }
}
