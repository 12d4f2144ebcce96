/*
 * Toggles an on/off output device with a single switch image. A tap flips onoff, redraws, copies
 * it into the app-wide device list and sends the model's submit JSON. A status reply with onoff
 * updates the model, the image and the app-wide list. No favorite button is bound here.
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
import com.oblanix.gateway2.process.model2.OnOffDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.List;

public class OutputActivity extends BaseDeviceActivity {

	ImageView switchImage;
	OnOffDevice device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_switch);
		// The extra must be an OnOffDevice or the cast fails; super.device shares the same object.
		this.device = (OnOffDevice) getIntent().getSerializableExtra("device");
		super.device = this.device;
		setupToolbarTitle(device.getName());

		// The image is not drawn from the model in onCreate; it first changes on a status reply
		// with onoff or on the first tap.
		switchImage = (ImageView) findViewById(R.id.img_switch);
		switchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Onoff 1 becomes 0 and any other value becomes 1.
				if (device.getOnoff() == 1) {
					device.setOnoff(0);
				} else {
					device.setOnoff(1);
				}
				refreshSwitchImage();
				syncDeviceState();
				// Built after the toggle and sync, so the body carries the new state.
				JSONObject body = device.toSubmitJson();
				GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
			}
		});

		requestStatus(device);

	}

	public void refreshSwitchImage() {
		// Only onoff 1 shows the on background; any other value shows off.
		if (device.getOnoff() == 1) {
			switchImage.setBackgroundResource(R.mipmap.switch_on);
		} else {
			switchImage.setBackgroundResource(R.mipmap.switch_off);
		}
	}

	/**
	 * Updates every entry that matches on id and gateway id; each match must be an OnOffDevice.
	 */
	public void syncDeviceState() {
		List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
		for (DeviceGroup deviceGroup : groups) {
			List<Device> devices = deviceGroup.getDevices();
			for (Device dev : devices) {
				if (dev.getId() == device.getId() && dev.getGatewayId().equals(device.getGatewayId())) {
					((OnOffDevice)dev).setOnoff(device.getOnoff());
				}
			}
		}
	}

	@Override
	protected void onStatusLoaded(JSONObject status) {
		// Only onoff is read; a null status or one without it leaves the model unchanged but is
		// still passed to super.
		if (status!=null && status.containsKey("onoff")){
			int onoff = status.getIntValue("onoff");
			device.setOnoff(onoff);
			refreshSwitchImage();
			syncDeviceState();
		}
		super.onStatusLoaded(status);
	}
}
