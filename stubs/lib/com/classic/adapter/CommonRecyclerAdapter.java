// Stand-in for the CommonRecyclerAdapter of the com.classic.adapter library (not served): a
// RecyclerView adapter over the caller's list that inflates one layout per row and binds it in onUpdate.
package com.classic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {

    protected final Context context;
    private final int layoutResId;
    private List<T> data;

    /** The adapter shows the given list itself, so changes to it show after notifyDataSetChanged. */
    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        onUpdate(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Same rule as CommonAdapter.replaceAll: the adapter's own list is only refreshed. */
    public void replaceAll(List<T> items) {
        data = Rows.replaced(data, items);
        notifyDataSetChanged();
    }

    /** Puts newItem in oldItem's row; nothing happens when oldItem is not shown. */
    public void replace(T oldItem, T newItem) {
        int index = data.indexOf(oldItem);
        if (index >= 0) {
            data.set(index, newItem);
            notifyItemChanged(index);
        }
    }
}
