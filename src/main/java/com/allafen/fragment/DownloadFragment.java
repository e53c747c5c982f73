/*
 * Lists the current user's downloaded feeds, read from SessionManager under the user's uid, in a
 * swipe-refreshable list, and deletes an entry and its audio file after a confirmation dialog.
 * initData builds a new adapter over the shared downloadsList and attaches the delete handler,
 * then addData refills that list from storage. onResume, the runnable posted by initXML, and
 * onStart or setUserVisibleHint once both started and visible all call initData, while swipe
 * refresh and a confirmed delete call addData alone. A static field tracks the most recently
 * resumed instance.
 */
package com.allafen.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.allafen.R;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.SessionManager;
import com.allafen.adaptor.DownloadAdaptor;
import com.allafen.modal.FeedsModal;
import com.allafen.model.remote.AuthHeader;

import java.io.File;
import java.util.ArrayList;

public  class  DownloadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Points at the most recently resumed fragment; it is updated on every onResume and cleared
     * when that fragment is destroyed.
     */
    private static DownloadFragment instance ;
    private Context mContext;
    private ArrayList<FeedsModal> downloadsList = new ArrayList<FeedsModal>();
    /**
     * Replaced on every initData call; addData notifies whichever adapter is current.
     */
    DownloadAdaptor downloadAdaptor;
    private RecyclerView recyclerview_feeds;
    SwipeRefreshLayout mSwipeRefreshlayout;
    private AuthHeader headerAuth;
    /**
     * Both flags must be true before onStart or setUserVisibleHint reloads, whichever of the two
     * arrives last.
     */
    private Boolean isStarted = false, isVisible=false;


    /**
     * No arguments are set, so the fragment depends only on the session data it reads.
     */
    public static  DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        // Stored here because initXML, run later from onCreateView, needs it for the layout
        // manager and divider.
        mContext = getActivity();
    }

    public static void setInstance(DownloadFragment context){
        instance = context;
    }

    @Override
    public void onDestroy() {
        // Only the fragment that is still registered clears the field, so destroying an older
        // fragment leaves a newer one's registration in place.
        if (instance == this) {
            setInstance(null);
        }
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_one,container, false);
        initXML(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setInstance(this);
        // Each resume rebuilds the adapter and rereads storage, so deletions made elsewhere show
        // on return.
        if (downloadsList != null){
            downloadsList.clear();
            initData();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted){
            // Both branches end in initData, and addData clears the list again before refilling
            // it.
            if (downloadsList.size() != 0) {
                downloadsList.clear();
                initData();
            } else{
                initData();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint that arrives before onStart only records the flag, and the load waits
        // for onStart.
        isVisible = isVisibleToUser;
        if (isStarted && isVisible){
            if (downloadsList.size() != 0) {
                downloadsList.clear();
                initData();
            }else{
                initData();
            }
        }
    }

    private void initXML(View view) {

        recyclerview_feeds =  view.findViewById(R.id.recyclerview_feeds);
        recyclerview_feeds.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerview_feeds.setItemAnimator(new DefaultItemAnimator());
        recyclerview_feeds.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        // Row changes do not alter the RecyclerView's own size, so it can skip a relayout on
        // updates.
        recyclerview_feeds.setHasFixedSize(true);
        recyclerview_feeds.setVisibility(View.VISIBLE);

        mSwipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.live_swipe_container);
        mSwipeRefreshlayout.setOnRefreshListener(this);
        mSwipeRefreshlayout.setColorSchemeResources(R.color.colorPrimary,android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // post runs initData on the UI thread after the current work finishes, once the view built
        // here has been returned.
        mSwipeRefreshlayout.post(new Runnable(){
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void initData() {

        downloadAdaptor = new DownloadAdaptor(downloadsList, R.layout.row_download_list, mContext);
        recyclerview_feeds.setAdapter(downloadAdaptor);
        downloadAdaptor.setItemClick(new OnItemClickListener() {
            @Override
            public void onCLickItem(final int pos, String name) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setMessage("Do you want to delete?");
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The header is read at tap time, so the list belongs to whoever is signed
                        // in then.
                        headerAuth = new SessionManager().getHeader(mContext);
                        // pos indexes the list as stored. This works because addData copies the
                        // stored feeds in their stored order. The entry's audio file goes with it.
                        ArrayList<FeedsModal> feeds = new SessionManager().getFeeds(mContext,headerAuth.getUid());
                        new File(feeds.remove(pos).getOfflinePath()).delete();
                        // The shortened list is written back before addData rereads it, so the
                        // screen shows what storage now holds.
                        new SessionManager().setFeeds(mContext,headerAuth.getUid(),feeds);
                        addData();
                        dialog.cancel();
                    }
                });

                alertDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });
        addData();
    }

    private void addData() {

        try {
            downloadsList.clear();
            headerAuth = new SessionManager().getHeader(mContext);
            ArrayList<FeedsModal> feeds = new SessionManager().getFeeds(mContext,headerAuth.getUid());
            if (feeds != null) {
                for (FeedsModal model : feeds) {
                    downloadsList.add(model);
                }
            }
            downloadAdaptor.notifyDataSetChanged();
        }catch (NullPointerException e){
            Log.d("data", "addData: "+e.getMessage());
            if (downloadAdaptor != null) {
                downloadAdaptor.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once because addData reads local storage and returns synchronously.
        mSwipeRefreshlayout.setRefreshing(false);
        addData();
    }
}
