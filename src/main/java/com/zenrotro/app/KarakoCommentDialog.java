/*
 * Builds a full-screen translucent dialog that lists the comments for one competitor record and
 * lets the user post a new one. The constructor wires the add and close buttons and builds a
 * shared callback that turns the server's "data" array into CommentRecord objects. It then asks
 * for the comments through the sliding activity's competition service. Replies are drawn on the UI
 * thread by UpdateAferGetComments, which rebuilds the list row by row through CreateCommentRecord.
 * makeComment checks, strips and URL-encodes the typed text and posts it; on an "OK" status it
 * clears the field and asks for the list again with the same callback. The static
 * MokaCompSlidingActivity.mMokaSlidePlayerActivity is dereferenced in the constructor, so it must
 * be set first, and ShowWindow must be called to display anything.
 */
package com.zenrotro.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.data.CommentRecord;
import com.zenrotro.dialogs.DialogCallback;
import com.zenrotro.dialogs.UniversalDialog;
import com.zenrotro.dialogs.UniversalTwoButtonDialog;
import com.zenrotro.network.Connectivity;
import com.zenrotro.services.JsonDataCallback;
import com.zenrotro.tv.R;
import com.zenrotro.ui.CompetitorsRecord;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.TimeAgo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KarakoCommentDialog {
    private final String TAG = "US " + KarakoCommentDialog.class.getName();

    private CompetitorsRecord mRecord;

    /**
     * Static, so each new instance replaces the dialog that every existing instance, and any of
     * its callbacks still waiting for a reply, will look up and fill.
     */
    private static Dialog myDialog;

    private LayoutInflater mInflater;
    private EditText mCommentToAddEditText;
    private Context mContext;

    public ProgressBar mProgressbar;

    private JsonDataCallback mGetCommentsCallback;

    /**
     * Upper bound on the comment after tag stripping and trimming, counted in Java chars before
     * URL-encoding: 400 is accepted, 401 is rejected.
     */
    private int MAX_COMMENT_TEXT_LENGTH = 400;

    private TextView mNumOfComments;


    /**
     * Builds the dialog and sends the first GetComments request but does not show anything; the
     * reply may arrive before or after ShowWindow is called.
     */
    public KarakoCommentDialog(Context context, CompetitorsRecord rec) {
        mContext = context;
        mRecord = rec;

        // The translucent, title-less theme lets the layout fill the screen without the default
        // dialog frame.
        myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        myDialog.setContentView(R.layout.moka_comment_dialog);

        AppUtil.sendGAScreenEvent("Comment");

        // Comment rows are inflated with the sliding activity's inflater, not one from the passed
        // context.
        mInflater = LayoutInflater.from(MokaCompSlidingActivity.mMokaSlidePlayerActivity);

        ImageView addCommentButton = (ImageView) myDialog.findViewById(R.id.addCommentButton);
        mCommentToAddEditText = (EditText) myDialog.findViewById(R.id.addCommentField);
        mNumOfComments = (TextView) myDialog.findViewById(R.id.numof_comments);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.sendGAEvent("Comment", "post", "Comment Screen");
                makeComment();
            }
        });
        mProgressbar = (ProgressBar) myDialog.findViewById(R.id.moka_comment_pbar);

        ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.moka_player_comment_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppUtil.sendGAEvent("X button", "press", "Comment Screen");
                DismissWindow();
            }
        });

        // Kept in a field so makeComment can reuse the same handler to refresh the list after a
        // successful post. Only the JSONObject variant does any work.
        mGetCommentsCallback = new JsonDataCallback() {
            @Override
            public void processJSONResponse(JSONArray responseArray, String s) {

            }

            @Override
            public void processJSONResponse(JSONObject responseObj, String s) {
                Log.d(TAG, s);

                try {
                    // Expects an object whose "data" array holds username, user_id, text, avatar,
                    // timestamp and comment_id per entry; a missing "data" key or a non-integer
                    // timestamp throws, is passed to universalException, and leaves both the list
                    // and the progress bar as they were.
                    JSONArray list = responseObj.getJSONArray("data");
                    final ArrayList<CommentRecord> myCommentsList = new ArrayList<CommentRecord>();

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = (JSONObject) list.get(i);
                        CommentRecord record = new CommentRecord();
                        record.username = AppUtil.getAJSONValue(obj, "username");
                        record.user_id = AppUtil.getAJSONValue(obj, "user_id");
                        record.comment = AppUtil.getAJSONValue(obj, "text");
                        record.avatar = AppUtil.getAJSONValue(obj, "avatar");
                        record.timestamp = obj.getInt("timestamp");
                        record.comment_id = AppUtil.getAJSONValue(obj, "comment_id");

                        myCommentsList.add(record);
                    }

                    // The count comes from the parsed records, so entries later skipped by
                    // CreateCommentRecord for blank text are still counted here.
                    mNumOfComments.setText(myCommentsList.size()+"");
                    UpdateAferGetComments(myCommentsList);

                } catch (Exception ex) {
                    AppUtil.universalException(ex,TAG);
                }
            }

            @Override
            public void processNormalResponse(String s) {

            }
        };

        MokaCompSlidingActivity.mMokaSlidePlayerActivity.mCompetitionService.GetComments(mGetCommentsCallback,
                mRecord.song_id, mRecord.isSolo);
    }
    /**
     * Runs on the UI thread: removes every child of the list, rows and spacers alike, then appends
     * each record in server order with position -1 and hides the progress bar. An empty list
     * leaves an empty layout.
     */
    public void UpdateAferGetComments(final ArrayList<CommentRecord> myCommentsList) {
        MokaCompSlidingActivity.mMokaSlidePlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.comment_place_here);
                layout.removeViewsInLayout(0, layout.getChildCount());
                for (int i = 0; i < myCommentsList.size(); i++) {
                    CommentRecord record = myCommentsList.get(i);
                    CreateCommentRecord(record, -1);
                }
                mProgressbar.setVisibility(View.INVISIBLE);

            }
        });
    }
    /**
     * Checks run in a fixed order: network, then empty text after stripping, then length. Only
     * text that passes all three is encoded and sent.
     */
    private void makeComment() {

        // Shown before any check; each branch below hides it again except the server request,
        // whose reply with a status hides it.
        mProgressbar.setVisibility(View.VISIBLE);

        // connect to net and post new comment

        Activity currentActivity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
        // Without a connection the user is told so and nothing is sent; the typed text stays in
        // the field.
        if (!Connectivity.hasNet(currentActivity)) {
            new UniversalDialog(currentActivity, currentActivity.getString(R.string.NO_CONNECTION), currentActivity.getString(R.string.PLEASE_CONNECT_TO_THE_INTERNET), "Ok", null, false);
            mProgressbar.setVisibility(View.INVISIBLE);
        } else {

            String commentText = mCommentToAddEditText.getText().toString();
            // Removes anything shaped like an HTML tag with a lazy match, so "<b>hi</b>" becomes
            // "hi", while a lone "<" with no later ">" is kept. Trimming comes after stripping, so
            // "  <i></i> " ends up empty.
            commentText = commentText.replaceAll("\\<.*?>", "");
            commentText = commentText.trim();

            if (commentText.equals("")) {
                // Compares with the raw field text to tell input that became empty through
                // stripping or trimming from input that was empty to begin with: "   " differs
                // from the trimmed "" and gets the forbidden-parts message, while "" gets the
                // plain empty-comment message.
                if (!commentText.equals(mCommentToAddEditText.getText().toString())) {
                    new UniversalDialog(currentActivity,
                                        currentActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_title).toString(),
                                        currentActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_content).toString(),
                                        currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);
                } else {
                    new UniversalDialog(currentActivity,
                                        currentActivity.getString(R.string.ud_empty_comment_title).toString(),
                                        currentActivity.getString(R.string.ud_empty_comment_content).toString(),
                                        currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);
                }

                mProgressbar.setVisibility(View.INVISIBLE);
            } else if(commentText.length() > MAX_COMMENT_TEXT_LENGTH) {
                // Reached when the cleaned text is longer than MAX_COMMENT_TEXT_LENGTH; the text
                // is left in the field so the user can shorten it.
                new UniversalDialog(currentActivity,
                                    currentActivity.getString(R.string.ud_comment_is_too_long_title).toString(),
                                    currentActivity.getString(R.string.ud_comment_is_too_long_content).toString(),
                                    currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);

                mProgressbar.setVisibility(View.INVISIBLE);
            } else {
                String encodedComment = "";
                try {
                    // UTF-8 is a charset every Java platform supports, so the catch is not
                    // expected to run. Form encoding turns spaces into "+", so "nice song!" is
                    // sent as "nice+song%21".
                    encodedComment = URLEncoder.encode(commentText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppUtil.universalException(e,TAG);
                }

                Log.d(TAG, "Sending new comment to server");


                MokaCompSlidingActivity.mMokaSlidePlayerActivity.mCompetitionService.AddComments(new JsonDataCallback() {
                    @Override
                    public void processJSONResponse(JSONArray responseArray, String s) {

                    }

                    @Override
                    public void processJSONResponse(JSONObject responseObj, String s) {

                        Log.d(TAG, s);

                        try {


                            // getString throws if "status" is absent; that JSONException is logged
                            // and the progress bar stays visible. Any status other than "OK", in
                            // any letter case, shows the server-error dialog instead.
                            String status = responseObj.getString("status");
                            if (null != status && status.equalsIgnoreCase("OK")) {
                                // Hide the virtual keyboard
                                View view = myDialog.getCurrentFocus();
                                if (null != view) {
                                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }

                                // Clearing the field after success keeps a second tap on the add
                                // button from posting the same text again.
                                mCommentToAddEditText.setText("");
                                mProgressbar.setVisibility(View.INVISIBLE);
                                // Re-fetches the whole list rather than inserting the new row
                                // locally; the shared callback rebuilds the layout and updates the
                                // count.
                                MokaCompSlidingActivity.mMokaSlidePlayerActivity.mCompetitionService.GetComments(mGetCommentsCallback,
                                                mRecord.song_id, mRecord.isSolo);
                                try {
                                    // Raises the comment counter shown on the current fragment by
                                    // one, so "7" becomes "8"; if that text is not an integer, the
                                    // parse throws, the error is logged and the counter is left as
                                    // it was.
                                    int num = Integer.parseInt(MokaCompSlidingActivity.mMokaSlidePlayerActivity.GetCurrentFragment().mSongcomments.getText().toString());
                                    MokaCompSlidingActivity.mMokaSlidePlayerActivity.GetCurrentFragment().mSongcomments.setText("" + (num + 1));
                                }catch (Exception ex){
                                    AppUtil.universalException(ex,TAG);
                                }

                            } else {
                                mProgressbar.setVisibility(View.INVISIBLE);
                                new UniversalDialog(currentActivity, currentActivity.getString(R.string.NOTIFICATION), currentActivity.getString(R.string.SERVER_ERROR), "Ok", null, false);
                            }
                        } catch (JSONException e) {
                            AppUtil.universalException(e,TAG);
                        }
                    }

                    @Override
                    public void processNormalResponse(String s) {

                    }
                }, mRecord.song_id, encodedComment, mRecord.isSolo );

            }
        }

    }

    /**
     * On success, inserts the record at position 0, clears the input and hides the bar. On error,
     * hides the bar and offers a two-button dialog whose OK opens the user's own profile with the
     * purchase flag set.
     */
    public void UpdateAferNewComments(final CommentRecord record, final boolean isError) {

        MokaCompSlidingActivity.mMokaSlidePlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isError) {
                    CreateCommentRecord(record, 0);
                    mCommentToAddEditText.setText("");
                    mProgressbar.setVisibility(View.INVISIBLE);
                }else {
                    mProgressbar.setVisibility(View.INVISIBLE);

                    new UniversalTwoButtonDialog(MokaCompSlidingActivity.mMokaSlidePlayerActivity, "Notification", "You reached the allowed daily vote number. Please upgrade to Premium for voting.", new DialogCallback() {
                        @Override
                        public void okPress() {
                            // Navigation parameters are reset first so values from an earlier
                            // navigation do not carry over into the profile screen.
                            UStarApp.gNavigationHelper.resetParamArrays();
                            UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                            UStarApp.gNavigationHelper.addParameter("own_profile", true);
                            UStarApp.gNavigationHelper.addParameter("openpurchase", true);
                            UStarApp.gNavigationHelper.setFromActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity);
                            UStarApp.gNavigationHelper.setPrevCls(MokaCompSlidingActivity.class);
                            UStarApp.gNavigationHelper.startNewActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity, MokaProfileActivity.class);

                        }

                        @Override
                        public void noPress() {

                        }
                    });
                }
            }
        });

    }

    /**
     * Inflates one comment row and adds it followed by a spacer. With position -1, the row and
     * then the spacer are appended at the end; otherwise the row goes in at that index and the
     * spacer at index 1, so position 0 puts the spacer right under the new top row. Records whose
     * text is blank after stripping and trimming are not added at all.
     */
    private void CreateCommentRecord(CommentRecord rec, int position) {
        MokaCompSlidingActivity mMokaSlidePlayerActivity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;
        LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.comment_place_here);

        View comment = mInflater.inflate(R.layout.player_comments_list, null);

        TextView commentTxt = (TextView) comment.findViewById(R.id.player_comment_title);
        TextView username = (TextView) comment.findViewById(R.id.commenter_username);
        TextView date = (TextView) comment.findViewById(R.id.comment_time);
        TextView commentId = (TextView) comment.findViewById(R.id.comment_id);

        commentId.setText(rec.comment_id);

        ImageView userAvatar = (ImageView) comment.findViewById(R.id.comment_player_avatar);

        TextView imageUsername = (TextView) comment.findViewById(R.id.comment_player_username);

        FrameLayout avatarBackground = (FrameLayout)comment.findViewById(R.id.comment_to_user_profile);

        // Same tag stripping and trimming as makeComment, applied here to text that comes from the
        // server.
        String strippedComment = rec.comment.replaceAll("\\<.*?>","");
        strippedComment = strippedComment.trim();

        if (!strippedComment.equalsIgnoreCase("")) {

            commentTxt.setText(strippedComment);

            // A missing or blank avatar name shows initials built from the username in place of
            // the picture. Otherwise the image is loaded from a URL built from user_id and avatar,
            // with a cache lifetime of 24*60*60*1000 = 86,400,000 ms, which is one day.
            if (rec.avatar == null || "".equalsIgnoreCase(rec.avatar.trim())) {
                imageUsername.setText(AppUtil.bindCharactersFromUsername(rec.username));
                userAvatar.setVisibility(ImageView.INVISIBLE);

                CardView view_cv = (CardView)comment.findViewById(R.id.player_comment_cardview);

            } else {
                String imageFullPath = "http://media.example/pictures/" + "/" + rec.user_id + "/" + rec.avatar;
                UrlImageViewHelper.setUrlDrawable(userAvatar, imageFullPath, null, 24 * 60 * 60 * 1000);
                imageUsername.setVisibility(ImageView.INVISIBLE);
                userAvatar.setVisibility(ImageView.VISIBLE);

                avatarBackground.setBackground(null);
            }


            // The timestamp is in seconds; appending "000" makes it milliseconds, so 1234 becomes
            // 1234000, and the difference from the current time is the age passed to TimeAgo.
            Long tsLong = System.currentTimeMillis() - Long.parseLong(rec.timestamp + "000");
            date.setText(TimeAgo.toDuration(tsLong));
            username.setText("@" + rec.username);

            if (position != -1) {
                layout.addView(comment, position);

                layout.addView(mInflater.inflate(R.layout.player_comments_spacer, null), 1);
            } else {
                layout.addView(comment);

                layout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
            }
        }
    }

    /**
     * Hides the soft keyboard if a view in the dialog has focus, then dismisses the dialog; the
     * Dialog object is kept, so ShowWindow can display it again.
     */
    public void DismissWindow() {
        View view = myDialog.getCurrentFocus();
        if (null != view) {
            InputMethodManager imm = (InputMethodManager)MokaCompSlidingActivity.mMokaSlidePlayerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        myDialog.dismiss();
    }

    public void ShowWindow() {
        myDialog.show();
    }
}
