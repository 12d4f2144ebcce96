/*
 * Holds one inflated row of a NestedListView and caches its child views by id, so an adapter's
 * onBind can fill the row through chained setters without calling findViewById each time the row
 * is rebound.
 */
package com.oblanix.gateway2.ui.widget.view.nestlistview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of a NestedListView, looked up once by id. */
public class NestedViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public NestedViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * Looks the id up under the row once and keeps the result; a SparseArray miss and a stored
     * null look the same, so an id absent from the row is searched again on every call.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public NestedViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public NestedViewHolder setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
        return this;
    }

    public NestedViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
