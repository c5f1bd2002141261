/*
 * Binds SingASongRecord entries to rows with album art, title, artist, an optional play button and
 * a mic button. getView reuses recycled rows through a SingASongHolder tag, then rebinds the text,
 * the image and both click listeners for the record at that position. Both listeners reach the
 * screen through the static MokaSingASongActivity.mSingASongActivity, so that field must be set
 * while this list is shown.
 */
package com.zenrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.activity.MokaSingASongActivity;
import com.zenrotro.activity.SimplePlayVideoActivity;
import com.zenrotro.app.UStarApp;
import com.zenrotro.data.SingASongRecord;
import com.zenrotro.tv.R;

import java.util.List;

public class SingASongRecordAdapter extends ArrayAdapter<SingASongRecord> {
    private Context context;
    private int layoutResourceId;
    private List<SingASongRecord> data = null;

    public SingASongRecordAdapter(Context context, int layoutResourceId, List<SingASongRecord> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SingASongHolder holder = null;

        if (row == null) {
            // The cast requires an Activity context; any other Context type throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new SingASongHolder();
            holder.imgAlbum = (ImageView) row.findViewById(R.id.sing_row_artist_img);
            holder.txtSongName = (TextView) row.findViewById(R.id.sing_row_songname);
            holder.txtSongArtist = (TextView) row.findViewById(R.id.sing_row_artist);
            holder.playBtn = (ImageView) row.findViewById(R.id.celeb_duet_play_btn);
            holder.MicBtn = (ImageView) row.findViewById(R.id.base_mic_rec_btn);
            row.setTag(holder);
        } else {
            holder = (SingASongHolder) row.getTag();
        }

        // song is final so each listener built below captures this row's record. Listeners are set
        // again on every bind, so a recycled row acts on its current record.
        final SingASongRecord song = data.get(position);
        // album_img is used as the full image address, and the image is cached for up to one day
        // in milliseconds.
        UrlImageViewHelper.setUrlDrawable(holder.imgAlbum, song.album_img,
                null, 24 * 60 * 60 * 1000);
        holder.txtSongName.setText(song.title);
        holder.txtSongArtist.setText(song.artist);
        // Only non-solo records show the play button. Solo records hide it with GONE, so it takes
        // no space and its older listener cannot be clicked.
        if(!song.isSolo)
        {
	        holder.playBtn.setVisibility(View.VISIBLE);
	        holder.playBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	// Sends videoURL as the String parameter "url" and sets MokaSingASongActivity
	            	// as the class goBack returns to. startNewActivity then opens
	            	// SimplePlayVideoActivity and finishes the sing activity.
	            	UStarApp.gNavigationHelper.addParameter("url", song.videoURL);
            		UStarApp.gNavigationHelper.setFromActivity(MokaSingASongActivity.mSingASongActivity);
            		UStarApp.gNavigationHelper.setPrevCls(MokaSingASongActivity.class);
            		UStarApp.gNavigationHelper.startNewActivity(
            				MokaSingASongActivity.mSingASongActivity, SimplePlayVideoActivity.class);
	            }
	        });
        }
        else
        {
	        holder.playBtn.setVisibility(View.GONE);
        }
        holder.MicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Hands the whole record to the sing activity's current fragment, which handles
            	// downloading and starting the song.
            	MokaSingASongActivity.mSingASongActivity.GetCurrentFragment().handleDownloadAndSing(song);
            }
        });
        return row;
    }

    static class SingASongHolder {
        ImageView imgAlbum;
        TextView txtSongName;
        TextView txtSongArtist;
        ImageView playBtn;
        ImageView MicBtn;
    }

    /**
     * Returns the size of the list given to the constructor.
     */
    public int getSize() {
        return data.size();
    }
}
