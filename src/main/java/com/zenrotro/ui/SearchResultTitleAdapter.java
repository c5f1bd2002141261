/*
 * Binds ProfileSong search results to list rows that show an album cover, a song title and an
 * artist. getView inflates a new row only when the list offers no recycled view. It caches the
 * row's child views in a TitleItemHolder stored as the row's tag, then fills them from the song at
 * the requested position.
 */
package com.zenrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

import java.util.List;

public class SearchResultTitleAdapter extends ArrayAdapter<ProfileSong>
{
    private Context context;
    private int layoutResourceId;
    private List<ProfileSong> data = null;

    public SearchResultTitleAdapter(Context context, int layoutResourceId,
            List<ProfileSong> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        TitleItemHolder holder = null;

        if (row == null)
        {
            // The context must be an Activity, since it is cast to one to get the inflater; any
            // other Context type throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TitleItemHolder();
            holder.imgUser = (ImageView) row
                    .findViewById(R.id.search_res_title_album_cover);
            holder.progressBar = (ProgressBar) row
                    .findViewById(R.id.search_res_title_pbar);
            holder.song_title = (TextView) row
                    .findViewById(R.id.search_res_artist_title);
            holder.artist = (TextView) row
                    .findViewById(R.id.search_res_artist_text);

            // Keeping the holder as the tag lets later recycles of this row skip the findViewById
            // lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (TitleItemHolder) row.getTag();
        }
        final ProfileSong song = data.get(position);
        // The cover address is the base path, then b_file_name and album appended directly with no
        // separator, then a fixed size suffix.
        String albumCoverURL = new StringBuilder().append("http://files.demo.media.example/bases/").append(song.b_file_name).append(song.album).append("_1_1_150.jpg").toString();  
        Log.d("Title", albumCoverURL);
        // 24 * 60 * 60 * 1000 is one day in milliseconds, given to the library as how long its
        // cached copy of the image may be reused.
        UrlImageViewHelper.setUrlDrawable(holder.imgUser, albumCoverURL,
	            		  null, 24 * 60 * 60 * 1000);

        holder.artist.setText(song.artist);
        holder.song_title.setText(song.title);
        // The progress bar is hidden on every bind, so a recycled row never shows it.
        holder.progressBar.setVisibility(View.INVISIBLE);

        return row;
    }

    static class TitleItemHolder
    {
        ImageView imgUser;
        TextView song_title;
        TextView artist;
        ProgressBar progressBar;
    }

    /**
     * Returns the size of the list passed to the constructor, read through the data field.
     */
    public int getSize()
    {
        return data.size();
    }
}
