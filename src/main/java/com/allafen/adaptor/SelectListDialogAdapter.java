/*
 * Shows users as rows of single_selection, each labeled with its email and colored by its selected
 * flag. Tapping a row flips that user's flag and tells the hosting ChooseRecipientActivity through
 * setRecyclerList. It then rebinds every row, so the colors follow the flags.
 */
package com.allafen.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allafen.R;
import com.allafen.activity.ChooseRecipientActivity;
import com.allafen.modal.SelectedUser;

import java.util.ArrayList;
import java.util.List;

public class SelectListDialogAdapter extends RecyclerView.Adapter<SelectListDialogAdapter.DialogHolder> {
    String currentField;

    private List<SelectedUser> dataList = new ArrayList<>();
    Context context;

    public SelectListDialogAdapter(List<SelectedUser> dataList, Context context) {
        this.context = context;
        this.dataList = dataList;
    }


    @Override
    public DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_selection, parent, false);
        return new SelectListDialogAdapter.DialogHolder(view);
    }

    public class DialogHolder extends RecyclerView.ViewHolder {
        public TextView tv_state_name;
        public LinearLayout ll_state;

        DialogHolder(View v) {
            super(v);
            tv_state_name = v.findViewById(R.id.tv_state_name);
            ll_state = v.findViewById(R.id.ll_state);
        }
    }

    @Override
    public void onBindViewHolder(DialogHolder holder, final int position) {

        // Both branches set the background, so a recycled row never keeps another user's color.
        if (dataList.get(position).getSeleced()) {
            holder.ll_state.setBackgroundColor(context.getResources().getColor(R.color.btnMainColor));
        } else {
            holder.ll_state.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.tv_state_name.setText(dataList.get(position).getEmail());

        // The listener captures this bind's position and is replaced on each rebind.
        holder.ll_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped row's flag flips, so any number of users can be selected at
                // once. The context must be a ChooseRecipientActivity, or the cast below throws.
                // setRecyclerList runs after the flip, so the activity sees the new state, and
                // then every row is rebound.
                if (dataList.get(position).getSeleced()) {
                    dataList.get(position).setSeleced(false);
                } else {
                    dataList.get(position).setSeleced(true);
                }
                ((ChooseRecipientActivity) context).setRecyclerList();
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
