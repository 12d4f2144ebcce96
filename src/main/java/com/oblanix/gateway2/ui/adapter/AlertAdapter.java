/*
 * Feeds a list of DeviceTag findings to a list view, one single-line row per finding showing its
 * title. The adapter keeps the caller's list itself, so adding or removing findings changes what
 * getCount and getView report, and the view shows it once the adapter is told its data changed.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanix.gateway2.process.device.info.DeviceTag;

import java.util.List;

/** The safety check's findings, one row with its title each. */
public class AlertAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeviceTag> alerts;

    public AlertAdapter(Context context, List<DeviceTag> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public DeviceTag getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id shifts when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the platform's simple_list_item_1 layout; a recycled row is reused as is and only
        // its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
        return convertView;
    }
}
