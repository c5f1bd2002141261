/*
 * Feeds ProfileSong search results to an AdapterView, one row per song with its title, artist and
 * an album cover loaded from a URL. Rows are inflated once and recycled through a holder kept in
 * the view tag. The context must be an Activity, because getView casts it to get its layout
 * inflater.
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

public class SearchResultArtistAdapter extends ArrayAdapter<ProfileSong> {

    private int layoutResourceId;
    private Context context;
    private List<ProfileSong> data = null;

    public SearchResultArtistAdapter(Context context, int layoutResourceId, List<ProfileSong> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ArtistItemHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ArtistItemHolder();
            holder.imgUser = (ImageView) row.findViewById(R.id.search_res_album_cover);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.searcg_res_pbar);
            holder.song_title = (TextView) row.findViewById(R.id.search_res_artist_title);
            holder.artist = (TextView) row.findViewById(R.id.search_res_artist_text);


            row.setTag(holder);
        } else {
            holder = (ArtistItemHolder) row.getTag();
        }

        ProfileSong search = data.get(position);


        // The cover URL joins b_file_name and album with no separator and then adds a fixed
        // suffix; a null field becomes the text null inside the URL.
        String albumCoverURL = "http://files.demo.karaoke-app.example/bases/" + search.b_file_name + search.album + "_1_1_150.jpg";
        Log.d("Artist", albumCoverURL);
        // Each bind, new or recycled, starts a load for its own URL, so a reused row replaces the
        // cover it showed before; 86400000 ms is one day.
        UrlImageViewHelper.setUrlDrawable(holder.imgUser, albumCoverURL, null, 86400000L);


        holder.artist.setText(search.artist);
        holder.song_title.setText(search.title);


        // The progress bar is hidden on every bind, so no row, new or recycled, ever shows it.
        holder.progressBar.setVisibility(View.INVISIBLE);

        return row;
    }

    public int getSize() {
        return data.size();
    }

    static class ArtistItemHolder {
        ImageView imgUser;
        TextView song_title;
        TextView artist;
        ProgressBar progressBar;
    }
}
