/*
 * Fills a translucent profile popup from one USUser record (avatar, name, about text and song,
 * vote and fav counts) and logs a screen event when built. Close logs and dismisses; go-to-profile
 * halts the current video, loads navigation parameters and opens the profile screen from the
 * sliding player activity. Nothing appears until ShowWindow is called, and each instance owns its
 * own dialog.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaCompSlidingActivity;
import com.zenrotro.activity.MokaProfileActivity;
import com.zenrotro.tv.R;
import com.zenrotro.user.USUser;
import com.zenrotro.util.AppUtil;

@SuppressWarnings("unused")
public class PlayerProfileDialog {

	private TextView mUsername;
	private Dialog myDialog;
	public ProgressBar mProgressbar;
	private USUser mDataRecord;
	private Context mContext;

	public PlayerProfileDialog(final Context context, USUser dataRecord) {
		mContext = context;
		mDataRecord = dataRecord;

		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		myDialog.setContentView(R.layout.moka_player_profile_dialog);

		AppUtil.sendGAScreenEvent("Profile popup");

		ImageView closeBtn = (ImageView) myDialog
				.findViewById(R.id.moka_player_profile_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.sendGAEvent("X button","press", "Profile popup");
				DismissWindow();
			}
		});

		ImageView avatarImg = (ImageView) myDialog
				.findViewById(R.id.moka_player_profile_img);
		// A null or empty avatarURL falls back to the bundled no-avatar image; otherwise the image
		// path joins the base folder, userid, avatarURL and a _130.jpg suffix.
		if (mDataRecord.avatarURL == null || mDataRecord.avatarURL.equals("")) {
			avatarImg.setImageResource(R.drawable.noavatar);

		} else {

			String image_full_path = "http://files.media.example/pictures//"
					+ mDataRecord.userid + "/" + mDataRecord.avatarURL
					+ "_130.jpg";

			// cache the avatar for one day
			UrlImageViewHelper.setUrlDrawable(avatarImg, image_full_path, null,
					86400000L);
		}

		mUsername = (TextView) myDialog
				.findViewById(R.id.moka_player_profile_username);

		mUsername.setText(mDataRecord.username);

		TextView aboutTxt = (TextView) myDialog
				.findViewById(R.id.moka_player_profile_text);
		aboutTxt.setText(UpdateAboutText(mDataRecord.about));

		// Songs Value
		TextView songsTxt = (TextView) myDialog
				.findViewById(R.id.player_profile_songs);

		// songs must be non-null here. A literal "null" in any letter case is written back into
		// the record as "0", changing the caller's USUser; votes and favs below follow the same
		// rule.
		if (mDataRecord.songs.equalsIgnoreCase("null"))
			mDataRecord.songs = "0";

		songsTxt.setText(UpdateAboutText(mDataRecord.songs));

		// Votes Value
		TextView votesTxt = (TextView) myDialog
				.findViewById(R.id.player_profile_votes);
		if (mDataRecord.votes.equalsIgnoreCase("null"))
			mDataRecord.votes = "0";

		votesTxt.setText(UpdateAboutText(mDataRecord.votes));

		// Favs Value
		TextView favsTxt = (TextView) myDialog
				.findViewById(R.id.player_profile_favs);

		if (mDataRecord.favs.equalsIgnoreCase("null"))
			mDataRecord.favs = "0";

		favsTxt.setText(UpdateAboutText(mDataRecord.favs));

		Button goToProfile = (Button) myDialog
				.findViewById(R.id.moka_player_gotoprofile_btn);
		goToProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.sendGAEvent("Go to profile button","press", "Profile popup");
				
				// The current fragment's video player is stopped, then released, before any
				// navigation state is set or the profile screen is started.
				MokaCompSlidingActivity.mMokaSlidePlayerActivity
						.GetCurrentFragment().StopVideoPlayer();
				MokaCompSlidingActivity.mMokaSlidePlayerActivity
							.GetCurrentFragment().ReleaseVideoPlayer();
				
				// Parameters are reset before user_id and own_profile are added; own_profile is
				// true only when the record's userid matches the signed-in user's id, ignoring
				// case.
				UStarApp.gNavigationHelper.resetParamArrays();
				UStarApp.gNavigationHelper.addParameter("user_id",
						mDataRecord.userid);
				if (mDataRecord.userid
						.equalsIgnoreCase(UStarApp.gMokaUser.userid))
					UStarApp.gNavigationHelper.addParameter("own_profile",
							Boolean.valueOf(true));
				else
					UStarApp.gNavigationHelper.addParameter("own_profile",
							Boolean.valueOf(false));

				// The sliding player activity is recorded as origin and previous class before it
				// starts the profile activity.
				UStarApp.gNavigationHelper.setFromActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity);
				UStarApp.gNavigationHelper.setPrevCls(MokaCompSlidingActivity.class);
				UStarApp.gNavigationHelper.startNewActivity(MokaCompSlidingActivity.mMokaSlidePlayerActivity,MokaProfileActivity.class);

			}
		});
	}

	/**
	 * Maps null or exactly "null" to an empty string and truncates text longer than 20 characters
	 * to its first 20, so a 26-letter string keeps letters 1 to 20; shorter text passes through
	 * unchanged.
	 */
	public String UpdateAboutText(String value) {
		if (value == null)
			return "";
		else if (!value.equals("null")) {
			if (value.length() > 20)
				return value.substring(0, 20);
			else
				return value;
		} else
			return "";
	}

	public void DismissWindow() {
		myDialog.dismiss();
	}

	public void ShowWindow() {
		myDialog.show();
	}
}
