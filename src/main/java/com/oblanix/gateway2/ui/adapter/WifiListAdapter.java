/*
 * Lists scanned Wi-Fi networks by ESSID inside WifiActivity, reusing row views through a holder
 * stored in the view tag. Each row's next button opens SetWifiActivity with its WifiNetwork as the
 * serializable extra wifiinfo. The activity is started for a result with request code 0, so
 * WifiActivity receives the outcome in onActivityResult.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model.WifiNetwork;
import com.oblanix.gateway2.ui.SetWifiActivity;
import com.oblanix.gateway2.ui.WifiActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

	private WifiActivity activity;
	/**
	 * The constructor replaces this empty list with the caller's list, kept by reference.
	 */
	private ArrayList<WifiNetwork> wifiList = new ArrayList<WifiNetwork>();
	private LayoutInflater inflater;
	String TAG="WifiListAdapter";
	public WifiListAdapter(WifiActivity context, ArrayList<WifiNetwork> list) {
		this.activity = context;
		this.wifiList = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		WifiViewHolder holder;
		if(convertView==null){
			holder=new WifiViewHolder();
			convertView=inflater.inflate(R.layout.wifi_list_item, null);
		    holder.connectButton=(ImageButton) convertView.findViewById(R.id.ib_wifi_next);
			holder.ssid=(TextView) convertView.findViewById(R.id.tv_wifi_ssid);
			convertView.setTag(holder);
		}else{
			holder=(WifiViewHolder) convertView.getTag();
		}
		
		// A fresh listener on each bind ties the button to the row's current position. The network
		// is read from the list at tap time, so it reflects the list as it stands when tapped.
		holder.connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,SetWifiActivity.class);
				// The cast requires WifiNetwork to implement Serializable; otherwise a
				// ClassCastException is thrown when the button is tapped.
				intent.putExtra("wifiinfo", (Serializable) wifiList.get(position));
				activity.startActivityForResult(intent,0);
				
			}
		});
		 
		holder.ssid.setText(wifiList.get(position).getEssid());
		return convertView;
	}

	public class WifiViewHolder {
		 TextView ssid;
		 ImageButton connectButton;
    }
	
}
