/*
 * Shows and controls a dimmable wall switch's level through a seek bar, minus and plus buttons and
 * a tappable light image. Each control sets the level on the LevelCommand passed in the launch
 * intent, redraws the image from the bar's progress, copies the level into matching devices in
 * App's cached groups, and passes the submit JSON to GatewayClient with the gateway id. Loaded
 * status flows the other way: it updates the model and cache, and moves the bar only when
 * AppDialogs reports its recorded time as expired.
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
import com.oblanix.gateway2.process.model2.LevelCommand;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.view.TextSeekbar;
import com.oblanix.gateway2.util.AppDialogs;

import java.util.List;

public class SwitchBoardActivity extends BaseDeviceActivity {

    ImageView lightImage;//墙壁开关


    LevelCommand switchBoard;
    private TextSeekbar seekBar;
    int stepSize = 10;
    private ImageView reduceImage;
    private ImageView addImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_switchbroad);

        // The intent extra "device" must hold a LevelCommand; it is also assigned to the inherited
        // device field, so both refer to one instance.
        switchBoard = (LevelCommand) getIntent().getSerializableExtra("device");
        device = switchBoard;

        bindFavoriteButton((ImageView) findViewById(R.id.xingchang), switchBoard);

        setupToolbarTitle(switchBoard.getName());
        // Views are bound before listeners are attached and before status is requested, since
        // bindListeners and onStatusLoaded both use seekBar and lightImage.
        initViews();
        initData();
        bindListeners();

        requestStatus(switchBoard);
    }


    private void initViews() {
        lightImage = (ImageView) findViewById(R.id.img_light);
        reduceImage = (ImageView) findViewById(R.id.iv_reduce);
        addImage = (ImageView) findViewById(R.id.iv_add);
        seekBar = (TextSeekbar) findViewById(R.id.mySeekBar);
    }


    private void initData() {
    }


    private void bindListeners() {

        //滑动改变值
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // With the bar disabled, levels come from the buttons, the image tap and loaded status,
        // all of which move it through setProgress.
        seekBar.setEnabled(false);


        lightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                //开关灯
                // Tapping toggles between 0 and level 1: any nonzero level, e.g. 60, goes to 0,
                // and 0 goes to 1, which updateLightImage shows as the light_10 image.
                if (switchBoard.getLevel() == 0) {
                    switchBoard.setLevel(1);
                    seekBar.setProgress(1);
                } else {
                    switchBoard.setLevel(0);
                    seekBar.setProgress(0);
                }

                // updateLightImage reads the bar's progress, not the model, so the bar must be
                // moved first.
                updateLightImage();
                updateCachedLevel();

                GatewayClient.getInstance(currentActivity).handleDeviceReport(switchBoard.toSubmitJson(), switchBoard.getGatewayId());
            }
        });


        reduceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.recordTime();

                // Steps down by 10 only while progress is above 0, then reads the level back from
                // the bar, e.g. 40 becomes 30.
                if (seekBar.getProgress() > 0) {
                    seekBar.setProgress(seekBar.getProgress() - 10);
                }
                switchBoard.setLevel(seekBar.getProgress());

                updateLightImage();
                updateCachedLevel();

                GatewayClient.getInstance(currentActivity).handleDeviceReport(switchBoard.toSubmitJson(), switchBoard.getGatewayId());

            }
        });


        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.recordTime();

                // Steps up by 10 only while progress is below 100, e.g. 90 becomes 100 and a
                // further tap leaves it there.
                if (seekBar.getProgress() < 100) {
                    seekBar.setProgress(seekBar.getProgress() + 10);
                }
                switchBoard.setLevel(seekBar.getProgress());

                updateLightImage();
                updateCachedLevel();

                GatewayClient.getInstance(currentActivity).handleDeviceReport(switchBoard.toSubmitJson(), switchBoard.getGatewayId());
            }
        });
    }


    /**
     * 拖动进度条改变值
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateCachedLevel();
            updateLightImage();
            GatewayClient.getInstance(currentActivity).handleDeviceReport(switchBoard.toSubmitJson(), switchBoard.getGatewayId());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {
            // Runs for programmatic setProgress calls as well as drags, so switchBoard always follows
            // the bar.
            switchBoard.setLevel(seekBar.getProgress());
            AppDialogs.recordTime();
        }
    };


    //设置值,改变图片和值
    public void updateLightImage() {
        // Picks one image per band of ten: 0 is the off image, 1–19 light_10, 20–29 light_20 and
        // so on, with 90 and above all light_90; e.g. 35 shows light_30. A negative value matches
        // no branch and leaves the image unchanged.
        int lightValue = seekBar.getProgress();
        if (seekBar.getProgress() == 0) {
            lightImage.setImageResource(R.mipmap.switchbroad_close);
        } else if (lightValue > 0 && lightValue < 20) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_10);
        } else if (lightValue >= 20 && lightValue < 30) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_20);
        } else if (lightValue >= 30 && lightValue < 40) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_30);
        } else if (lightValue >= 40 && lightValue < 50) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_40);
        } else if (lightValue >= 50 && lightValue < 60) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_50);
        } else if (lightValue >= 60 && lightValue < 70) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_60);
        } else if (lightValue >= 70 && lightValue < 80) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_70);
        } else if (lightValue >= 80 && lightValue < 90) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_80);
        } else if (lightValue >= 90) {
            lightImage.setImageResource(R.mipmap.switchbroad_light_90);
        }
    }


    /**
     * Each device in each cached group whose id and gateway id both match gets the new level, so a
     * switch listed in several groups stays in step; each match is cast to LevelCommand.
     */
    public void updateCachedLevel() {
        /**
         * 通知全局变量的数据也更新了
         */
        List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
        for (DeviceGroup group : groups) {
            for (Device device : group.getDevices()) {
                if (device.getId() == switchBoard.getId() && device.getGatewayId().equals(switchBoard.getGatewayId())) {
                    ((LevelCommand) device).setLevel(switchBoard.getLevel());
                }
            }
        }
    }

    @Override
    protected void onStatusLoaded(JSONObject data) {
        // Without a "level" key nothing here changes, but super.onStatusLoaded is still reached.
        if (data != null && data.containsKey("level")) {
            int brightness = data.getIntValue("level");
            switchBoard.setLevel(brightness);

            // The local handlers call AppDialogs.recordTime() on each change, and this check
            // decides whether a report may move the bar. The model and cache take the reported
            // level either way, while the image follows the bar.
            if (AppDialogs.isTimeExpired()) {
                seekBar.setProgress(brightness);
            }
            updateCachedLevel();
            updateLightImage();
        }
        super.onStatusLoaded(data);
    }
}
