/*
 * Renders alarm history rows. Each AlarmItem shows its name, its timestamp as a date and time, and
 * an icon chosen from its device type or, failing that, from its alarm zone type. Inflated views
 * are recycled, but child views are looked up again on every call. The per-row checkbox is filled
 * from the item's selection flag but is always hidden here.
 */
package com.oblanix.gateway2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model.AlarmItem;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.device.AlarmZoneType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	public static boolean selectMode=false;
	LayoutInflater inflater;
	String TAG="MessageAdapter";
	private List<AlarmItem> messages;
    private Context context;
	
	public MessageAdapter(Context context,List<AlarmItem> messages) {
		this.context=context;
		this.messages=messages;
		inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Only a missing convertView is inflated; a recycled one is refilled below, so every
			// field must be set on each call or stale values from another row remain.
			convertView = inflater.inflate(R.layout.message_item, null);
		}
		CheckBox cbkSelt= (CheckBox) convertView.findViewById(R.id.ckb_select);
		// Rows are filled only when the list is non-empty; otherwise the view is returned
		// unchanged.
		if(messages.size()>0){
			cbkSelt.setChecked(messages.get(position).isSelect());
			// The checkbox state is kept in step with isSelect even though the box is hidden.
			cbkSelt.setVisibility(View.GONE);

		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_message_name);
			tv_title.setText(messages.get(position).getName());


		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_message_time);
		// Marking the title selected lets it scroll a long name when the layout gives it marquee
		// ellipsizing.
		tv_title.setSelected(true);
		try {
			// getDate is in seconds, so it is multiplied by 1000L, in long arithmetic, to get the
			// milliseconds Date expects; for example, 1500000000 becomes 1500000000000.
			// SimpleDateFormat uses the device's default time zone. A failure is only printed,
			// which leaves the previous text on a recycled row.
			tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
					new Date(messages.get(position).getDate()*1000L)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ImageView imgType= (ImageView) convertView.findViewById(R.id.img_message_type);
		// A door-lock device type takes priority over the zone type. Other items are matched by
		// zone type in order: both SOS zone types share one icon, both lock zone types reuse the
		// door-lock icon, and any unmatched zone falls back to the unknown icon.
		if(messages.get(position).getDevtype() == DeviceType.DoorLock.getValue()){
			imgType.setBackgroundResource(R.mipmap.icon_smart_doorlock_on);
		}else {
			if(messages.get(position).getZonetype()== AlarmZoneType.ContactSwitch.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_door_window_magnetism_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.FireSensor.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_smoke_detector_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.WaterSensor.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_waterleak_detector_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.GasSensor.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_combustible_gas_detector_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.MotionSensor.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_body_infrared_sensor_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.SosSensor.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_sos_on);
			}else if(messages.get(position).getZonetype()== AlarmZoneType.SosSensor2.getValue()){
				imgType.setBackgroundResource(R.mipmap.icon_sos_on);
			}
			else if(messages.get(position).getZonetype()== AlarmZoneType.SOBDoorLock.getValue()){//门锁
				imgType.setBackgroundResource(R.mipmap.icon_smart_doorlock_on);
			} else if(messages.get(position).getZonetype()== AlarmZoneType.DingDong.getValue()){
					imgType.setBackgroundResource(R.mipmap.icon_av);
				}
				else if(messages.get(position).getZonetype()== AlarmZoneType.WLDoorLock.getValue()){//门锁
					imgType.setBackgroundResource(R.mipmap.icon_smart_doorlock_on);
				}
				else {
				imgType.setBackgroundResource(R.mipmap.unknown);
			}
		}
		}
		return convertView;
	}

}
