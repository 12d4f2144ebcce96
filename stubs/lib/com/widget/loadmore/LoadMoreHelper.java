// Stand-in for LoadMoreHelper of the com.widget.loadmore library (not served): asks for more rows
// each time a scroll of the list comes to rest with its last row in view.
package com.widget.loadmore;

import android.widget.AbsListView;

public final class LoadMoreHelper {

    public interface OnLoadMoreListener {
        void onLoadMore(AbsListView listView);
    }

    private LoadMoreHelper() {
    }

    public static void setOnLoadMoreListener(AbsListView listView, final OnLoadMoreListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = view.getCount();
                if (scrollState == SCROLL_STATE_IDLE && count > 0 && view.getLastVisiblePosition() == count - 1) {
                    listener.onLoadMore(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
}
