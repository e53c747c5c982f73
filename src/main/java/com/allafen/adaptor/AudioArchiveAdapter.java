/*
 * Lists saved audio recordings, each row showing a title, a type, a sent or failed mark and an
 * image, in one of two modes chosen by the constructor. The list-and-context constructor reads
 * rows from a database model list and reports a tap through the OnItemClickListener given to
 * setClickEvents. The Listener constructor shows rows passed to setItems and reports a tap as an
 * open request and a long press as a delete request. Whether listener is set decides the mode in
 * binding, counting and clicks.
 */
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

import com.allafen.model.remote.UserDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioArchiveAdapter extends RecyclerView.Adapter<AudioArchiveAdapter.ViewHolder> {
    private List<AudioArchiveModel> mGroupFeedList;
    private Context mContext;
    /**
     * Used only in the list-and-context mode, where a tap passes the row position to it.
     */
    public OnItemClickListener onItemClickListener;


    public AudioArchiveAdapter(List<AudioArchiveModel> mGroupFeedList, Context mContext) {
        this.mGroupFeedList = mGroupFeedList;
        this.mContext = mContext;
    }

    /** What the create hub's archive pages are told: a row tapped (open it) or held (delete it). */
    public interface Listener {
        void onOpenRequested(com.allafen.model.local.AudioArchiveModel model);

        void onDeleteRequested(com.allafen.model.local.AudioArchiveModel model);
    }

    /**
     * Non-null only through the Listener constructor; every bind, count and tap checks it to pick
     * the mode.
     */
    private Listener listener;
    /**
     * Rows of the Listener mode, replaced as a whole by setItems.
     */
    private final List<com.allafen.model.local.AudioArchiveModel> items = new ArrayList<>();

    /** The create hub's form: its rows come through setItems and are told to the listener. */
    public AudioArchiveAdapter(Listener listener) {
        // Delegates with an empty list and a null context; in this mode binding returns before the
        // context would be read.
        this(new ArrayList<>(), null);
        this.listener = listener;
    }

    /** Shows these recordings of the signed-in account. */
    public void setItems(List<com.allafen.model.local.AudioArchiveModel> list, UserDataModel account) {
        // Clears before adding, so each call replaces the rows, then redraws them all.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_audio_archive, parent, false);
        return new AudioArchiveAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (listener != null) {
            com.allafen.model.local.AudioArchiveModel item = items.get(position);
            holder.tv_title.setText(item.getTitle());
            holder.tv_type.setText(item.getType());
            // Status "1" shows sent; anything else, null included, shows failed.
            holder.llSent.setVisibility("1".equals(item.getStatus()) ? View.VISIBLE : View.GONE);
            holder.llFail.setVisibility("1".equals(item.getStatus()) ? View.GONE : View.VISIBLE);
            // A null or empty path shows the default image. Otherwise the file is decoded, and
            // decodeFile gives null when it cannot read it, which clears the image.
            if (item.getImage() == null || item.getImage().isEmpty()) {
                holder.group_img.setImageResource(R.drawable.ic_group_363);
            } else {
                holder.group_img.setImageBitmap(BitmapFactory.decodeFile(item.getImage()));
            }
            return;
        }

        // In the list-and-context mode, status and image path must be non-null here.
        holder.tv_title.setText(mGroupFeedList.get(position).getTitle());
        holder.tv_type.setText(mGroupFeedList.get(position).getType());
        if (mGroupFeedList.get(position).getStatus().equalsIgnoreCase("1")) {
            holder.llSent.setVisibility(View.VISIBLE);
            holder.llFail.setVisibility(View.GONE);
        } else {
            holder.llSent.setVisibility(View.GONE);
            holder.llFail.setVisibility(View.VISIBLE);
        }


        // An empty path shows the default drawable; a path to a missing file sets no image.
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

    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Counts the list of whichever mode is active.
        return listener != null ? items.size() : mGroupFeedList.size();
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

            // A long press acts only in Listener mode; in the other mode it returns false, so the
            // press is not consumed. A holder without a position consumes the press and does
            // nothing.
            llMaster.setOnLongClickListener(v -> {
                if (listener == null) return false;
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return true;
                listener.onDeleteRequested(items.get(pos));
                return true;
            });
            // In Listener mode a tap with a valid position requests opening that row and returns
            // before the other mode's path.
            llMaster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            listener.onOpenRequested(items.get(pos));
                        }
                        return;
                    }
                    // getAdapterPosition gives the holder's current position, or -1 while a
                    // removal is pending, and then the tap is ignored. The second argument is
                    // always "".
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // onItemClickListener must have been given through setClickEvents before a
                    // tap.
                    onItemClickListener.onCLickItem(getAdapterPosition(), "");
                }
            });
        }
    }
}
