/*
 * Renders the paged episode feed in a RecyclerView. A null list entry becomes a loading row with
 * an indeterminate progress bar, and any other entry becomes an episode row. Binding an episode
 * row loads its thumbnail, reformats its date, derives a status label and icons from
 * completion_status and the downloaded flag, sets a collapsible description, and shows or hides
 * the download icon. A description tap collapses every entry and expands the tapped one, a cancel
 * tap collapses it, and each is followed by notifyDataSetChanged. Play and download taps go to
 * FeedsFragment after a connectivity check, and a plain row tap goes to the listener set with
 * setClickEvents.
 */
package com.allafen.adaptor;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allafen.R;
import com.allafen.Utility.ConnectivityUtil;
import com.allafen.Utility.MYConstant;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SeeMoreTextView;
import com.allafen.fragment.FeedsFragment;
import com.allafen.modal.FeedsModal;
import com.allafen.services.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the two view types that getItemViewType returns; onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private final int VIEW_ITEM_TYPE = 0, VIEW_ITEM_LOADING = 1;
    boolean isLoading;
    public OnItemClickListener onItemClickListener;
    private String downloadingUpdate = "";
    /**
     * The play and no-internet calls cast mContext to FeedsFragment, while downloads call
     * mFragment directly. Both arguments must therefore be a FeedsFragment, or those taps throw
     * ClassCastException.
     */
    FeedsFragment mFragment;

    private List<FeedsModal> feedsList;
    private int rowLayout;
    private Fragment mContext;

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list marks the loading row at the end of a page.
        return feedsList.get(position) == null ? VIEW_ITEM_LOADING : VIEW_ITEM_TYPE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessageCount;
        private RelativeLayout rel_cancel;
        private RelativeLayout rel_download;
        private RelativeLayout rel_progress;
        LinearLayout llControl;
        private RelativeLayout ll_row;
        private RelativeLayout rel_play;
        private ImageView img_downloaded, img_podcast, img_inprogress;
        private ImageView tv_download;
        private TextView tv_date, tv_status_, tv_title;
        LinearLayout llStatus;
        SeeMoreTextView tv_des;

        private ViewHolder(View v) {
            super(v);

            tvMessageCount = (TextView) v.findViewById(R.id.tvMessageCount);
            rel_cancel = (RelativeLayout) v.findViewById(R.id.rel_cancel);
            tv_download = (ImageView) v.findViewById(R.id.tv_download);
            rel_download = (RelativeLayout) v.findViewById(R.id.rel_download);
            rel_play = (RelativeLayout) v.findViewById(R.id.rel_play);
            ll_row = (RelativeLayout) v.findViewById(R.id.ll_row);
            llControl = (LinearLayout) v.findViewById(R.id.llControl);
            img_downloaded = (ImageView) v.findViewById(R.id.img_downloaded);
            img_inprogress = (ImageView) v.findViewById(R.id.img_inprogress);

            llStatus = (LinearLayout) v.findViewById(R.id.llStatus);

            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_des = (SeeMoreTextView) v.findViewById(R.id.tv_des);

            tv_status_ = (TextView) v.findViewById(R.id.tv_status_);

            tv_title = (TextView) v.findViewById(R.id.tv_title);
            img_podcast = (ImageView) v.findViewById(R.id.img_podcast);
            rel_progress = (RelativeLayout) v.findViewById(R.id.rel_progress);

            // MYConstant needs the hosting activity, so holders must be created while the fragment
            // is attached; getActivity() returns null otherwise.
            MYConstant constant = new MYConstant(mContext.getActivity());
            constant.setTextRegular(tv_date);
            constant.setTextRegular(tv_des);
            constant.setFontStyleBold(tv_title);

            //set click events

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs setClickEvents to have been called, because onItemClickListener is
                    // null until then.
                    onItemClickListener.onCLickItem(getAdapterPosition(), "");
                }
            });
        }
    }


    public FeedAdaptor(List<FeedsModal> feedsList, int rowLayout, Fragment context, FeedsFragment fragment) {
        this.feedsList = feedsList;
        this.rowLayout = rowLayout;
        this.mContext = context;
        this.mFragment = fragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_ITEM_LOADING) {
            // The loading row has its own layout, whose data_loading progress bar
            // LoadingViewHolder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_load_data, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType yields only the two types above, so this return is not reached.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final FeedsModal feedsModal = feedsList.get(position);
            final ViewHolder dataHolder = (ViewHolder) holder;

            try {
                // The image field must be JSON holding thumb.url, which is appended to
                // RestAPIURLs.restAPI[1]. A JSONException falls back to the bundled drawable.
                JSONObject jsonObject = new JSONObject(feedsModal.getImage());
                jsonObject.has("url");
                String thumb = jsonObject.getJSONObject("thumb").getString("url");
                Glide.with(mContext.getActivity()).load(RestAPIURLs.restAPI[1] + thumb).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataHolder.img_podcast);

            } catch (JSONException e) {

                Glide.with(mContext.getActivity()).load(R.drawable.me).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(dataHolder.img_podcast);
            }


            //update UI

            if (!TextUtils.isEmpty(feedsModal.getCreated_at()) && feedsModal.getCreated_at().length() > 11) {
                String dt = feedsModal.getCreated_at().substring(0, 11);  // Start date

                SimpleDateFormat curFormatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date dateObj = curFormatter.parse(dt);
                    SimpleDateFormat postFormatter = new SimpleDateFormat("MMM d, yyyy");
                    String newDateStr = postFormatter.format(dateObj);

                    dataHolder.tv_date.setText(newDateStr);
                } catch (ParseException pe) {
                    Log.d(AppController.TAG, "onBindViewHolder: " + pe.getMessage());
                }
            }
            // llControl holds the cancel, play and download controls and is shown only for the
            // expanded entry.
            if (feedsModal.isExpanded()) {
                dataHolder.llControl.setVisibility(View.VISIBLE);
            } else
                dataHolder.llControl.setVisibility(View.GONE);


            // Comparison ignores case, and getCompletion_status must not be null. completed gives
            // a green Episode Complete label with img_downloaded. nobadge gives Episode Downloaded
            // with img_inprogress only when the episode is downloaded, and hides the status
            // otherwise. in_progress gives Downloaded & In Progress or In Progress, both with
            // img_inprogress.
            if (feedsModal.getCompletion_status().equalsIgnoreCase("completed")) {
                dataHolder.llStatus.setVisibility(View.VISIBLE);
                dataHolder.tv_status_.setVisibility(View.VISIBLE);
                dataHolder.tv_status_.setText("Episode Complete");
                dataHolder.tv_status_.setTextColor(mContext.getResources().getColor(R.color.green_completed));
                dataHolder.img_downloaded.setVisibility(View.VISIBLE);
                dataHolder.img_inprogress.setVisibility(View.GONE);
            } else if (feedsModal.getCompletion_status().equalsIgnoreCase("nobadge")) {
                if (feedsModal.isDownloaded()) {
                    dataHolder.llStatus.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setText("Episode Downloaded");
                    dataHolder.img_downloaded.setVisibility(View.GONE);
                    dataHolder.img_inprogress.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    dataHolder.llStatus.setVisibility(View.GONE);
                    dataHolder.tv_status_.setVisibility(View.GONE);
                    dataHolder.img_downloaded.setVisibility(View.GONE);
                    dataHolder.img_inprogress.setVisibility(View.GONE);

                }
            } else if (feedsModal.getCompletion_status().equalsIgnoreCase("in_progress")) {
                if (feedsModal.isDownloaded()) {
                    dataHolder.llStatus.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setText("Downloaded & In Progress");
                    dataHolder.tv_status_.setTextColor(mContext.getResources().getColor(R.color.white));
                    dataHolder.img_downloaded.setVisibility(View.GONE);
                    dataHolder.img_inprogress.setVisibility(View.VISIBLE);
                } else {
                    dataHolder.llStatus.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setText("In Progress");
                    dataHolder.img_downloaded.setVisibility(View.GONE);
                    dataHolder.img_inprogress.setVisibility(View.VISIBLE);
                    dataHolder.tv_status_.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            } else if (feedsModal.getCompletion_status().equalsIgnoreCase("downloading")) {
                dataHolder.img_downloaded.setVisibility(View.GONE);
                dataHolder.img_inprogress.setVisibility(View.GONE);
            } else {
                dataHolder.tv_status_.setVisibility(View.GONE);
                dataHolder.img_downloaded.setVisibility(View.GONE);
                dataHolder.img_inprogress.setVisibility(View.GONE);
                dataHolder.llStatus.setVisibility(View.GONE);
            }
            dataHolder.tv_title.setText(feedsModal.getName());

            // Chooses the collapsed length for SeeMoreTextView. Under 80 characters, a newline is
            // appended and the limit is 90. From 91 to 108 the limit is 108. Everything else,
            // including 80 to 90 and 109 or more, uses 90. For example, a 100-character
            // description gets 108 and a 120-character one gets 90.
            String desc = feedsModal.getDescription();
            if (feedsModal.getDescription().length() < 80) {
                desc = desc + "\n";
                dataHolder.tv_des.setTextMaxLength(90);
            } else if (feedsModal.getDescription().length() > 90 && feedsModal.getDescription().length() < 109) {
                dataHolder.tv_des.setTextMaxLength(108);
            } else {
                desc = feedsModal.getDescription();
                dataHolder.tv_des.setTextMaxLength(90);
            }
            dataHolder.tv_des.setContent(desc);
            dataHolder.tv_des.setSeeMoreTextColor(R.color.colorPrimary);
            dataHolder.tv_des.setSeeMoreText("Read More", "Read Less");

            dataHolder.tvMessageCount.setText(feedsModal.getComments_count());

            // The download icon is offered only for episodes not yet downloaded.
            if (feedsModal.isDownloaded()) {
                dataHolder.tv_download.setVisibility(View.GONE);
            } else {


                dataHolder.tv_download.setVisibility(View.VISIBLE);
            }


            dataHolder.tv_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on an already expanded entry does nothing, so only rel_cancel
                    // collapses it. Null loading entries are skipped while every other entry is
                    // cleared. position is the value captured at bind time.
                    if (!feedsList.get(position).isExpanded()) {
                        for (int i = 0; i < feedsList.size(); i++) {
                            if (feedsList.get(i) != null) {
                                feedsList.get(i).setExpanded(false);
                            }
                        }
                        feedsModal.setExpanded(true);
                        notifyDataSetChanged();
                    }
                }
            });


            // Without a connection, the fragment shows a dialog instead; otherwise it receives the
            // row's progress and play views, the episode and its bind-time position.
            dataHolder.rel_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ConnectivityUtil.isInternetConnected(mContext.getActivity())) {
                        ((FeedsFragment) mContext).playPodcastFromPlayButton(dataHolder.rel_progress, dataHolder.rel_play, feedsList.get(position), position);

                    } else {

                        ((FeedsFragment) mContext).showNoInternetDialog(mContext.getResources().getString(R.string.no_internet_on_play));
                    }
                }
            });

            // Collapses only this entry, then redraws every row.
            dataHolder.rel_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    feedsList.get(position).setExpanded(false);
                    notifyDataSetChanged();
                }
            });


            // rel_download and tv_download run the same logic. Both pass rel_download, not the
            // tapped view, together with rel_progress to downloadNow.
            dataHolder.rel_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (ConnectivityUtil.isInternetConnected(mContext.getActivity())) {
                        mFragment.downloadNow(dataHolder.rel_progress, dataHolder.rel_download, feedsList.get(position), position);
                    } else {

                        ((FeedsFragment) mContext).showNoInternetDialog(mContext.getResources().getString(R.string.no_internet_on_download));
                    }
                }
            });


            dataHolder.tv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ConnectivityUtil.isInternetConnected(mContext.getActivity())) {
                        mFragment.downloadNow(dataHolder.rel_progress, dataHolder.rel_download, feedsList.get(position), position);
                    } else {

                        ((FeedsFragment) mContext).showNoInternetDialog(mContext.getResources().getString(R.string.no_internet_on_download));
                    }
                }
            });


        } else if (holder instanceof LoadingViewHolder) {
            // The loading row only needs its progress bar set to indeterminate.
            LoadingViewHolder dataloader = (LoadingViewHolder) holder;
            dataloader.progressBar.setIndeterminate(true);
        }
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setClickEvents(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Holder for the null placeholder entries; it carries only the progress bar.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.data_loading);
        }
    }


    @Override
    public int getItemCount() {
        // The count includes any null loading entries.
        return feedsList.size();
    }

}
