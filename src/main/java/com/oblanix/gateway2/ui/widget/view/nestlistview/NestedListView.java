package com.oblanix.gateway2.ui.widget.view.nestlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A full-height list for use inside a scroll view: a vertical LinearLayout with one row per item of its
 * adapter. updateUI() brings the rows in line with the adapter's list, which its callers change in place.
 */
public class NestedListView extends LinearLayout {
    private NestedListViewAdapter adapter;

    public NestedListView(Context context) {
        this(context, null);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(NestedListViewAdapter adapter) {
        this.adapter = adapter;
        // The old adapter's rows may use another layout, so none of them are reused.
        removeAllViews();
        updateUI();
    }

    public void updateUI() {
        if (adapter == null) {
            return;
        }
        List<?> items = adapter.getDatas();
        int count = items == null ? 0 : items.size();
        // Trims surplus rows from the end; the rows kept are rebound below, not inflated again.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            NestedViewHolder holder;
            if (i < getChildCount()) {
                // Every row here was inflated below with its holder as its tag.
                holder = (NestedViewHolder) getChildAt(i).getTag();
            } else {
                // attachToRoot is false so the row keeps its layout params and addView adds it
                // exactly once.
                View row = LayoutInflater.from(getContext()).inflate(adapter.getLayoutId(), this, false);
                holder = new NestedViewHolder(row);
                row.setTag(holder);
                addView(row);
            }
            adapter.onBind(i, items.get(i), holder);
        }
    }
}
