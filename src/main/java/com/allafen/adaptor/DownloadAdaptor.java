/*
 * Lists downloaded episodes in a RecyclerView, one row per FeedsModal in the list given to the
 * constructor, each with a title, a thumbnail and a delete icon. Tapping a row writes that
 * episode's offline path, name, image, ids and other fields into Preferences, then opens
 * MyMusicPlayerActivity with the episode and an isAudioDownloaded flag. Tapping the delete icon
 * goes to the listener set through setItemClick, along with the row position. The adapter keeps
 * the caller's list reference, so changes to that list appear only after a notify call.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allafen.R;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.activity.MyMusicPlayerActivity;
import com.allafen.modal.FeedsModal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAdaptor extends RecyclerView.Adapter<DownloadAdaptor.ViewHolder> {

    /**
     * Receives delete taps; it stays null until setItemClick is called, so it must be set before
     * any delete icon is tapped.
     */
    OnItemClickListener onItemClickListener;

    private List<FeedsModal> feedsList;
    private int rowLayout;
    private Context mContext;
    private static final String TAG = "tag";



    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public ImageView img_delete,img_podcast;

        public ViewHolder(View v) {
            super(v);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            img_delete = (ImageView) v.findViewById(R.id.img_delete);
            img_podcast = v.findViewById(R.id.img_podcast);

            // MYConstant is built from mContext, which the constructor has already set before
            // RecyclerView asks for any holder.
            MYConstant constant = new MYConstant(mContext);
            constant.setFontStyleBold(tv_title);
            constant.setTextRegular(img_delete);


            // The row click reads getAdapterPosition() when the tap happens, not at bind time, so
            // it opens the episode that is in that row now.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the shared Preferences.isPlay flag before the player is launched.
                    Preferences.isPlay = false;
                    Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                    intent.putExtra("song", feedsList.get(getAdapterPosition()));
                    intent.putExtra("isAudioDownloaded", true);

                    // The stored URL is the episode's local offline path. The name is written
                    // under both KEY_TITLE and KEY_NAME, and the id under both KEY_IDD and
                    // KEY_FEED_ID.
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getOfflinePath(),Preferences.KEY_URL);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getName(),Preferences.KEY_TITLE);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getEpisode(),Preferences.KEY_AUTHOR);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getImage(),Preferences.KEY_IMAGE);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getName(),Preferences.KEY_NAME);
                    Preferences.setIntData(mContext,getAdapterPosition(),Preferences.KEY_FEED_POSITION);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getId(),Preferences.KEY_IDD);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getId(),Preferences.KEY_FEED_ID);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getDescription(),Preferences.KEY_DESCRIPTION);


                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getOrganization_name(),Preferences.KEY_ORGANISATION);
                    Preferences.setData(mContext,feedsList.get(getAdapterPosition()).getTag_users_email(),Preferences.KEY_TAG_USER);


                    // Launched last, after every preference value has been written.
                    mContext.startActivity(intent);
                }
            });


        }

    }

    /**
     * Keeps the list by reference, along with the layout resource inflated for every row and the
     * context used for fonts, image loading and starting the player.
     */
    public DownloadAdaptor(List<FeedsModal> feedsList, int rowLayout, Context context) {
        try {
            this.feedsList = feedsList;
            this.rowLayout = rowLayout;
            this.mContext = context;
        } catch (NullPointerException e) {
            Log.d(TAG, "DownloadAdaptor: " + e.getMessage());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {

            holder.tv_title.setText(feedsList.get(position).getName());

            try{

                // The image field is parsed as JSON, and its thumb.url path is appended to
                // RestAPIURLs.restAPI[1]. Text that is not JSON, or that has no thumb.url, raises
                // JSONException and falls back to the bundled drawable.
                JSONObject jsonObject = new JSONObject(feedsList.get(position).getImage());
                jsonObject.has("url");

                String thumb = jsonObject.getJSONObject("thumb").getString("url");
                // thumbnail(0.5f) shows a half-size preview while the full image loads, and
                // DiskCacheStrategy.ALL caches both the source and the resized result.
                Glide.with(mContext).load(RestAPIURLs.restAPI[1]+thumb).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_podcast);

            }catch (JSONException e){

                Glide.with(mContext).load(R.drawable.me).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_podcast);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The delete listener captures the bind-time position and always sends an empty string as
        // the second argument.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onCLickItem(position,"");
            }
        });
    }


    public void setItemClick(OnItemClickListener onItemClickListener1) {
        try {
            this.onItemClickListener = onItemClickListener1;
        } catch (NullPointerException e) {
            Log.d(TAG, "setItemClick: " + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return feedsList.size();
    }

}
