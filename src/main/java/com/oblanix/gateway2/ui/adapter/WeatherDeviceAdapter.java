/*
 * Lists weather devices from a WeatherDevice bean. Each row shows the device's group name, its
 * name, and an icon picked by how many status entries the device has. Rows reuse views through a
 * holder in the view tag, and the list is read by reference on each call.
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
import com.oblanix.gateway2.process.bean.WeatherDevice;

import java.util.List;

public class WeatherDeviceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WeatherDevice.DevicesBean> devices;

    public WeatherDeviceAdapter(Context context, List<WeatherDevice.DevicesBean> devices) {
        super();
        inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherViewHolder holder;
        // Inflation and the three lookups happen once per new row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            holder = new WeatherViewHolder();
            convertView=inflater.inflate(R.layout.item_add_weather_device, null);
            holder. icon= (ImageView)convertView.findViewById(R.id.img_devices_icon);
            holder. groupName= (TextView) convertView.findViewById(R.id.tv_group_name);
             holder.deviceName= (TextView) convertView. findViewById(R.id.tv_device_name);
            convertView.setTag(holder);
        } else {
            holder = (WeatherViewHolder) convertView.getTag();
        }
        // Exactly one status entry shows the weather_pm25 icon; any other count, including zero,
        // shows the temperature and humidity icon. Both branches set the icon, so a recycled row
        // never keeps a stale one.
        if(devices.get(position).status.size()==1){
            holder.icon.setImageResource(R.mipmap.weather_pm25);
        }else {
            holder.icon.setImageResource(R.mipmap.weather_temperature_humidity);
        }
        holder.groupName.setText(devices.get(position).gname);
        holder.deviceName.setText(devices.get(position).name);
        return convertView;
    }

    class WeatherViewHolder {
        ImageView icon;
        TextView groupName,deviceName;
    }
}
