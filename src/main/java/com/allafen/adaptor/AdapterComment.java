/*
 * Shows comments in a RecyclerView, one item_comment row per CommentData, with email, time and
 * text copied from the item at the row's position. Holders find their views through ButterKnife
 * when they are created, and binding only sets text. getSelected returns the item at
 * checkedPosition, or null when that position is -1.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allafen.R;
import com.allafen.modal.CommentData;

import java.util.ArrayList;

public class AdapterComment extends RecyclerView.Adapter<AdapterComment.HolderWhatAreYouLookingFor> {
    /**
     * Read by getSelected, where -1 means no item is selected.
     */
    private int checkedPosition = 0;
    private ArrayList<CommentData> list;
    private Context context;

    public AdapterComment(Context context, ArrayList<CommentData> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public HolderWhatAreYouLookingFor onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but the row is not attached, since RecyclerView
        // adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new HolderWhatAreYouLookingFor(v);
    }

    @Override
    public void onBindViewHolder(HolderWhatAreYouLookingFor holder, final int position) {
        holder.email.setText(list.get(position).getEmail());
        holder.tvTime.setText(list.get(position).getTimeStamp());
        holder.commentText.setText(list.get(position).getComment());


    }

    public CommentData getSelected() {
        if (checkedPosition != -1) {
            return list.get(checkedPosition);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    class HolderWhatAreYouLookingFor extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_comment_email)
        TextView email;
        @BindView(R.id.tv_comment_text)
        TextView commentText;
        @BindView(R.id.tv_comment_time)
        TextView tvTime;


        @BindView(R.id.ll_container_comment)
        LinearLayout cvContainer;

        public HolderWhatAreYouLookingFor(View itemView) {
            super(itemView);

            // Fills the @BindView fields from itemView by id; a missing view fails here, when the
            // row is created.
            ButterKnife.bind(this, itemView);
        }
    }


}
