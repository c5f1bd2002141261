/*
 * Shows a full-screen translucent dialog summarising a finished booking, filled from the given
 * ProfileSong: album art loaded from a URL, plus title, artist and likes. The play button asks the
 * booking activity's shared static instance to play the song. Dismissing the dialog makes that
 * activity reload its data.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.BookingActivity;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

public class BookingFinishdialog {

	private Context mContext;
	private ProfileSong mDataRecord;
	/**
	 * Static, so each new instance replaces the dialog held here, and only the most recent one
	 * stays reachable.
	 */
	private static Dialog myDialog = null;
	
	protected static final String TAG = "US " + BookingFinishdialog.class.getName();
	
	public BookingFinishdialog(Context context, ProfileSong datarecord){		
		mContext = context;
		mDataRecord = datarecord;
		
		myDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.booking_finished_dialog);
				
		ImageView img = (ImageView)myDialog.findViewById(R.id.booking_finish_img);
		// The last argument is the image cache duration in milliseconds: 1000 * 60 * 60 * 24 =
		// 86,400,000, which is one day.
		UrlImageViewHelper.setUrlDrawable(img, mDataRecord.album, null, 1000 * 60 * 60 * 24);
		TextView likes = (TextView)myDialog.findViewById(R.id.book_finish_like);
		TextView artist = (TextView)myDialog.findViewById(R.id.book_finish_artist);
		TextView title = (TextView)myDialog.findViewById(R.id.book_finish_title);
		
		title.setText(mDataRecord.title);
		artist.setText(mDataRecord.artist);
		likes.setText(mDataRecord.likes);
		
		ImageView play = (ImageView)myDialog.findViewById(R.id.booking_finish_play_song);
		play.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				BookingActivity.mBookingActivity.playVideo(mDataRecord);
			}
		});
		
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, however it happens, so the booking screen reloads its
				// data after each booking dialog closes.
				BookingActivity.mBookingActivity.GetData();
			}
		});
		
		myDialog.show();			
	}
}
