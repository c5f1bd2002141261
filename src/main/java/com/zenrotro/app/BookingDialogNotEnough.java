/*
 * Shows a song's details in a translucent dialog as soon as it is constructed, in two stages.
 * Stage one offers share, play and a use-karabucks button. Pressing that button hides stage one
 * and the button itself, shows stage two with the user's current credits, and only then wires the
 * confirm button. Confirm calls AddSongToQueue on the booking activity's static instance with the
 * third flag true.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.BookingActivity;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

public class BookingDialogNotEnough {
	/**
	 * Static, so Close on any instance dismisses the most recently built dialog. The click
	 * handlers below also look up views through this shared field.
	 */
	private static Dialog myDialog;
	protected static final String TAG = "US " + BookingDialogNotEnough.class.getName();

	private Context mContext;
	private ProfileSong mDataRecord;

	public BookingDialogNotEnough(Context context, ProfileSong datarecord) {
		this.mContext = context;
		mDataRecord = datarecord;
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.booking_not_enough_dialog);

		ImageView img = (ImageView) myDialog.findViewById(R.id.booking_not_enough_img);
		// Cached for one day, since 86400000 ms is 24 hours.
		UrlImageViewHelper.setUrlDrawable(img, mDataRecord.album, null, 86400000L);

		TextView title = (TextView) myDialog.findViewById(R.id.book_not_enough_title);

		TextView artist = (TextView) myDialog.findViewById(R.id.book_not_enough_artist);

		TextView likes = (TextView) myDialog.findViewById(R.id.not_enough_like);

		ImageView playBtn = (ImageView) myDialog.findViewById(R.id.not_enough_play_song);

		ImageView shareIcon = (ImageView) myDialog.findViewById(R.id.share_icon_view);

		TextView shareText = (TextView) myDialog.findViewById(R.id.not_enough_share);

		shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookingActivity.mBookingActivity.shareSong(mDataRecord);

			}
		});

		shareText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookingActivity.mBookingActivity.shareSong(mDataRecord);

			}
		});

		title.setText(mDataRecord.title);
		artist.setText(mDataRecord.artist);
		likes.setText(mDataRecord.likes);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookingActivity.mBookingActivity.playVideo(mDataRecord);

			}
		});

		final Button useKarabucks = (Button) myDialog.findViewById(R.id.use_karabucks_btn);
		useKarabucks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout stage_1 = (LinearLayout) myDialog.findViewById(R.id.not_enough_stage_1);
				// INVISIBLE, rather than GONE, keeps the space of the stage-one layouts reserved,
				// so the layout does not shift when stage two appears.
				stage_1.setVisibility(View.INVISIBLE);
				LinearLayout stage_1_bottom = (LinearLayout) myDialog
						.findViewById(R.id.not_enough_stage_1_bottom);
				stage_1_bottom.setVisibility(View.INVISIBLE);

				LinearLayout stage_2 = (LinearLayout) myDialog.findViewById(R.id.not_enough_stage_2);
				stage_2.setVisibility(View.VISIBLE);

				TextView karabucks = (TextView) myDialog.findViewById(R.id.booking_karabucks_number);
				// Prefixing "" turns the credits into text through string concatenation.
				karabucks.setText("" + UStarApp.gMokaUser.credits);

				// Hiding the button prevents a second press from running the stage switch again.
				useKarabucks.setVisibility(View.INVISIBLE);

				Button confirm = (Button) myDialog.findViewById(R.id.not_enough_confirm);
				// Until this runs the confirm button has no listener, so it does nothing in stage
				// one.
				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog stays open after confirming; closing it is left to Close.
						BookingActivity.mBookingActivity.AddSongToQueue(mDataRecord.song_id, mDataRecord.isSolo, true, mDataRecord);

					}
				});

			}
		});

		myDialog.show();

	}

	public void Close() {
		myDialog.dismiss();
	}

}
