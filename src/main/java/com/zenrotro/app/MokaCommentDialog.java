/*
 * Builds a full-screen translucent dialog that lists the comments on one song and lets the
 * signed-in user post a new one. The constructor inflates the layout and wires the post and close
 * buttons. ShowWindow and DismissWindow open and close the dialog. Loaded comment lists and newly
 * posted comments arrive through UpdateAferGetComments and UpdateAferNewComments, which move to
 * the sliding player activity's UI thread and add rows through CreateCommentRecord.
 * MokaCompSlidingActivity.mMokaSlidePlayerActivity must already be set before construction,
 * because inflation, dialogs and UI-thread work all go through it.
 */
package com.zenrotro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.zenrotro.tv.R;
import com.zenrotro.util.AppUtil;
import com.zenrotro.util.TimeAgo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MokaCommentDialog {

	private Context mContext;
	/**
	 * Static, so it is shared by all instances: constructing a second MokaCommentDialog makes
	 * every earlier instance fill, show and dismiss the newest dialog.
	 */
	private static Dialog myDialog;
	private final String TAG = "US " + MokaCommentDialog.class.getName();
	private String mSongID;
	/**
	 * Upper bound on a comment's length after tags are stripped and the text is trimmed, so
	 * makeComment refuses a 401-character comment.
	 */
	private int MAX_COMMENT_TEXT_LENGTH = 400;
	private EditText mCommentToAddEditText;
	/**
	 * makeComment shows this spinner. UpdateAferGetComments, UpdateAferNewComments and every
	 * rejected post hide it again.
	 */
	public ProgressBar mProgressbar;
	private LayoutInflater mInflater;

	public MokaCommentDialog(Context context, String song_id) {
		
		mContext = context;
		mSongID = song_id;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.moka_comment_dialog);

		AppUtil.sendGAScreenEvent("Comment");

		// Rows are inflated from the sliding player activity, not from mContext, so the row theme
		// follows that activity.
		mInflater = LayoutInflater.from(MokaCompSlidingActivity.mMokaSlidePlayerActivity);

		ImageView addCommentButton = (ImageView)myDialog.findViewById(R.id.addCommentButton);

		mCommentToAddEditText = (EditText)myDialog.findViewById(R.id.addCommentField);

		addCommentButton.setOnClickListener	(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {

				AppUtil.sendGAEvent("Comment", "post", "Comment Screen");

				// The credentials are read from the global user when the button is clicked, so
				// UStarApp.gMokaUser must be non-null by then.
				String useremail = UStarApp.gMokaUser.email;
				String userid = UStarApp.gMokaUser.userid;
				String password = UStarApp.gMokaUser.password;

				makeComment(useremail, userid, password);
			}
		});

		mProgressbar = (ProgressBar)myDialog.findViewById(R.id.moka_comment_pbar);

		ImageView closeBtn = (ImageView) myDialog.findViewById(R.id.moka_player_comment_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {

				AppUtil.sendGAEvent("X button", "press", "Comment Screen");

				DismissWindow();
			}
		});
	}

	/**
	 * Replaces every row with the given list, keeping its order. The work runs on the activity's
	 * UI thread, so this can be called from a network callback thread.
	 */
	public void UpdateAferGetComments(final ArrayList<CommentRecord> myCommentsList) {
		MokaCompSlidingActivity.mMokaSlidePlayerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.comment_place_here);
				
				// Clearing first means a repeated call does not duplicate rows. The addView calls
				// that follow request the relayout.
				layout.removeViewsInLayout(0, layout.getChildCount());

				for (int i = 0; i < myCommentsList.size(); i++) {
					CommentRecord record = myCommentsList.get(i);
					// A position of -1 appends each comment and its spacer at the end, which keeps
					// the list order.
					CreateCommentRecord(record, -1);
				}

				mProgressbar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Checks run in order: network, then empty text, then length. Each rejection shows a
	 * one-button dialog and hides the spinner that was shown just above.
	 */
	private void makeComment(String email, String userid, String password) {

		mProgressbar.setVisibility(View.VISIBLE);

		Activity deviceActivity = MokaCompSlidingActivity.mMokaSlidePlayerActivity;		

		if (!Connectivity.hasNet(deviceActivity)) {

			new UniversalDialog(deviceActivity, deviceActivity.getString(R.string.NO_CONNECTION), deviceActivity.getString(R.string.PLEASE_CONNECT_TO_THE_INTERNET), 

					"Ok", null, false);

			mProgressbar.setVisibility(View.INVISIBLE);
		} else {

			// A lazy match removes anything shaped like a tag before trimming, so "<b>hi</b> "
			// becomes "hi".
			String strippedComment = mCommentToAddEditText.getText().toString().replaceAll("\\<.*?>", "").trim();

			if (strippedComment.equals("")) {

				// The raw text differs from the stripped result whenever the field held only tags
				// or spaces, such as "<i></i>", and those inputs get the forbidden-parts message.
				// Only a truly empty field gets the plain empty-comment message.
				if (!strippedComment.equals(mCommentToAddEditText.getText().toString())) {
					new UniversalDialog(deviceActivity, deviceActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_title).toString(), deviceActivity.getString(R.string.ud_empty_comment_after_forbidden_parts_removed_content).toString(), deviceActivity.getString(R.string.ud_ok_btn).toString(), null, false);
				} else {
					new UniversalDialog(deviceActivity, deviceActivity.getString(R.string.ud_empty_comment_title).toString(), deviceActivity.getString(R.string.ud_empty_comment_content).toString(), deviceActivity.getString(R.string.ud_ok_btn).toString(), null, false);
				}

				mProgressbar.setVisibility(View.INVISIBLE);

			} else if (strippedComment.length() > MAX_COMMENT_TEXT_LENGTH) {

				// Length is measured after stripping, so markup does not count toward the 400
				// limit.
				new UniversalDialog(deviceActivity, deviceActivity.getString(R.string.ud_comment_is_too_long_title).toString(), deviceActivity.getString(R.string.ud_comment_is_too_long_content).toString(), deviceActivity.getString(R.string.ud_ok_btn).toString(), null, false);

				mProgressbar.setVisibility(View.INVISIBLE);
			} else {

				try {
					URLEncoder.encode(strippedComment, "UTF-8");
				} catch (UnsupportedEncodingException e) {	
					AppUtil.universalException(e, TAG);
				}				

				AppUtil.generateHash(email, password);

				Log.d(TAG, "Sending new comment to server");
			}
		}
	}

	/**
	 * On success the new comment goes to the top and the input is cleared. On error the spinner is
	 * hidden and a two-button dialog is shown; pressing OK opens the user's own profile with the
	 * purchase flag set, and pressing cancel does nothing.
	 */
	public void UpdateAferNewComments(final CommentRecord record, final boolean isError) {
		MokaCompSlidingActivity.mMokaSlidePlayerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isError) {
					// Position 0 puts the new row first, and CreateCommentRecord then puts its
					// spacer at index 1, directly below it.
					CreateCommentRecord(record, 0);
					mCommentToAddEditText.setText("");

					mProgressbar.setVisibility(View.INVISIBLE);
				} else {
					mProgressbar.setVisibility(View.INVISIBLE);

					new UniversalTwoButtonDialog(
							MokaCompSlidingActivity.mMokaSlidePlayerActivity, 
							"Notification", 
							"You reached the allowed daily vote number. Please upgrade to Premium for voting.", 
							new DialogCallback() {
								
								@Override
								public void okPress() {
									// The parameters are reset first, so only user_id, own_profile
									// and openpurchase go to MokaProfileActivity.
									UStarApp.gNavigationHelper.resetParamArrays();
									UStarApp.gNavigationHelper.addParameter("user_id", UStarApp.gMokaUser.userid);
									UStarApp.gNavigationHelper.addParameter("own_profile", (Boolean) true);
									UStarApp.gNavigationHelper.addParameter("openpurchase", (Boolean) true);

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
	 * Builds one row; position -1 appends it and any other value inserts it at that index. A
	 * record whose comment is empty after stripping tags adds neither a row nor a spacer.
	 */
	private void CreateCommentRecord(CommentRecord record, int position) {

		MokaCompSlidingActivity mSlidingActivityContext = MokaCompSlidingActivity.mMokaSlidePlayerActivity;	

		LinearLayout layout = (LinearLayout) myDialog.findViewById(R.id.comment_place_here);

		final View comment = mInflater.inflate(R.layout.player_comments_list, null);

		final TextView commentTxt = (TextView) comment.findViewById(R.id.player_comment_title);

		final TextView username = (TextView) comment.findViewById(R.id.commenter_username);

		final TextView date = (TextView) comment.findViewById(R.id.comment_like);

		final TextView commentId = (TextView) comment.findViewById(R.id.comment_id);
		commentId.setText(record.comment_id);

		final ImageView userAvatar = (ImageView) comment.findViewById(R.id.comment_player_avatar);

		String strippedComment = record.comment.replaceAll("\\<.*?>", "");
		strippedComment = strippedComment.trim();

		if (!strippedComment.equalsIgnoreCase("")) {
			commentTxt.setText(strippedComment);

			// The avatar URL is built from the user id plus the avatar name with a "_130.jpg"
			// suffix and cached for one day. A null or empty avatar falls back to the bundled
			// noavatar drawable.
			if (record.avatar != null && !record.avatar.equals("")) {
				String imageFullPath = "http://files.app.example/pictures//" + record.user_id + "/"
						+ record.avatar + "_130.jpg";
				UrlImageViewHelper.setUrlDrawable(userAvatar, imageFullPath, null, UrlImageViewHelper.CACHE_DURATION_ONE_DAY);
			} else {
				userAvatar.setImageResource(R.drawable.noavatar);
			}

			// ctime is read as epoch milliseconds. A non-numeric value throws
			// NumberFormatException here, after the text is set but before the row is added.
			date.setText(TimeAgo.toDuration(System.currentTimeMillis() - Long.parseLong(record.ctime)));

			username.setText(record.username);

			// For position 0 the row lands at index 0 and its spacer at index 1, so the spacer
			// sits under the new row.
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
	 * Hides the soft keyboard of whichever dialog view has focus before dismissing, so the
	 * keyboard does not stay open over the activity.
	 */
	public void DismissWindow() {
		View view = myDialog.getCurrentFocus();

		if (view != null) {
			InputMethodManager imm = (InputMethodManager) MokaCompSlidingActivity.mMokaSlidePlayerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		myDialog.dismiss();
	}

	/**
	 * Shows the shared static dialog, which is the one built by the most recent constructor.
	 */
	public void ShowWindow() {
		myDialog.show();
	}
}
