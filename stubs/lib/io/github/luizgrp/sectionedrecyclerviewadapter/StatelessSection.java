// Stand-in for StatelessSection of SectionedRecyclerViewAdapter (io.github.luizgrp, not served): one
// section of rows, with an optional header, that SectionedRecyclerViewAdapter lays out in turn.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {

    final SectionParameters parameters;

    public StatelessSection(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Only called when the parameters name a header layout. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    boolean hasHeader() {
        return parameters.headerResourceId != 0;
    }

    /** Rows this section takes in the list: its header, if any, and its items. */
    int size() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
