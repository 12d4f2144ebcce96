// Stand-in for the CommonAdapter of the com.classic.adapter library (not served): a ListView/Spinner
// adapter over the caller's list that inflates one layout per row and binds it in onUpdate.
package com.classic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final int layoutResId;
    private List<T> data;

    /** The adapter shows the given list itself, so changes to it show after notifyDataSetChanged. */
    public CommonAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper;
        if (convertView == null) {
            helper = new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
            helper.itemView.setTag(helper);
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        onUpdate(helper, getItem(position), position);
        return helper.itemView;
    }

    /**
     * Shows the given items. Many callers pass the adapter's own list after changing it: then the
     * rows are only refreshed. Another list is copied, so the caller's list is never changed.
     */
    public void replaceAll(List<T> items) {
        data = Rows.replaced(data, items);
        notifyDataSetChanged();
    }

    public void set(int index, T item) {
        data.set(index, item);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }
}
