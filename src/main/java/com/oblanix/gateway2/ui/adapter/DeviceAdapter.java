/*
 * Feeds a list of Device entries to an Android list view, one row per device, showing its type
 * name, an icon chosen by DeviceIcons and an add button. Rows reuse inflated views through a
 * DeviceViewHolder stored as the view tag. A tap on the add button does not act itself: it sends
 * the row position back to the owning screen as a message on the supplied Handler.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.util.DeviceIcons;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	 String TAG="DeviceAdater";
	private LayoutInflater inflater;
	 List<Device> devices;
	Context context;
    Handler handler;
	public DeviceAdapter(Context context,Handler handler,List<Device> devices) {
		super();
		this.context=context;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.devices=devices;
		this.handler=handler;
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
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		// Inflating and looking up the child views happens only for a new row; a recycled
		// convertView already carries its holder in the tag.
		if (convertView == null) {
			holder = new DeviceViewHolder();
			convertView=inflater.inflate(R.layout.child_item_layout, null);
			holder.icon= (ImageView)convertView.findViewById(R.id.img);
			holder.name= (TextView) convertView.findViewById(R.id.item_name);
			holder.addButton= (ImageButton) convertView. findViewById(R.id.ib_add);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		// A position past the current list size leaves the view as it was.
		if(position<devices.size()){
			Device device=devices.get(position);
			holder.name.setText(device.getTypeName());
			holder.icon.setImageResource(DeviceIcons.getIcon(device));
			holder.addButton.setVisibility(View.VISIBLE);
			// A new listener replaces the one from the row's earlier use, so a recycled button
			// reports the position it now shows.
			holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With what set to 0 and arg1 set to the position, the handler for the third
                    // row sees arg1 == 2 and must look the device up in the same list.
                    Message msg=new Message();
                    msg.arg1=position;
                    msg.what=0;
                    handler.sendMessage(msg);

                }
            });
		}
		return convertView;
	}
	public class DeviceViewHolder {
		 ImageView icon;
		 TextView name;
		 ImageButton addButton;
    }
}
