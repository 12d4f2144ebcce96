/*
 * Shows frequently used devices in a grid of at most six cells, each with the device's icon and
 * name. getCount caps the cells, and getView reads the same list, reusing cells through a holder
 * kept in the view tag.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.util.DeviceIcons;

import java.util.List;

public class OftenDeviceGridAdapter extends BaseAdapter {

    private Context context;
    private List<Device> devices;

    public OftenDeviceGridAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list gives 0 cells, a list of nine gives 6, and a list of four gives 4.
        int count=0;
        if(devices!=null){
            if(devices.size()<6){
                count=devices.size();
            }else{
                count=6;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OftenDeviceGridViewHolder holder;
        if (view == null) {
            holder = new OftenDeviceGridViewHolder();
            // Passing the parent with attachToRoot false lets the grid's layout params apply to
            // the cell while the grid still adds the cell itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_often_devices, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.description = (TextView) view.findViewById(R.id.tv_desc);
            view.setTag(holder);
        } else {
            holder = (OftenDeviceGridViewHolder) view.getTag();
        }
        Device device=null;
        // getCount never exceeds the list size, so the positions the grid requests fall inside the
        // list.
        if (i < devices.size()) {
            device =devices.get(i);
        }
        holder.icon.setImageResource(DeviceIcons.getIcon(device));
        holder.description.setText(device.getName());

        return view;
    }
    class OftenDeviceGridViewHolder {
        ImageView icon;
        TextView description;
    }

}
