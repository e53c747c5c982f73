package com.allafen.adaptor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allafen.R;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.database.AudioArchiveModel;

import java.io.File;
import java.util.List;

/**
 * Lists archived recordings with a title, a type, a sent or failed state and an optional image
 * file.
 */
public class AudioArchiveAdapter extends RecyclerView.Adapter<AudioArchiveAdapter.ViewHolder> {
    private List<AudioArchiveModel> mGroupFeedList;
    private Context mContext;
    public OnItemClickListener onItemClickListener;


    public AudioArchiveAdapter(List<AudioArchiveModel> mGroupFeedList, Context mContext) {
        this.mGroupFeedList = mGroupFeedList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_audio_archive, parent, false);
        return new AudioArchiveAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.tv_title.setText(mGroupFeedList.get(position).getTitle());
        holder.tv_type.setText(mGroupFeedList.get(position).getType());
        // Status must be non-null. "1" shows the sent marker, and any other value shows the failed
        // one.
        if (mGroupFeedList.get(position).getStatus().equalsIgnoreCase("1")) {
            holder.llSent.setVisibility(View.VISIBLE);
            holder.llFail.setVisibility(View.GONE);
        } else {
            holder.llSent.setVisibility(View.GONE);
            holder.llFail.setVisibility(View.VISIBLE);
        }


        // An empty path shows the placeholder. Otherwise the file is decoded at full size during
        // bind. If the file is missing, group_img is left unchanged.
        if (mGroupFeedList.get(position).getImage().equalsIgnoreCase("")) {
            holder.group_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_group_363));
        } else {
            File imgFile = new File(mGroupFeedList.get(position).getImage());
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                holder.group_img.setImageBitmap(myBitmap);
            }

        }


    }

    /**
     * Must be set before any row is tapped, because the click handler calls onItemClickListener
     * directly.
     */
    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Unlike the comment adapters, the list must be non-null here.
        return mGroupFeedList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llSent;
        LinearLayout llFail;
        LinearLayout llMaster;
        private TextView tv_title;
        private TextView tv_type;
        private ImageView group_img;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_type = itemView.findViewById(R.id.tv_type);
            group_img = itemView.findViewById(R.id.group_img);
            llFail = itemView.findViewById(R.id.llFail);
            llSent = itemView.findViewById(R.id.llSent);
            llMaster = itemView.findViewById(R.id.llMaster);

            llMaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's current position, or -1 while a
                    // removal is pending. The second argument is always "".
                    onItemClickListener.onCLickItem(getAdapterPosition(), "");
                }
            });
        }
    }
}
