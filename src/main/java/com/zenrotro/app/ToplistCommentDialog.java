/*
 * Shows a full-screen dialog that lists the comments on one toplist entry and lets the user post a
 * new one. The constructor builds the dialog, wires its two buttons and at once asks the
 * competition service for the entry's comments. It passes a callback kept in a field; that
 * callback parses the JSON, sets the count and hands the list to UpdateAferGetComments, which
 * rebuilds the container on the UI thread through CreateCommentRecord. Posting goes through
 * makeComment, which checks the text locally, sends it and, on success, reuses the same callback
 * to reload the whole list. Nothing appears until ShowWindow is called.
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
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.activity.ToplistActivity;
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

public class ToplistCommentDialog
{
    private final String TAG = "US " + ToplistCommentDialog.class.getName();

    private Context mContext;
    /**
     * Static, so creating another instance replaces the dialog that every instance then finds
     * views in, shows and dismisses.
     */
    private static Dialog myDialog;
    private EditText mCommentToAddEditText;
    /**
     * Entry whose song_id and isSolo choose which comments are fetched and where a new comment is
     * posted.
     */
    private CompetitorsRecord mRecord;
    /**
     * Counter on the toplist row that opened the dialog; raised by one after each successful post
     * so the row agrees without another fetch.
     */
    private TextView listElementNumOfComments;
    private LayoutInflater mInflater;
    private JsonDataCallback mGetCommentsCallback;
    /**
     * Count shown inside the dialog; it is the number of rows parsed from the last fetch, not a
     * total sent by the server.
     */
    private TextView mNumOfComments;
    public ProgressBar mProgressbar;
    /**
     * Limit in characters, checked against the text after tags are stripped and it is trimmed,
     * before URL encoding makes it longer.
     */
    private int MAX_COMMENT_TEXT_LENGTH = 400;

    /**
     * Creates the comment dialog and requests the comments of the given record.
     * @param context
     */
    public ToplistCommentDialog(Context context, CompetitorsRecord record, TextView txtComments)
    {
        mContext = context;
        mRecord = record;
        listElementNumOfComments = txtComments;
        // Translucent theme without a title bar; the layout supplies its own close button, wired
        // below.
        myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        myDialog.setContentView(R.layout.moka_comment_dialog);

        AppUtil.sendGAScreenEvent("Comment");

        // The inflater comes from the toplist activity, not the passed context, so comment rows
        // are inflated against that activity.
        mInflater = LayoutInflater.from(ToplistActivity.mToplistActivity);

        ImageView commentButton = myDialog.findViewById(R.id.addCommentButton);
        mCommentToAddEditText = myDialog.findViewById(R.id.addCommentField);
        mNumOfComments = myDialog.findViewById(R.id.numof_comments);

        commentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppUtil.sendGAEvent("Comment","post","Comment Screen");
                makeComment();
            }
        });

        mProgressbar = myDialog.findViewById(R.id.moka_comment_pbar);

        ImageView closeBtn = myDialog.findViewById(R.id.moka_player_comment_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AppUtil.sendGAEvent("X button","press","Comment Screen");
                DismissWindow();
            }
        });

        // Kept in a field because it serves both the first load and the reload after a successful
        // post, so both paths render the same way.
        mGetCommentsCallback = new JsonDataCallback()
        {
            @Override
            public void processJSONResponse(JSONArray json, String strResult)
            {

            }

            @Override
            public void processJSONResponse(JSONObject json, String strResult)
            {
                Log.d(TAG, strResult);
                try
                {
                    // Expects a "data" array of objects; a missing key, a non-object element or a
                    // non-integer timestamp throws, and the exception is only logged, so the old
                    // rows and the spinner stay as they were.
                    JSONArray list = json.getJSONArray("data");
                    final ArrayList<CommentRecord> myCommentsList = new ArrayList<>();
                    for(int i=0;i<list.length();i++) {
                        JSONObject obj = (JSONObject) list.get(i);
                        CommentRecord record = new CommentRecord();
                        record.username = AppUtil.getAJSONValue(obj, "username");
                        record.user_id = AppUtil.getAJSONValue(obj, "user_id");
                        record.comment = AppUtil.getAJSONValue(obj, "text");
                        record.avatar = AppUtil.getAJSONValue(obj, "avatar");
                        // Timestamp arrives as whole seconds; CreateCommentRecord turns it into
                        // milliseconds.
                        record.timestamp = obj.getInt("timestamp");
                        record.comment_id = AppUtil.getAJSONValue(obj, "comment_id");
                        myCommentsList.add(record);
                    }
                    mNumOfComments.setText(""+myCommentsList.size());
                    UpdateAferGetComments(myCommentsList);
                }
                catch (Exception ex)
                {
                    AppUtil.universalException(ex, TAG);
                }
            }

            @Override
            public void processNormalResponse(String strResult)
            {
            }
        };

        // First fetch starts before the dialog is shown; rows fill in whenever the response comes
        // back.
        ToplistActivity.mCompetitionService.GetComments(mGetCommentsCallback, mRecord.song_id, mRecord.isSolo);
    }

    /**
     * Rebuilds the visible list from scratch on the toplist activity's UI thread, so it can be
     * called from whatever thread delivers the response.
     */
    public void UpdateAferGetComments(final ArrayList<CommentRecord> myCommentsList)
    {
        ToplistActivity.mToplistActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                LinearLayout layout = myDialog.findViewById(R.id.comment_place_here);
                // Clearing first matters because a reload after posting returns every comment
                // again; without it each post would duplicate the whole list.
                layout.removeViewsInLayout(0, layout.getChildCount());
                for( int i=0; i<myCommentsList.size(); i++)
                {
                    CommentRecord record = myCommentsList.get(i);
                    // Position -1 tells CreateCommentRecord to append, keeping the server's order.
                    CreateCommentRecord(record,-1);
                }
                mProgressbar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void makeComment()
    {
        // Spinner goes on before any check; each local failure branch below hides it again, and a
        // network reply hides it in its callback.
        mProgressbar.setVisibility(View.VISIBLE);
        final Activity currentActivity = ToplistActivity.mToplistActivity;
        // Offline posting never reaches the service; the user gets a notice and the typed text
        // stays in the field.
        if(!Connectivity.hasNet(currentActivity))
        {
            new UniversalDialog(currentActivity, currentActivity.getString(R.string.NO_CONNECTION), currentActivity.getString(R.string.PLEASE_CONNECT_TO_THE_INTERNET), "Ok", null, false);
            mProgressbar.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The lazy pattern removes each angle-bracket run separately, so "<b>hi</b> " becomes
            // "hi"; without the "?" everything from the first "<" to the last ">" would go.
            String trimedComment = mCommentToAddEditText.getText().toString().replaceAll("\\<.*?>","").trim();
            if (trimedComment.equals("")) {
                //Empty text
                if (!trimedComment.equals(mCommentToAddEditText.getText().toString()))
                {
                    //Comment became empty after removing tags and whitespace
                    new UniversalDialog(currentActivity, currentActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_title).toString(), currentActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_content).toString(), currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);
                }
                else
                {
                    //Comment was empty
                    new UniversalDialog(currentActivity, currentActivity.getString(R.string.ud_empty_comment_title).toString(), currentActivity.getString(R.string.ud_empty_comment_content).toString(), currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);
                }
                mProgressbar.setVisibility(View.INVISIBLE);
            }
            else if (trimedComment.length() > MAX_COMMENT_TEXT_LENGTH)
            {
                //too long text
                new UniversalDialog(currentActivity, currentActivity.getString(R.string.ud_comment_is_too_long_title).toString(), currentActivity.getString(R.string.ud_comment_is_too_long_content).toString(), currentActivity.getString(R.string.ud_ok_btn).toString(), null, false);
                mProgressbar.setVisibility(View.INVISIBLE);
            }
            else
            {
                String comment_text = "";
                try
                {
                    // Form URL encoding as UTF-8, so spaces become "+" and non-ASCII letters
                    // become percent escapes before the text goes to the service.
                    comment_text = URLEncoder.encode(trimedComment, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    AppUtil.universalException(e, TAG);
                }

                Log.d(TAG, "Sending new comment to server");
                // On an "OK" status: hide the keyboard, clear the field, hide the spinner, fetch
                // the full list again instead of inserting locally, and add one to the count shown
                // on the list element. Any other status keeps the field, hides the spinner and
                // reports a server error.
                ToplistActivity.mCompetitionService.AddComments(new JsonDataCallback()
                {
                    @Override
                    public void processJSONResponse(JSONArray json, String strResult)
                    {

                    }

                    @Override
                    public void processJSONResponse(JSONObject json, String strResult)
                    {
                        Log.d(TAG, strResult);
                        try
                        {
                            String status = json.getString("status");
                            // Status is compared without regard to case, so "ok" and "OK" both
                            // count as success.
                            if ((null != status) && status.equalsIgnoreCase("OK"))
                            {
                                View view = myDialog.getCurrentFocus();
                                if (view != null)
                                {
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                                mCommentToAddEditText.setText("");
                                mProgressbar.setVisibility(View.INVISIBLE);
                                ToplistActivity.mCompetitionService.GetComments(mGetCommentsCallback, mRecord.song_id, mRecord.isSolo);

                                try
                                {
                                    // Parses the row's current text; if it isn't a plain integer
                                    // the exception is logged and the row keeps its old value.
                                    int numOfComments = Integer.parseInt(listElementNumOfComments.getText().toString());
                                    listElementNumOfComments.setText("" + (numOfComments + 1));
                                }
                                catch (Exception ex)
                                {
                                    AppUtil.universalException(ex, TAG);
                                }
                            }
                            else
                            {
                                mProgressbar.setVisibility(View.INVISIBLE);
                                new UniversalDialog(currentActivity, currentActivity.getString(R.string.NOTIFICATION), currentActivity.getString(R.string.SERVER_ERROR), "Ok", null, false);
                            }

                        }
                        catch (JSONException e)
                        {
                            AppUtil.universalException(e, TAG);
                        }
                    }

                    @Override
                    public void processNormalResponse(String strResult)
                    {
                    }
                }, mRecord.song_id, comment_text, mRecord.isSolo);
            }

        }
    }

    /**
     * Inserts one posted comment at the top instead of reloading, or on error hides the spinner
     * and offers a two-button prompt whose confirm button opens the premium purchase screen.
     */
    public void UpdateAferNewComments(final CommentRecord record, final boolean isError)
    {
        ToplistActivity.mToplistActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                if(!isError) {
                    // Position 0 puts the new row first and its spacer right after it.
                    CreateCommentRecord(record, 0);
                    mCommentToAddEditText.setText("");
                    mProgressbar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mProgressbar.setVisibility(View.INVISIBLE);
                    new UniversalTwoButtonDialog(ToplistActivity.mToplistActivity,"Notification","You reached the allowed daily vote number. Please upgrade to Premium for voting.", new DialogCallback()
                    {
                        @Override
                        public void okPress()
                        {
                            //Go to Premium
                            UStarApp.gNavigationHelper.resetParamArrays();
                            UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
                            UStarApp.gNavigationHelper.addParameter("own_profile", true);
                            UStarApp.gNavigationHelper.addParameter("openpurchase", true);
                            UStarApp.gNavigationHelper.setFromActivity(ToplistActivity.mToplistActivity);
                            UStarApp.gNavigationHelper.setPrevCls(ToplistActivity.class);
                            UStarApp.gNavigationHelper.startNewActivity(ToplistActivity.mToplistActivity, MokaProfileActivity.class);
                        }

                        @Override
                        public void noPress()
                        {

                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates one comment row and a spacer and adds both to the container; -1 appends both at the
     * end, while any other position inserts the row at that index and the spacer at index 1.
     */
    private void CreateCommentRecord(CommentRecord record, int position)
    {
        LinearLayout layout = myDialog.findViewById(R.id.comment_place_here);
        View comment = mInflater.inflate(R.layout.player_comments_list, null);
        TextView commentTxt = comment.findViewById(R.id.player_comment_title);
        TextView username = comment.findViewById(R.id.commenter_username);
        TextView date = comment.findViewById(R.id.comment_time);
        TextView commentId = comment.findViewById(R.id.comment_id);
        commentId.setText(record.comment_id);

        ImageView userAvatar = comment.findViewById(R.id.comment_player_avatar);
        TextView imageUsername = comment.findViewById(R.id.comment_player_username);
        FrameLayout avatarBackground = comment.findViewById(R.id.comment_to_user_profile);

        // Tags are stripped again on display, and a comment that is empty after stripping and
        // trimming gets no row at all.
        String strippedComment = record.comment.replaceAll("\\<.*?>","");
        strippedComment = strippedComment.trim();
        if(!strippedComment.equalsIgnoreCase("")) {
            commentTxt.setText(strippedComment);

            // With an avatar, the image is loaded from the user's folder and cached for
            // 24*60*60*1000 = 86,400,000 ms (one day), and the initials view is hidden; without
            // one, initials built from the username are shown instead.
            if (record.avatar != null && !"".equalsIgnoreCase(record.avatar.trim())) {
                String imageFullPath = "http://files.karaoke-app.example/pictures//" + record.user_id + "/" + record.avatar;
                UrlImageViewHelper.setUrlDrawable(userAvatar, imageFullPath, null, 24 * 60 * 60 * 1000);
                imageUsername.setVisibility(View.INVISIBLE);
                userAvatar.setVisibility(View.VISIBLE);
                avatarBackground.setBackground(null);
            } else {
                imageUsername.setText(AppUtil.bindCharactersFromUsername(record.username));
                userAvatar.setVisibility(View.INVISIBLE);

                CardView r = comment.findViewById(R.id.player_comment_cardview);
            }

            // Appending "000" to the seconds value turns it into milliseconds by text, e.g. 90
            // becomes "90000", and the age is measured against the device clock.
            date.setText(TimeAgo.toDuration((System.currentTimeMillis() - Long.parseLong(record.timestamp + "" + "000"))));
            username.setText("@" + record.username);
            if (position != -1) {
                layout.addView(comment, position);
                // With position 0 the row lands at index 0 and its spacer at index 1, directly
                // beneath it.
                layout.addView(mInflater.inflate(R.layout.player_comments_spacer, null), 1);
            } else {
                layout.addView(comment);
                layout.addView(mInflater.inflate(R.layout.player_comments_spacer, null));
            }
        }

    }


    /**
     * Dismisses the comment dialog
     */
    public void DismissWindow()
    {
        // The keyboard is closed through the focused view's window token before dismissing so it
        // doesn't stay up over the activity.
        View view = myDialog.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) ToplistActivity.mToplistActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        myDialog.dismiss();
    }

    /**
     * Shows the comment dialog
     */
    public void ShowWindow()
    {
        myDialog.show();
    }
}
