/*
 * Shows sensor history entries in reverse, so the last entry in the list appears first. Each entry
 * is a map with name, time and icon keys. getItem, getItemId and getView all map a row position p
 * to list index size - p - 1.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<HashMap<String, String>> items=new ArrayList<>();
	String TAG="SensorAdapter";
	public SensorAdapter(Context context, List<HashMap<String, String>> its) {
		this.items=its;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// With 5 items, row 0 returns index 4 and row 4 returns index 0.
		return items.get(items.size()-position-1);
	}

	@Override
	public long getItemId(int position) {
		return items.size()-position-1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing view is inflated; a recycled one has all three fields overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sensor_listview_item, null);
		}
    	if(position<items.size()){
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_message_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
            ImageView imgType= (ImageView) convertView.findViewById(R.id.img_message_type);
            imgType.setVisibility(View.VISIBLE);
            if(items.size()>=position-1){
                tv_title.setText(items.get(items.size() - position - 1).get("name"));
                tv_time.setText(items.get(items.size() - position - 1).get("time"));
                // The icon value is parsed as a drawable resource id. A value of -1 clears the
                // background with 0. A missing or non-numeric value makes parseInt throw
                // NumberFormatException.
                int iconRes = Integer.parseInt(items.get(items.size() - position - 1).get("icon"));
                if(iconRes!=-1){
                    imgType.setBackgroundResource(iconRes);
                } else {
                    imgType.setBackgroundResource(0);
                }
            }

		}
		return convertView;
	}

}
