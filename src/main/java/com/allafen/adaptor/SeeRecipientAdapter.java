/*
 * Lists recipient names in rows of row_recipient_list. A sender label marks the row whose user ID
 * matches the sender ID stored in preferences. Names and user IDs arrive as two lists matched by
 * index.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allafen.R;
import com.allafen.Utility.Preferences;

import java.util.ArrayList;
import java.util.List;

public class SeeRecipientAdapter extends RecyclerView.Adapter<SeeRecipientAdapter.DialogHolder> {
    /**
     * The constructor replaces both of these initial lists, so the caller's lists are the ones
     * read.
     */
    private List<String> dataList = new ArrayList<>();
    private List<String> userIdList = new ArrayList<>();
    Context context;

    public SeeRecipientAdapter(List<String> dataList, List<String> senderUserID, Context context) {
        this.context = context;
        this.dataList = dataList;
        this.userIdList = senderUserID;
    }

    @Override
    public DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_recipient_list, parent, false);
        return new SeeRecipientAdapter.DialogHolder(view);
    }

    public class DialogHolder extends RecyclerView.ViewHolder {

        public TextView tv_state_name, tvSender;
        public LinearLayout ll_state;
        ImageView imgRight;

        DialogHolder(View view) {
            super(view);
            tvSender = view.findViewById(R.id.tvSender);
            tv_state_name = (TextView) view.findViewById(R.id.tv_state_name);
            ll_state = (LinearLayout) view.findViewById(R.id.ll_state);
            imgRight = (ImageView) view.findViewById(R.id.imgRight);
        }
    }

    @Override
    public void onBindViewHolder(DialogHolder holder, int position) {

        holder.tv_state_name.setText(dataList.get(position));
        // userIdList is read at the same index as dataList, and the row count comes from dataList,
        // so userIdList needs at least as many entries.
        if (userIdList.get(position).equals(Preferences.getData(context, Preferences.KEY_SENDER_USER_ID))) {
            holder.tvSender.setVisibility(View.VISIBLE);
        } else {
            holder.tvSender.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the backing list itself, so changes made to it show in the adapter after a refresh.
     */
    public List<String> getList() {
        return dataList;
    }
}
