package com.oblanix.gateway2.ui.widget.view.nestlistview;

import java.util.List;

/** Gives a NestedListView its row layout and items, and binds each row. */
public abstract class NestedListViewAdapter<T> {
    private final int layoutId;
    /**
     * Kept by reference: callers change this list and then call NestedListView.updateUI().
     */
    private final List<T> datas;

    public NestedListViewAdapter(int layoutId, List<T> datas) {
        this.layoutId = layoutId;
        this.datas = datas;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * item is getDatas().get(position); cast it to T.
     */
    public abstract void onBind(int position, Object item, NestedViewHolder holder);
}
