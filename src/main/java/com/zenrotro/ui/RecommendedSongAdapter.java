/*
 * Feeds ProfileSong items to an AdapterView and shows each user's avatar. The avatar is loaded
 * from a URL built from user_id and avatarURL, or a fixed no-avatar image is used. Rows are
 * inflated once and then recycled, with a holder in the view tag caching their child views. The
 * context must be an Activity, because getView casts it to get its layout inflater.
 */
package com.zenrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

import java.util.List;

public class RecommendedSongAdapter extends ArrayAdapter<ProfileSong> {

    private int layoutResourceId;
    private Context context;
    private List<ProfileSong> data = null;

    public RecommendedSongAdapter(Context context, int layoutResourceId, List<ProfileSong> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecommendedSongHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecommendedSongHolder();
            holder.imgUser = (ImageView) row.findViewById(R.id.recommended_users);

            holder.progressBar = (ProgressBar) row.findViewById(R.id.moka_recommended_user_pbar);

            // Keeping the holder as the tag lets recycled rows skip findViewById; a recycled row
            // must come from this adapter's layout, or the cast below fails.
            row.setTag(holder);
        } else {
            holder = (RecommendedSongHolder) row.getTag();
        }

        ProfileSong profileSong = data.get(position);

        if (profileSong.avatarURL != null && !profileSong.avatarURL.equals("")) {
            String avatar_url = "http://files.karaoke-app.example/pictures//" + profileSong.user_id + "/" + profileSong.avatarURL + "_600.jpg";
            // The final argument, 86400000 ms, is one day.
            UrlImageViewHelper.setUrlDrawable(holder.imgUser, avatar_url, null, 86400000L);
        } else {
            // Setting the image here matters for recycled rows, which would otherwise keep the
            // previous user's avatar.
            holder.imgUser.setImageResource(R.drawable.noavatar);
        }

        holder.progressBar.setVisibility(View.INVISIBLE);

        return row;
    }

    public int getSize() {
        return data.size();
    }

    static class RecommendedSongHolder {
        ImageView imgUser;
        ProgressBar progressBar;
        String url;
    }
}
