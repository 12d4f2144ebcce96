/*
 * Toggles a mobile outlet with a tap on its background image and shows the state with a separate
 * status image. A tap flips onoff, sends the model's submit JSON, copies onoff into the app-wide
 * device list and redraws. A status reply with onoff updates the model and the image but not the
 * app-wide list.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.MobileOutLetDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.List;

public class MobileSocketsActivity extends BaseDeviceActivity {
	MobileOutLetDevice device;
	ImageView backgroundImage, statusImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_movilesockets);
		// The extra must be a MobileOutLetDevice or the cast fails; super.device shares the same
		// object.
		this.device = (MobileOutLetDevice) getIntent().getSerializableExtra("device");
		super.device = this.device;
		// The title is a fixed string resource, not the device's own name.
		setupToolbarTitle(getString(R.string.device_yidong));
		backgroundImage = (ImageView) findViewById(R.id.img_backgrond);
		statusImage = (ImageView) findViewById(R.id.img_status);

		bindFavoriteButton((ImageView) findViewById(R.id.xingchang), device);

		backgroundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Onoff 1 becomes 0 and any other value becomes 1. The command is sent before the
				// shared list and the image are updated.
				if (device.getOnoff() == 1) {
					device.setOnoff(0);
				} else {
					device.setOnoff(1);
				}
				JSONObject body = device.toSubmitJson();
				GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
				syncDeviceState();
				refreshStatusImage();
			}
		});
		// Draws the image from the intent extra before the status request returns.
		refreshStatusImage();
		requestStatus(device);
	}
	
	/**
	 * Updates every entry that matches on id and gateway id; each match must be a
	 * MobileOutLetDevice.
	 */
	public void syncDeviceState() {
		List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
		for (DeviceGroup deviceGroup : groups) {
			List<Device> devices = deviceGroup.getDevices();
			for (Device dev : devices) {
				if (dev.getId() == device.getId() && dev.getGatewayId().equals(device.getGatewayId())) {
					((MobileOutLetDevice)dev).setOnoff(device.getOnoff());
				}
			}
		}
	}

	public void refreshStatusImage() {
		// Only onoff 1 shows the open image; any other value shows the closed one.
		if (device.getOnoff() == 1) {
			statusImage.setImageResource(R.mipmap.socket_open);
		} else {
			statusImage.setImageResource(R.mipmap.socket_close);
		}
	}

	@Override
	protected void onStatusLoaded(JSONObject status) {
		// Updates the model and the image only; the app-wide list keeps its value.
		if (status!=null && status.containsKey("onoff")){
			int onoff = status.getIntValue("onoff");
			device.setOnoff(onoff);
			refreshStatusImage();
		}
		super.onStatusLoaded(status);
	}
}
