/*
 * Lists frequently used devices, one row per device, showing its name, its DeviceIcons icon and
 * the name of the gateway it belongs to. The gateway is looked up by the device's gateway id
 * through the app-wide App instance. Rows reuse views through a holder stored in the view tag.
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
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.util.DeviceIcons;

import java.util.List;

public class OftenDeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<Device> devices;

    public OftenDeviceListAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }
    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return devices==null?0:devices.size();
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
        OftenDeviceListViewHolder holder;
        if (view == null) {
            holder = new OftenDeviceListViewHolder();
            // attachToRoot is false so that the list adds the row itself while the parent's layout
            // params still apply.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_often_devices, viewGroup, false);
            holder.icon = (ImageView) view.findViewById(R.id.img_devices_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_device_name);
            holder.state = (TextView) view.findViewById(R.id.tv_devices_state);
            holder.gateway = (TextView) view.findViewById(R.id.tv_gateway);
            // The status view is hidden once, at inflation; recycled rows keep it hidden because
            // nothing shows it again.
            view.findViewById(R.id.tv_status).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (OftenDeviceListViewHolder) view.getTag();
        }

        Device device = devices.get(i);
        holder.name.setText(device.getName());
        //根据设备id,获取网关ID,再获取网关的名字
        Gateway gateway = App.getInstance().getGateway(device.getGatewayId());
        holder.gateway.setText(gateway != null ? gateway.getName() :
                context.getString(R.string.unknown));

            holder.icon.setImageResource(DeviceIcons.getIcon(device));
        return view;
    }
    class OftenDeviceListViewHolder {
        ImageView icon;
        TextView name,gateway,state;
    }
}
