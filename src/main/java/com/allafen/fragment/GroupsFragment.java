/*
 * Loads the organization's groups with an authenticated Volley GET, stores the raw array in the
 * session, turns each entry into a GroupModal and sorts them before display. fetchGroups is the
 * one loader: onCreateView, swipe refresh and a RESULT_OK return from the details screen all call
 * it. It empties groupList, which GroupAdapter shares by reference, turns on both progress
 * indicators and queues the request; the response and error callbacks turn them off and either
 * fill the list or show the server's message. A tap uses the adapter position to find the group in
 * the sorted list and opens its details screen.
 */
package com.allafen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.allafen.R;
import com.allafen.Utility.ApiCall;
import com.allafen.Utility.OnItemClickListener;
import com.allafen.Utility.RestAPIURLs;
import com.allafen.Utility.SessionManager;
import com.allafen.activity.GroupDetailsActivity;
import com.allafen.adaptor.GroupAdapter;
import com.allafen.modal.GroupModal;
import com.allafen.model.remote.AuthHeader;
import com.allafen.services.AppController;
import com.allafen.util.SessionManagerKt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the organization's groups from the server, subscribed ones first, and opens GroupDetailsActivity
 * for a tapped group.
 */
public class GroupsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View view;
    private Context mContext;
    ProgressBar pd_loading;
    TextView mNoGroupTxt;
    private RecyclerView mRecyclerView;
    /**
     * Shared by reference with GroupAdapter; edits here must be followed by notifyDataSetChanged
     * for the rows to change.
     */
    private List<GroupModal> groupList = new ArrayList<>();
    GroupAdapter mGroupAdapter;
    AuthHeader headerAuth;
    SwipeRefreshLayout mSwipeRefreshlayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_groups, container, false);
        // Set before initXML and fetchGroups, which both use it to build views and read the
        // session.
        mContext = getActivity();
        initXML(view);
        // Loading starts each time the view is created, not only on first attach.
        fetchGroups();
        return view;
    }

    private void initXML(View view) {

        pd_loading =  view.findViewById(R.id.pd_loading);
        mNoGroupTxt = view.findViewById(R.id.group_fragment_txt);
        mRecyclerView = view.findViewById(R.id.groups_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mGroupAdapter = new GroupAdapter(groupList, mContext);
        mRecyclerView.setAdapter(mGroupAdapter);

        mSwipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.group_swipe_refresh);
        mSwipeRefreshlayout.setOnRefreshListener(this);
        mSwipeRefreshlayout.setColorSchemeResources(R.color.colorPrimary,android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Must follow adapter creation, because the listener is set on mGroupAdapter.
        setOnClickListener();
    }

    private void setOnClickListener() {

        mGroupAdapter.setClickEvents(new OnItemClickListener() {
            @Override
            public void onCLickItem(int position, String value) {
                // Positions follow the sorted list, so position 0 is the first row shown, not the
                // server's first entry.
                GroupModal mGroup =groupList.get(position);
                // The id must parse as a long; a missing id becomes "" through optString, and
                // parseLong throws on it.
                Intent groupActivityIntent = GroupDetailsActivity.Factory.createIntent(mContext, SessionManagerKt.findGroup(Long.parseLong(mGroup.getGroupID())));
                groupActivityIntent.putExtra("groupName", mGroup.getGroupName());
                groupActivityIntent.putExtra("groupImage", mGroup.getGroupImage());
                groupActivityIntent.putExtra("id", mGroup.getGroupID());
                groupActivityIntent.putExtra("userId", mGroup.getGroupID());
                groupActivityIntent.putExtra("isSubscribed",mGroup.getIs_subscribe());
                // Request code 29 is the one onActivityResult checks before reloading.
                startActivityForResult(groupActivityIntent,29);
            }
        });

    }

    @Override
    public void onRefresh() {
        fetchGroups();

    }

    private void fetchGroups() {
        // Rows are removed and redrawn before the request so old groups don't stay on screen while
        // loading; an empty list skips the needless redraw.
        if (groupList.size() != 0) {
            groupList.clear();
            mGroupAdapter.notifyDataSetChanged();
        }
        if (mSwipeRefreshlayout != null){
            mSwipeRefreshlayout.setRefreshing(true);
        }

        try{
            headerAuth = new SessionManager().getHeader(mContext);
            pd_loading.setVisibility(View.VISIBLE);
            // A GET with a null body; the auth headers come from getHeaders below.
            JsonObjectRequest request_json = new JsonObjectRequest(com.android.volley.Request.Method.GET, RestAPIURLs.organization_groups, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("tag", "onResponse: "+response);
                            if (mSwipeRefreshlayout != null){
                                mSwipeRefreshlayout.setRefreshing(false);
                            }
                            pd_loading.setVisibility(View.GONE);
                            try {
                                Log.d("tag", "onResponse: "+response.getString("success"));
                                // getString turns a JSON boolean true into "true", so both a
                                // boolean and the string "true" pass this case-insensitive check.
                                if (response.getString("success").equalsIgnoreCase("true")) {
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mNoGroupTxt.setVisibility(View.GONE);
                                    // A missing "data" key throws JSONException, caught below,
                                    // leaving the list visible but empty.
                                    JSONArray dataArray = response.getJSONArray("data");
                                    // The group screen reads its group from the session's groups.
                                    SessionManagerKt.saveGroupsJson(dataArray.toString());
                                    if (dataArray.length() > 0) {
                                        for (int  i = 0; i<dataArray.length() ; i++) {
                                            JSONObject groupJsonObject = dataArray.getJSONObject(i);
                                            GroupModal mGroup = new GroupModal();
                                            // optString gives "" and optInt gives 0 for missing
                                            // keys, so incomplete entries still become rows.
                                            mGroup.setGroupID(groupJsonObject.optString("id"));
                                            mGroup.setGroupImage(groupJsonObject.optString("group_image").toString());
                                            mGroup.setGroupName(groupJsonObject.optString("group_name"));
                                            mGroup.setUserID(groupJsonObject.optString("user_id"));
                                            mGroup.setIs_subscribe(groupJsonObject.optString("is_subscribe"));
                                            mGroup.setPlayed_count(groupJsonObject.optInt("played_count"));
                                            mGroup.setTotal_episodes(groupJsonObject.optInt("total_episodes"));
                                            mGroup.setCompleted_count(groupJsonObject.optInt("completed_count"));
                                            groupList.add(mGroup);
                                        }
                                        // Sorts descending by is_subscribe ignoring case: "false"
                                        // against "true" gives a negative value, so "true" rows
                                        // come first; Collections.sort is stable, so server order
                                        // holds within each group.
                                        Collections.sort(groupList, new Comparator<GroupModal>() {
                                            @Override
                                            public int compare(GroupModal o1, GroupModal o2) {
                                                return o2.getIs_subscribe().compareToIgnoreCase(o1.getIs_subscribe());
                                            }
                                        });

                                        if (groupList.size() > 0) {
                                            mGroupAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // get throws JSONException if "message" is missing; the catch
                                    // below logs it after the list is already hidden.
                                    mRecyclerView.setVisibility(View.GONE);
                                    mNoGroupTxt.setText(response.get("message").toString());
                                    mNoGroupTxt.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                Log.d("tag", "onResponse: " + e);
                            }catch (NullPointerException e) {
                                Log.d("tag", "onResponse: " + e);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both indicators stop on every error, before the body is parsed.
                    mSwipeRefreshlayout.setRefreshing(false);
                    pd_loading.setVisibility(View.GONE);
                    try {
                        // networkResponse is null when no HTTP response came back, such as on a
                        // timeout or no connection; the NullPointerException is caught below.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject errorObj = new JSONObject(responseBody);
                        JSONArray errors = errorObj.getJSONArray("errors");
                    } catch (JSONException e) {
                        Log.d(AppController.TAG, "onErrorResponse: " + e);
                    } catch (UnsupportedEncodingException e) {
                        Log.d(AppController.TAG, "onErrorResponse: " + e);
                    }catch (NullPointerException e) {
                        Log.d("tag", "onErrorResponse: " + e);
                    }

                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headerAuth = new SessionManager().getHeader(mContext);
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("content-type", "application/json; charset=utf-8");
                    headerParams.put("access-token", headerAuth.getAccessToken());
                    headerParams.put("client", headerAuth.getClientData());
                    headerParams.put("uid", headerAuth.getUid());
                    return headerParams;
                }
            };

            ApiCall.getInstance(mContext).addToRequestQueue(request_json, "groupTag");

        }catch (NullPointerException e) {
            Log.d("tag", "fetchGroups: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when GroupDetailsActivity, started with code 29, returns RESULT_OK.
        if (requestCode == 29 && resultCode == Activity.RESULT_OK){
            fetchGroups();
        }
    }
}
