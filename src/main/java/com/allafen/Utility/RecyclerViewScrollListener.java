/*
 * Detects when a RecyclerView has scrolled near its end and asks the subclass to load the next
 * page through onLoadMore. A loading flag stays set from each request until the adapter's item
 * count grows past the count last seen, so each page is requested once. resetState restarts paging
 * from the start and forgets the last item count.
 */
package com.allafen.Utility;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allafen.services.AppController;

public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;
    RecyclerView.LayoutManager mLayoutManager;

    public RecyclerViewScrollListener(GridLayoutManager layoutManager){
        this.mLayoutManager = layoutManager;
        // In a grid the threshold counts items, not rows, so it is scaled by the span count: 3
        // spans give 5 × 3 = 15 items.
        visibleThreshold *= layoutManager.getSpanCount();
    }

    public RecyclerViewScrollListener(LinearLayoutManager layoutManager){
        this.mLayoutManager = layoutManager;
    }

    public RecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager){
        this.mLayoutManager = layoutManager;
        visibleThreshold *= layoutManager.getSpanCount();
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * Returns the largest position among the spans, so [7, 9, 8] gives 9; an empty array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int totalItemCount = mLayoutManager.getItemCount();
            Log.d(AppController.TAG, "onScrolled: "+totalItemCount);

        int lastVisibleItemPosition;
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            lastVisibleItemPosition = getLastVisibleItem(((StaggeredGridLayoutManager) mLayoutManager)
                    .findLastVisibleItemPositions(null));
        } else {
            // GridLayoutManager extends LinearLayoutManager, so this cast covers both
            // non-staggered constructors.
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager)
                    .findLastVisibleItemPosition();
        }


        // loading starts true, so the first scroll after items arrive only records the count. If a
        // load adds no items, loading stays true and no further page is requested until
        // resetState.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // For example, with 20 items, last visible position 16 and threshold 5: 16 + 5 = 21 > 20,
        // so page 1 is requested, since currentPage starts at 0.
        if (!loading
                && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            // End has been reached
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);

            loading = true;
        }

    }



    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }


}
