/*
 * Shows a song's cover, title, artist and like count in a translucent dialog as soon as it is
 * constructed. Its share, play and send controls all delegate to the booking activity's static
 * instance. Send calls AddSongToQueue with the third flag false.
 */
package com.zenrotro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.BookingActivity;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

public class BookingDialogEnough {
	/**
	 * Static, so Close on any instance dismisses the dialog that was built last.
	 */
	private static Dialog myDialog;
	protected static final String TAG = "US " + BookingDialogEnough.class.getName();
	
	private Context mContext;
	private ProfileSong mDataRecord;
	
	
	
	
	public BookingDialogEnough(Context context, ProfileSong dataRecord)
	{
		this.mContext=context;
		mDataRecord = dataRecord;
	
		
		myDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		myDialog.setContentView(R.layout.booking_enough_dialog);
		 
		ImageView img = (ImageView) myDialog.findViewById(R.id.booking_enough_img);
		// 86400000 ms is 24 × 60 × 60 × 1000, so the cover image is cached for one day.
		UrlImageViewHelper.setUrlDrawable(img, dataRecord.album, null, 86400000L);
		
		TextView title = (TextView) myDialog.findViewById(R.id.book_enough_title);
		TextView artist = (TextView) myDialog.findViewById(R.id.book_enough_artist);
		TextView likes = (TextView) myDialog.findViewById(R.id.book_enough_like);
		
		ImageView share = (ImageView) myDialog.findViewById(R.id.booking_enough_share_icon);
		TextView shareText = (TextView) myDialog.findViewById(R.id.booking_enough_share_txt);
		
		
		// The share icon and its text label run the same action, so either can be tapped.
		share.setOnClickListener(new View.OnClickListener() {
			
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
		
		ImageView playButton = (ImageView) myDialog.findViewById(R.id.booking_play_song);
		playButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BookingActivity.mBookingActivity.playVideo(mDataRecord);
						
					}
				});
		
		Button send = (Button) myDialog.findViewById(R.id.booking_enough_send_btn);
		send.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap calls AddSongToQueue again, and the dialog is not dismissed
						// here; closing it is left to Close.
						BookingActivity.mBookingActivity.AddSongToQueue(mDataRecord.song_id, mDataRecord.isSolo, false, mDataRecord);
						
					}
				});
		   
		myDialog.show();
		
	}
	
	public void Close()
	{
		myDialog.dismiss();
	}
	
}
