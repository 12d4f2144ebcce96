/*
 * Shows a dimmable white light with a brightness seek bar, a tappable switch image and a cool/warm
 * seek bar, and sends each change to the gateway. Brightness and on/off follow the same path as
 * the plain dimmable light: edit the local model, copy it into the app-wide list with
 * syncDeviceState, redraw with refreshViews and send a command. Here the fromSwitchClick flag only
 * protects a release at step 0. The cool/warm bar runs on its own: it stores a white value offset
 * by 200 and sends only that value. Status replies set level, on/off and the white value.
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
import com.oblanix.gateway2.process.model2.LevelLightDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.dialog.log.AnalyticsHandler;

import java.util.List;

public class LightProgressWhiteActivity extends BaseDeviceActivity {
	ImageView lightImage;
	LevelLightDevice device;
	private SeekBar levelSeekBar;
    private SeekBar coolWarmSeekBar;
    // set by the light switch so the next seek bar release at zero leaves level and on/off alone,
    // unless the user starts dragging the seek bar first
    boolean fromSwitchClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_lightorogress_white);
		// The extra must be a LevelLightDevice or the cast fails; super.device is given the same
		// object.
		this.device = (LevelLightDevice) getIntent().getSerializableExtra("device");
		super.device = this.device;
		bindFavoriteButton((ImageView) findViewById(R.id.xingchang), device);
        // Found before bindListeners, which attaches the cool/warm listener to this bar.
        coolWarmSeekBar= (SeekBar) findViewById(R.id.seekBar_cool_warm);
		setupToolbarTitle(device.getName());

		lightImage = (ImageView) findViewById(R.id.img_light);
		levelSeekBar = (SeekBar) findViewById(R.id.mySeekBar);
		levelSeekBar.setOnSeekBarChangeListener(seekBarListener);
		applyLevelProgress();
		bindListeners();
		requestStatus(device);
	}

	private void applyLevelProgress() {
		levelSeekBar.setProgress(device.getLevel() / 25);
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// each seek bar step stands for 25 brightness levels
			if (seekBar.getProgress() == 0) {
                if (!fromSwitchClick) {
                    device.setLevel(seekBar.getProgress() * 25);
                    device.setOnoff(0);
                }
            }else{
				device.setLevel(seekBar.getProgress() * 25);
				device.setOnoff(1);
			}
            fromSwitchClick = false;
			JSONObject command = new JSONObject();
			// The level sent is always progress × 25, so step 0 sends level 0 even when the model
			// was left alone.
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

	private void bindListeners() {
		lightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromSwitchClick = true;
				if (device.getOnoff() == 0) {
					// Turning on from level 0 restores full level 255; turning off keeps the level
					// for the next tap.
					device.setLevel(device.getLevel() == 0 ? 255 : device.getLevel());
					device.setOnoff(1);
				} else {
					device.setOnoff(0);
				}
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
		// This listener never reads or clears fromSwitchClick and never calls refreshViews,
		// because the cool/warm bar is not drawn from the model.
		coolWarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // the white value is the seek bar progress offset by 200
                device.setWhite(seekBar.getProgress() + 200);
                syncDeviceState();
                JSONObject command = new JSONObject();
                // Only the white value is sent; level and onoff are left out of this command.
                command.put("white", device.getWhite());

                JSONObject deviceJson = new JSONObject();
                deviceJson.put("id", device.getId());
                deviceJson.put("gateway", device.getGatewayId());
                deviceJson.put("command", command);
                JSONObject body = new JSONObject();
                body.put("device", deviceJson);
                GatewayClient.getInstance(currentActivity).handleDeviceReport(body, device.getGatewayId());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Logs every progress change while dragging; nothing is sent until the release.
                AnalyticsHandler.log((Object) ("progress:" + progress));
            }
        });
	}

	public void refreshViews() {
		// Redraws only the brightness bar and the image; the cool/warm bar is set only by
		// setWhiteProgress.
		if (device.getOnoff() == 0) {
			levelSeekBar.setProgress(0);
			lightImage.setAlpha(0);
		} else {
			levelSeekBar.setProgress(device.getLevel() / 25);
			lightImage.setAlpha(device.getLevel());
		}
	}

    /**
     * Copies on/off, level and white into every entry that matches on both id and gateway id. Each match
     * must be a LevelLightDevice or the cast fails.
     */
    public void syncDeviceState() {
        List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
        for (DeviceGroup deviceGroup : groups) {
            List<Device> deviceList = deviceGroup.getDevices();
            for (Device dev : deviceList) {
                if (dev.getId() == device.getId() && dev.getGatewayId().equals(device.getGatewayId())) {
                    ((LevelLightDevice)dev).setOnoff(device.getOnoff());
                    ((LevelLightDevice)dev).setLevel(device.getLevel());
                    ((LevelLightDevice)dev).setWhite(device.getWhite());
                }
            }
        }
    }

	@Override
	protected void onStatusLoaded(JSONObject status) {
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
        // Reverses the release offset: a reported white of 350 puts the cool/warm bar at progress
        // 150.
        if (status != null && status.containsKey("white")) {
            int white = status.getIntValue("white");
            device.setWhite(white);
            setWhiteProgress(white - 200);
        }
		super.onStatusLoaded(status);
	}

    /**
     * Takes a seek bar progress, not a white value; callers must subtract 200 first.
     */
    public void setWhiteProgress(int white) {
        coolWarmSeekBar.setProgress(white);
    }
}
