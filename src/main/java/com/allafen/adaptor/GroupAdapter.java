/*
 * Shows a list of group models as rows of the groups_list layout. Each row gets the group name, a
 * thumbnail read from a JSON image field, and either a subscribe icon or a progress bar with a
 * percent label, depending on the row's subscribe flag. A header label above a row is shown or
 * hidden by comparing that flag with the previous row's, so the order of the list decides where
 * the "New Groups" header falls. Row taps go to the listener given to setClickEvents, with the
 * row's current adapter position.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allafen.R;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.UIUtils;
import com.allafen.modal.GroupModal;
import com.allafen.services.AppController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    /**
     * Backing list, held by reference; getItemCount, binding and the header check all read from it
     * by position.
     */
    private List<GroupModal> mGroupList;
    private Context mContext;
    public OnItemClickListener onItemClickListener;

    public GroupAdapter(List<GroupModal> groupList, Context context) {
        mGroupList = groupList;
        mContext = context;
    }

    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public GroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groups_list, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mGroupImage, imgSubscribe;
        private TextView mGroupName, tvIsSubscribe;
        ProgressBar progress_button;
        private TextView tvProgressText;

        private ViewHolder(View itemView) {
            super(itemView);
            tvProgressText = itemView.findViewById(R.id.tvProgressText);
            progress_button = itemView.findViewById(R.id.progress_button);
            imgSubscribe = itemView.findViewById(R.id.imgSubscribe);
            mGroupImage = itemView.findViewById(R.id.group_img);
            mGroupName = itemView.findViewById(R.id.group_name);
            tvIsSubscribe = itemView.findViewById(R.id.tvIsSubscribe);
            // The tap reports getAdapterPosition() at tap time rather than the bind position, with
            // an empty string as the second argument.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onCLickItem(getAdapterPosition(), "");
                }
            });
        }
    }

    // Code for the fixed section header
    private void showStickyHeaderDate(int position, TextView tvIsSubscribe) {
        // Row 0 always shows "Current Groups". Each later row shows "New Groups" only where its
        // flag differs, ignoring case, from the row above, and hides the label otherwise. Example:
        // flags "true", "true", "false" give "Current Groups", hidden, "New Groups". Every branch
        // sets visibility, so a recycled view never keeps an old header.
        if (position > 0) {
            String previousItem = mGroupList.get(position - 1).getIs_subscribe();
            String currentItem = mGroupList.get(position).getIs_subscribe();
            if (currentItem.equalsIgnoreCase(previousItem)) {
                tvIsSubscribe.setVisibility(View.GONE);
            } else {
                tvIsSubscribe.setVisibility(View.VISIBLE);
                tvIsSubscribe.setText("New Groups");
            }
        } else {
            tvIsSubscribe.setVisibility(View.VISIBLE);
            tvIsSubscribe.setText("Current Groups");
        }
    }

    @Override
    public void onBindViewHolder(GroupAdapter.ViewHolder holder, final int position) {
        try {
            holder.mGroupName.setText(mGroupList.get(position).getGroupName());
            // Convert string to json object
            JSONObject jsonObj = new JSONObject(mGroupList.get(position).getGroupImage());
            // With no top-level "url", the row gets the placeholder. With "url" present but no
            // "thumb" object, JSONException sends the row to the placeholder.
            if (jsonObj.has("url")) {
                // The thumbnail path comes from the nested "thumb" object and is appended to
                // RestAPIURLs.restAPI[1]. Glide first shows a half-size thumbnail and caches both
                // source and resized images on disk.
                JSONObject thumbImage_JSONObject = jsonObj.getJSONObject("thumb");
                String thumbImage_URL = thumbImage_JSONObject.getString("url");
                Glide.with(mContext)
                        .load(RestAPIURLs.restAPI[1] + thumbImage_URL)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.mGroupImage);
            } else {
                UIUtils.loadPlaceholder(mContext, holder.mGroupImage);
            }
        } catch (final NullPointerException e) {
            Log.d(AppController.TAG, "onBindViewHolder: " + e);
            UIUtils.loadPlaceholder(mContext, holder.mGroupImage);
        } catch (final JSONException e) {
            Log.d(AppController.TAG, "onBindViewHolder: " + e);
            UIUtils.loadPlaceholder(mContext, holder.mGroupImage);
        }

        // A flag of "false", in any case, means not subscribed: the subscribe icon shows and the
        // progress views hide. Any other value shows the progress views instead.
        if (mGroupList.get(position).getIs_subscribe().equalsIgnoreCase("false")) {
            holder.imgSubscribe.setVisibility(View.VISIBLE);
            holder.progress_button.setVisibility(View.GONE);
            holder.tvProgressText.setVisibility(View.GONE);
        } else {
            holder.imgSubscribe.setVisibility(View.GONE);
            holder.progress_button.setVisibility(View.VISIBLE);
            holder.tvProgressText.setVisibility(View.VISIBLE);
        }

        if (mGroupList.get(position).getTotal_episodes() != 0) {
            // Progress is (played + completed) / total episodes as a percent. Example: 2 played
            // and 1 completed of 4 gives 75.0, so the bar gets 75 and the label reads "75%". The
            // zero check above keeps this from dividing by zero.
            double percentage = ((double) (mGroupList.get(position).getPlayed_count() +
                    mGroupList.get(position).getCompleted_count())
                    / (double) mGroupList.get(position).getTotal_episodes()) * 100.0;
            // The int cast truncates before Math.ceil, so ceil gets a whole number and the bar
            // value equals the label value. Example: 2 of 3 gives 66.67, shown as 66 on both.
            double ceil = Math.ceil((int) percentage);
            int computedpercentage = (int) percentage;
            holder.progress_button.setProgress((int) ceil);
            holder.tvProgressText.setText(computedpercentage + "%");
        } else {
            holder.progress_button.setProgress(0);
            holder.tvProgressText.setText(0 + "%");
        }
        showStickyHeaderDate(position, holder.tvIsSubscribe);
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 only for a flag exactly equal to "true", matching case, and 0 for anything
        // else.
        super.getItemViewType(position);
        if (mGroupList.get(position).getIs_subscribe().equals("true"))
            return 1;
        else
            return 0;
    }
}
