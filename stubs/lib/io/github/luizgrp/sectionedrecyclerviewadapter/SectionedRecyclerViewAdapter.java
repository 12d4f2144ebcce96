// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp, not served): a RecyclerView adapter
// that lists its sections one after another, each as its header (if any) followed by its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<StatelessSection> sections = new ArrayList<>();

    /**
     * addSection returns nothing in this stub, unlike the library, where it gives back the random
     * tag it creates for the section.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.size();
        }
        return count;
    }

    /** Section i's header has view type 2i and its items 2i + 1. */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection section = sections.get(i);
            if (position < section.size()) {
                return 2 * i + (section.hasHeader() && position == 0 ? 0 : 1);
            }
            position -= section.size();
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            if (position < section.size()) {
                if (section.hasHeader()) {
                    if (position == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    position--;
                }
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= section.size();
        }
    }
}
