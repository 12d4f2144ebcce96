/*
 * Shows a dimmable light as a tappable image that toggles it plus a brightness seek bar, and sends
 * each change to the gateway. The device comes in as a serialized intent extra, and requestStatus
 * asks for its live state, which onStatusLoaded applies. The switch and the seek bar both edit the
 * local model, copy it into the app-wide device list with syncDeviceState, redraw with
 * refreshViews and send a command. The fromSwitchClick flag links the two controls: a tap on the
 * switch makes the next seek bar release skip the model update.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.ProgressLight;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.dialog.log.AnalyticsHandler;

import java.util.List;

public class LightProgressActivity extends BaseDeviceActivity {
	ImageView lightImage;
	ProgressLight device;
	private SeekBar levelSeekBar;
	// set by the light switch so the next seek bar release leaves level and on/off alone,
	// unless the user starts dragging the seek bar first
	boolean fromSwitchClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_lightorogress);
		// The extra must be a ProgressLight or the cast fails; super.device is given the same
		// object so the base class field and this one stay in step.
		this.device = (ProgressLight) getIntent().getSerializableExtra("device");
		super.device = this.device;

		bindFavoriteButton((ImageView) findViewById(R.id.xingchang), device);

		setupToolbarTitle(device.getName());

		lightImage = (ImageView) findViewById(R.id.img_light);

		levelSeekBar = (SeekBar) findViewById(R.id.mySeekBar);
		levelSeekBar.setOnSeekBarChangeListener(seekBarListener);
		applyLevelProgress();

		bindSwitchClick();
		requestStatus(device);
	}

	private void applyLevelProgress() {
		// Integer division maps brightness to seek bar steps: level 255 gives step 10, level 100
		// gives step 4, and any level below 25 gives step 0.
		levelSeekBar.setProgress(device.getLevel() / 25);
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// each seek bar step stands for 25 brightness levels
			if (!fromSwitchClick) {
				// Progress 0 stores level 0 and turns the light off; any other step turns it on,
				// so step 4 stores level 100 with onoff 1.
				if (seekBar.getProgress() == 0) {
					device.setLevel(seekBar.getProgress() * 25);
					device.setOnoff(0);
				} else {
					device.setLevel(seekBar.getProgress() * 25);
					device.setOnoff(1);
				}
			}
			// A drag clears the flag in onStartTrackingTouch, so a dragged release always sets the model.
			fromSwitchClick = false;
			JSONObject command = new JSONObject();
			// The command always carries the seek bar level, even when the flag skipped the model
			// update; syncDeviceState and refreshViews then work from the unchanged model.
			command.put("level", seekBar.getProgress() * 25);

			JSONObject deviceJson = new JSONObject();
			deviceJson.put("id", device.getId());
			deviceJson.put("gateway", device.getGatewayId());
			deviceJson.put("command", command);
			JSONObject body = new JSONObject();
			body.put("device", deviceJson);
			GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
			syncDeviceState();
			refreshViews();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			fromSwitchClick = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	private void bindSwitchClick() {
		lightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromSwitchClick = true;
				// Turning on from level 0 restores full level 255, so the light does not come on
				// dark; otherwise the last level is kept. Turning off leaves the level untouched,
				// so the next tap brings it back.
				if (device.getOnoff() == 0) {
					device.setLevel(device.getLevel() == 0 ? 255 : device.getLevel());
					device.setOnoff(1);
				} else {
					device.setOnoff(0);
				}
				// The view and the shared list are updated before the command is built, and the
				// command carries only onoff, not the level that may have just been set to 255.
				refreshViews();
				syncDeviceState();

				JSONObject command = new JSONObject();
				command.put("onoff", device.getOnoff());

				JSONObject deviceJson = new JSONObject();
				deviceJson.put("id", device.getId());
				deviceJson.put("gateway", device.getGatewayId());
				deviceJson.put("command", command);
				JSONObject body = new JSONObject();
				body.put("device", deviceJson);
				GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
			}
		});
	}

	public void refreshViews() {
		// Off shows step 0 and a fully transparent image. On uses the level as the 0–255 image
		// alpha, so level 255 is opaque and level 100 is partly faded.
		if (device.getOnoff() == 0) {
			levelSeekBar.setProgress(0);
			lightImage.setAlpha(0);
		} else {
			levelSeekBar.setProgress(device.getLevel() / 25);
			lightImage.setAlpha(device.getLevel());
		}
	}

	public void syncDeviceState() {
		// Updates every entry that matches on both id and gateway id, not just the first. Each
		// match must be a ProgressLight or the cast fails.
		List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
		for (DeviceGroup deviceGroup : groups) {
			List<Device> devices = deviceGroup.getDevices();
			for (Device dev : devices) {
				if (dev.getId() == device.getId() && dev.getGatewayId().equals(device.getGatewayId())) {
					((ProgressLight) dev).setLevel(device.getLevel());
					((ProgressLight) dev).setOnoff(device.getOnoff());
				}
			}
		}
	}

	@Override
	protected void onStatusLoaded(JSONObject status) {
		// The level and onoff keys are applied separately, each followed by a redraw. A null
		// status skips both but is still passed to super.
		if (status != null) {
			AnalyticsHandler.log(status.toJSONString());
		}
		if (status != null && status.containsKey("level")) {
			int level = status.getIntValue("level");
			device.setLevel(level);
			refreshViews();
		}
		if (status != null && status.containsKey("onoff")) {
			int onoff = status.getIntValue("onoff");
			device.setOnoff(onoff);
			refreshViews();
		}
		super.onStatusLoaded(status);
	}
	
	
	
}
