/*
 * Lists group models as rows of adapter_group with a name, a thumbnail read from a JSON image
 * field, and a check mark for selected groups. Taps go to the listener given to setClickEvents
 * with the row's adapter position. The selection flag is only read from the model here, never
 * changed, so a caller that changes it must refresh the adapter to move the check mark.
 */
package com.allafen.adaptor;

import android.content.Context;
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
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.UIUtils;
import com.allafen.modal.GroupModal;
import com.allafen.services.AppController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPopupAdapter extends RecyclerView.Adapter<GroupPopupAdapter.ViewHolder> {

    private List<GroupModal> mGroupList;
    private Context mContext;
    public OnItemClickListener onItemClickListener;

    public GroupPopupAdapter(List<GroupModal> groupList, Context context) {
        mGroupList = groupList;
        mContext = context;
    }

    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public GroupPopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_group, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mGroupImage, imgChecked;
        private TextView mGroupName;

        private ViewHolder(View itemView) {
            super(itemView);
            mGroupImage = itemView.findViewById(R.id.imgGroup);
            mGroupName = itemView.findViewById(R.id.tv_group_name);
            imgChecked = itemView.findViewById(R.id.imgChecked);
            // Reports getAdapterPosition() at tap time, which follows moves in the list, and
            // passes an empty string as the second argument.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onCLickItem(getAdapterPosition(), "");
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // No top-level "url", or either exception, for example an unparseable image field or a
        // missing "thumb" object, swaps in the bundled placeholder drawable.
        try {
            // The name is set inside the try, so if reading it throws a NullPointerException, the
            // image step is skipped and the placeholder is loaded.
            holder.mGroupName.setText(mGroupList.get(position).getGroupName());
            // Convert string to json object
            JSONObject jsonObj = new JSONObject(mGroupList.get(position).getGroupImage());
            if (jsonObj.has("url")) {
                JSONObject thumbImage_JSONObject = jsonObj.getJSONObject("thumb");
                String thumbImage_URL = thumbImage_JSONObject.getString("url");
                // The thumb URL is appended to RestAPIURLs.restAPI[1]. Glide shows a half-size
                // thumbnail first and caches both source and resized images on disk.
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
        // INVISIBLE rather than GONE keeps the check mark's space, so rows keep the same layout
        // whether selected or not. It is set on every bind, so recycled rows never keep a stale
        // mark.
        if (mGroupList.get(position).getSelected()) {
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgChecked.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }
}
