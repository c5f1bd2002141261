/*
 * Binds ProfileSong search results to user rows that show an avatar and an @-prefixed username.
 * Like the title adapter, it reuses recycled rows through a UserItemHolder kept in the row's tag,
 * then fills the views from the song at the requested position.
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
import com.zenrotro.data.ProfileSong;
import com.zenrotro.tv.R;

import java.util.List;

public class SearchResultUserAdapter extends ArrayAdapter<ProfileSong>
{
    private Context context;
    private int layoutResourceId;
    private List<ProfileSong> data = null;

    public SearchResultUserAdapter(Context context, int layoutResourceId,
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
        UserItemHolder holder = null;

        if (row == null)
        {
            // The cast requires the adapter to be built with an Activity context; another Context
            // type throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new UserItemHolder();
            holder.imgUser = (ImageView) row
                    .findViewById(R.id.search_res_user_avatar);
            holder.username = (TextView) row.findViewById(R.id.search_res_username);

            row.setTag(holder);
        }
        else
        {
            holder = (UserItemHolder) row.getTag();
        }

        final ProfileSong song = data.get(position);
        // Both a null and an empty avatarURL fall through to the placeholder image. The else
        // branch also matters for recycled rows, which would otherwise keep the previous user's
        // avatar.
        if (song.avatarURL != null
                && !"".equals(song.avatarURL))
        {
            // The avatar address joins the base path, user_id and avatarURL with "/" separators,
            // then adds a "_600.jpg" suffix.
            String avatar_url = new StringBuilder().append(
            		"http://files.media.example/pictures/").append("/")
            		.append(song.user_id).append("/").append(song.avatarURL).append("_600")
                    .append(".jpg").toString();
		    // The image is cached for one day (24 * 60 * 60 * 1000 milliseconds).
		    UrlImageViewHelper.setUrlDrawable(holder.imgUser, avatar_url,
		            		  null, 24 * 60 * 60 * 1000);
        }
    	else
    		holder.imgUser.setImageResource(R.drawable.noavatar);

        holder.username.setText("@"+song.username);

        return row;
    }

    static class UserItemHolder
    {
        ImageView imgUser;
        TextView username;
    }

    /**
     * Returns the size of the list given to the constructor.
     */
    public int getSize()
    {
        return data.size();
    }
}
