/*
 * Shows a list of SelectedUser rows, each with its email and a check icon that is visible only
 * while the item is selected. Tapping a row flips that item's selection flag and, depending on the
 * type string, reports to the hosting activity before every row is redrawn. The list passed in is
 * kept by reference, so the toggled flags are written into the caller's own objects, and getList
 * hands back that same list.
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
import com.allafen.activity.RecentRecipientActivity;
import com.allafen.activity.UserListActivity;
import com.allafen.modal.SelectedUser;

import java.util.ArrayList;
import java.util.List;

public class SelectedUserAdapter extends RecyclerView.Adapter<SelectedUserAdapter.DialogHolder> {

    /**
     * The empty list is only a placeholder; the constructor replaces it with the caller's list.
     */
    private List<SelectedUser> dataList = new ArrayList<>();
    Context context;

    /**
     * Chooses which host is told about taps: "recent" or "userlist". Any other value makes a tap
     * change nothing, and equals is called on it, so it must not be null.
     */
    String type = "";
    String commaUserID = "";

    public SelectedUserAdapter(List<SelectedUser> list, Context ctx, String type, String commaUserID) {
        context = ctx;
        dataList = list;
        this.type = type;
        this.commaUserID = commaUserID;
    }


    @Override
    public SelectedUserAdapter.DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recipient_list, parent, false);
        return new SelectedUserAdapter.DialogHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedUserAdapter.DialogHolder holder, final int position) {
            // Visibility is set in both branches because a recycled holder still has the icon
            // state of the row it showed before.
            if (dataList.get(position).getSeleced()) {
                holder.imgRight.setVisibility(View.VISIBLE);
            } else {
                holder.imgRight.setVisibility(View.GONE);
            }

        holder.tv_state_name.setText(dataList.get(position).getEmail());
        holder.ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With "recent" the context must be a RecentRecipientActivity or the cast fails.
                // The host receives the toggled item after its flag flips. For example, an
                // unselected row becomes selected and is then passed on.
                if (type.equals("recent")){
                    if (dataList.get(position).getSeleced()) {
                        dataList.get(position).setSeleced(false);
                    } else {
                        dataList.get(position).setSeleced(true);
                    }
                    ((RecentRecipientActivity) context).setSelectedList(dataList.get(position));
                    notifyDataSetChanged();
                }

                // With "userlist" the context must be a UserListActivity, and the host is called
                // with no argument, unlike the recent case.
                if (type.equals("userlist")) {
                    if (dataList.get(position).getSeleced()) {
                        dataList.get(position).setSeleced(false);
                    } else {
                        dataList.get(position).setSeleced(true);
                    }
                    ((UserListActivity) context).setSelectedList();
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the adapter's live list rather than a copy, so callers read the current selection
     * flags.
     */
    public List<SelectedUser> getList() {
        return dataList;
    }

    public class DialogHolder extends RecyclerView.ViewHolder {
        public TextView tv_state_name;
        public LinearLayout ll_state;
        ImageView imgRight;

        DialogHolder(View itemView) {
            super(itemView);
            tv_state_name = (itemView).findViewById(R.id.tv_state_name);
            ll_state = (itemView).findViewById(R.id.ll_state);
            imgRight = itemView.findViewById(R.id.imgRight);
        }
    }
}
