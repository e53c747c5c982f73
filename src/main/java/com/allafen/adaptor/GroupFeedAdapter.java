/*
 * Lists feed items as expandable rows of groups_list_inside. Each row shows a name, a thumbnail, a
 * completed or subscribe icon, and a control bar that is visible only for the expanded item.
 * Tapping a row's container makes it the single expanded item, or, when it is already expanded and
 * is the feed stored under Preferences.KEY_FEED_ID, opens the music player. Either way the whole
 * list is saved as JSON under "updatedFeedList" and every row is rebound. The play and download
 * buttons hand the row's model, position and views to the hosting GroupDetailsActivity, and the
 * cancel button collapses the row.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.allafen.R;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.Preferences;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.Utility.UIUtils;
import com.allafen.activity.GroupDetailsActivity;
import com.allafen.activity.MyMusicPlayerActivity;
import com.allafen.modal.FeedsModal;
import com.allafen.services.AppController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFeedAdapter extends RecyclerView.Adapter<GroupFeedAdapter.ViewHolder> {

    /**
     * Shared with the caller by reference. The click handlers change its expanded flags in place,
     * and the whole list is serialized from it.
     */
    private List<FeedsModal> mGroupFeedList;
    private Context mContext;
    public OnItemClickListener onItemClickListener;

    public GroupFeedAdapter(List<FeedsModal> groupFeedList, Context context) {
        mGroupFeedList = groupFeedList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groups_list_inside, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.mFeedName.setText(mGroupFeedList.get(position).getName());
        // No top-level "url", a JSONException or a NullPointerException loads the placeholder
        // drawable.
        try {
            // Convert string to json object
            JSONObject jsonObj = new JSONObject(mGroupFeedList.get(position).getImage());
            if (jsonObj.has("url")) {
                JSONObject thumbImage_JSONObject = jsonObj.getJSONObject("thumb");
                String thumbImage_URL = thumbImage_JSONObject.getString("url");
                Glide.with(mContext)
                        .load(RestAPIURLs.restAPI[1] + thumbImage_URL)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.imageView);
            } else {
                UIUtils.loadPlaceholder(mContext, viewHolder.imageView);
            }
        } catch (final JSONException e) {
            Log.d(AppController.TAG, "onBindViewHolder: " + e);
            UIUtils.loadPlaceholder(mContext, viewHolder.imageView);
        } catch (NullPointerException ex) {
            Log.d("tag", "onBindViewHolder: " + ex);
            UIUtils.loadPlaceholder(mContext, viewHolder.imageView);
        }

        // Matches "completed" in any case; any other status shows the subscribe icon instead.
        if (mGroupFeedList.get(position).getCompletion_status().equalsIgnoreCase("completed")) {
            viewHolder.imgCompleted.setVisibility(View.VISIBLE);
            viewHolder.imgSubscribe.setVisibility(View.GONE);
        } else {
            viewHolder.imgCompleted.setVisibility(View.GONE);
            viewHolder.imgSubscribe.setVisibility(View.VISIBLE);
        }

        // Visibility is set from the model on every bind, so a recycled view never keeps another
        // row's open controls.
        if (mGroupFeedList.get(position).isExpanded()) {
            viewHolder.llControl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llControl.setVisibility(View.GONE);
        }

        // Listeners are set anew on every bind, replacing those of the recycled view, so each one
        // captures this bind's position and holder. Cancel clears only this row's flag, then a
        // full refresh hides its controls.
        viewHolder.rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGroupFeedList.get(position).setExpanded(false);
                notifyDataSetChanged();
            }
        });

        // mContext must be a GroupDetailsActivity, or this cast throws. The row's progress view and
        // button are passed so the activity can switch between them.
        viewHolder.rel_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GroupDetailsActivity) mContext).playPodcastFromPlayButton(viewHolder.rel_progress, viewHolder.rel_play, mGroupFeedList.get(position), position);
            }
        });

        // Hands the download button rather than the play button, with the same progress view, to
        // the activity's downloadNow.
        viewHolder.rel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GroupDetailsActivity) mContext).downloadNow(viewHolder.rel_progress, viewHolder.rel_download, mGroupFeedList.get(position), position);
            }
        });

        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGroupFeedList != null) {
                    if (mGroupFeedList.size() > 0) {
                        if (position != -1) {
                            // An already expanded row opens the player only when its id equals the
                            // feed id saved in preferences. Otherwise the tap changes nothing, but
                            // it still triggers the save and refresh below.
                            if (mGroupFeedList.get(position).isExpanded()) {
                                if (mGroupFeedList.get(position).getId().equals(Preferences.getData(mContext, Preferences.KEY_FEED_ID))) {
                                    Intent intent = new Intent(mContext, MyMusicPlayerActivity.class);
                                    intent.putExtra("isFromLockScreen", true);
                                    // Both extras read the same KEY_DURATION value:
                                    // currentDuration gets the formatted string from
                                    // convertDuration, and totalDuration gets the raw int.
                                    intent.putExtra("currentDuration", convertDuration(Preferences.getIntData(mContext, Preferences.KEY_DURATION)));
                                    intent.putExtra("totalDuration", Preferences.getIntData(mContext, Preferences.KEY_DURATION));
                                    mContext.startActivity(intent);
                                }
                            } else {
                                // Collapsing every item first keeps at most one row expanded; the
                                // tapped one is then opened.
                                for (int i = 0; i < mGroupFeedList.size(); i++) {
                                    mGroupFeedList.get(i).setExpanded(false);
                                }
                                mGroupFeedList.get(position).setExpanded(true);
                            }
                            if (mGroupFeedList.size() > 0) {
                                // The whole list, expanded flags included, is written to session
                                // storage as Gson JSON under "updatedFeedList". Then
                                // notifyDataSetChanged rebinds every row, because more than one
                                // row's expanded state may have changed.
                                Gson gson = new Gson();
                                String json = gson.toJson(mGroupFeedList);
                                SessionManager sessionManager = new SessionManager();
                                sessionManager.setStringValue(mContext, "updatedFeedList", json);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up each view once when the layout is inflated, so binding only sets values and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFeedName;
        private ImageView imageView, imgCompleted, imgSubscribe;
        LinearLayout llControl, llContainer;
        RelativeLayout rel_play, rel_progress, rel_download, rel_cancel;

        public ViewHolder(View view) {
            super(view);
            mFeedName = view.findViewById(R.id.group_name);
            imageView = view.findViewById(R.id.group_img);
            imgCompleted = view.findViewById(R.id.imgCompleted);
            imgSubscribe = view.findViewById(R.id.imgSubscribe);
            llControl = view.findViewById(R.id.llControl);
            rel_play = view.findViewById(R.id.rel_play);
            rel_progress = view.findViewById(R.id.rel_progress);
            rel_download = view.findViewById(R.id.rel_download);
            rel_cancel = view.findViewById(R.id.rel_cancel);
            llContainer = view.findViewById(R.id.llContainer);
        }
    }

    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mGroupFeedList.size();
    }

    /**
     * Turns milliseconds into "h:m:ss" when there are whole hours, else "m:ss". Minutes are
     * zero-padded only when zero. Example: 3,723,000 ms gives 1 hour, 2 minutes and a leftover of 3000, so the
     * result is "1:2:03".
     */
    public String convertDuration(long duration) {
        long hours;
        try {
            hours = (duration / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Minutes are what is left after whole hours, counted in whole minutes; integer division
        // pushes the rest into the seconds step.
        long minutes = (duration - hours * (1000 * 60 * 60)) / (1000 * 60);
        String minutes_string = String.valueOf(minutes);
        // Example: 5,000 ms has 0 minutes, so the result is "00:05", while 65,000 ms has 1 minute
        // and gives "1:05".
        if (minutes_string.equals("0"))
            minutes_string = "00";
        // The last part is the leftover seconds
        String remainder_string = String.valueOf((duration - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000);
        String seconds_string = "00";
        // A leftover of one digit is padded with a leading zero.
        if (remainder_string.length() >= 2) {
            seconds_string = remainder_string;
        } else {
            seconds_string = "0" + remainder_string;
        }
        // The hours part is left unpadded, and it is left out entirely below one hour.
        if (hours > 0)
            return hours + ":" + minutes_string + ":" + seconds_string;
        else
            return minutes_string + ":" + seconds_string;
    }
}
