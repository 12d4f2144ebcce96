/*
 * Runs the control screen for a colour light. It takes the device from the launching intent, wires
 * a colour ring, a cool/warm bar and a brightness bar, and sends a device report through
 * GatewayClient when the user changes a value. Each change first writes the new values into
 * lightDevice. syncGroups then copies them into every matching device held by the app's groups,
 * and only then is the report built from lightDevice. Status delivered by the base class arrives
 * in onStatusLoaded, which moves the picker and both bars to the reported values. ctype records
 * the last mode used: 0 for the colour ring and 1 for the cool/warm bar.
 */
package com.oblanix.gateway2.ui.device;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.bean.RGBW;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model2.ColorLightDevice;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.view.ColorPickerView;
import com.dialog.log.AnalyticsHandler;
import com.google.gson.Gson;

import java.util.Iterator;

public class ColorLightActivity extends BaseDeviceActivity{



    //==============View Define=====================
    private LinearLayout colorRingLayout;//切换至色环的视图
    private LinearLayout coolWarmLayout; //切换至冷暖的视图
    private ImageView colorRingIndicator;
    private ImageView coolWarmIndicator;
    private ColorPickerView colorPicker;
    private SeekBar coolWarmBar;
    private SeekBar brightnessBar;//亮度条

    private float hue;//Hue is specified as an angle between 0.0 degree and 360.0 degrees
    /**
     *     Saturation is specified as a ratio between 0.0 and 1.0, with 0.0 corresponding to
     *     the least amount of the specified color and 1.0 corresponding to the most. */
    private float saturation;
    /**
     * Value is specified as a ratio between 0.0 and 1.0, with 0.0 corresponding to black and
     * 1.0 corresponding to the brightest          */
    private float value;

    /**
     * Cool/warm value sent to the light: bar progress plus 200, so progress 50 gives 250. It is
     * only committed to lightDevice when the drag ends.
     */
    private int white;
    /**
     * Mirrors the brightness bar on every move. It is read when a drag starts, to set
     * startedAtZero, and when it ends, to send the report.
     */
    private int level;

    /**
     * The same object is also stored in the inherited device field, so changes made here are seen
     * by the base class too.
     */
    ColorLightDevice lightDevice;
    /**
     * White value from the last status that moved the cool/warm bar. It starts at 0, so the first
     * status with a non-zero white always moves the bar.
     */
    private int lastWhite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_light_new);

        lightDevice = (ColorLightDevice) getIntent().getSerializableExtra("device");
        // The inherited field is set so the base class works on the same device object as this
        // screen.
        this.device = lightDevice;

        initViews();
        setListeners();
        // Called after the listeners are set. Moving the bars from onStatusLoaded fires their
        // onProgressChanged callbacks.
        requestStatus(lightDevice);
    }

    private void initViews() {

        setupToolbarTitle(lightDevice.getName());

        colorRingIndicator = (ImageView) findViewById(R.id.img_colorRing_indicator);
        colorRingLayout = (LinearLayout) findViewById(R.id.ll_colorRing);
        colorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);


        coolWarmIndicator = (ImageView) findViewById(R.id.img_cool_warm_indicator);
        coolWarmLayout = (LinearLayout) findViewById(R.id.ll_cool_warm);
        coolWarmBar = (SeekBar) findViewById(R.id.seekBar_cool_warm);
        brightnessBar = (SeekBar) findViewById(R.id.seekbar_brightness);
    }

    private void setListeners() {

//单击事件
        colorPicker.setOnTouchListenner(new ColorPickerView.OnTouch() {
            @Override
            public void onTouch() {
                //select colorRing indicator
                selectIndicator(colorRingIndicator);
            }

        });

//颜色变化事件
        colorPicker.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {

                // ctype 0 marks colour-ring mode, and it is set before syncGroups copies it into
                // the group devices.
                lightDevice.setCtype(0);
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                hue = hsv[0];
                saturation = hsv[1];
                value = hsv[2];
                // Hue is scaled from 0–360 degrees to 0–254 and truncated, so 180 gives 127.
                // Saturation 0.5 likewise gives 127.
                lightDevice.setHue((int) (hue / 360 * 254));
                lightDevice.setSaturation((int) (saturation * 254));
                AnalyticsHandler.log("color="+color+"  mSaturationValue="+saturation+"   mValue="+value);
                // Channels are split out by mask and shift, so 0xFF8000 logs red 255, green 128
                // and blue 0.
                AnalyticsHandler.log("red="+((color & 0x00ff0000)>>16)+"  green="+((color & 0x0000ff00)>>8)+"   blue="+(color & 0x000000ff));


                // Runs before the report so the group copies already hold the new hue, saturation
                // and ctype.
                syncGroups();

                // The report carries the unscaled float hue, saturation and value, plus the
                // current brightness progress rather than the level field.
                GatewayClient.getInstance(currentActivity).handleDeviceReport(lightDevice.toSubmitJson(hue, saturation, value, brightnessBar.getProgress()),lightDevice.getGatewayId());
            }

        });


        // setWhiteProgress calls setProgress, which also runs this callback with fromUser false.
        // The callback does not check fromUser, so a status update also selects the cool/warm
        // indicator and sets ctype 1.
        coolWarmBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectIndicator(coolWarmIndicator);
                lightDevice.setCtype(1);
                AnalyticsHandler.log("progress:"+progress);
                // Only the local field is updated while dragging. The device and the gateway are
                // updated once, in onStopTrackingTouch.
                white = 200+progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lightDevice.setWhite(white);
                lightDevice.setCtype(1);

                syncGroups();

                GatewayClient.getInstance(currentActivity).handleDeviceReport(lightDevice.toSubmitJsonW(white),lightDevice.getGatewayId());
            }
        });

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True when brightness was 0 as the drag began. It starts true before any drag and is
            // passed with the new level to toSubmitJson.
            boolean startedAtZero = true;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                level = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // level still holds the value from before this drag, because onProgressChanged has
                // not yet run for it.
                startedAtZero = level == 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lightDevice.setLevel(level);
                syncGroups();
                GatewayClient.getInstance(currentActivity).handleDeviceReport(lightDevice.toSubmitJson(level, startedAtZero),lightDevice.getGatewayId());
            }
        });


    }




    @Override
    protected void onStatusLoaded(JSONObject status) {
        AnalyticsHandler.log("ColorLightActivity", "status:" + status.toJSONString());
        // The status is re-read through its JSON string into an RGBW with Gson, which supplies
        // hue, saturation, level and white.
        RGBW rgbw = new Gson().fromJson(status.toString(), RGBW.class);
        //设置坐标
        colorPicker.setHS(rgbw.hue, rgbw.saturation);
        //设置亮度
        setBrightnessProgress(rgbw.level);


        if (rgbw.white!=lastWhite) {
            // Reverses white = 200 + progress, so a reported white of 250 puts the bar at 50.
            setWhiteProgress(rgbw.white - 200);//需要转换
            lastWhite = rgbw.white;
        }

        AnalyticsHandler.log(rgbw);


        // Only level and white are copied back into lightDevice here. Hue and saturation are shown
        // on the picker but not stored.
        lightDevice.setLevel(rgbw.level);
        lightDevice.setWhite(rgbw.white);


        super.onStatusLoaded(status);
    }

    @Override
    protected void onNavigateBack() {
        super.onNavigateBack();
    }

    /**
     * Walks every group and updates each entry whose id and gateway id match lightDevice. A light
     * that sits in several groups is updated in each one. Matches are cast to ColorLightDevice,
     * and all five light fields are copied across.
     */
    public void syncGroups(){
        Iterator<DeviceGroup> iterator = App.getInstance().getDeviceGroups().iterator();
        while (iterator.hasNext()) {
            for (Device groupDevice : iterator.next().getDevices()) {
                if(groupDevice.getId()==lightDevice.getId()&&(groupDevice.getGatewayId().equals(lightDevice.getGatewayId()))){
                    ((ColorLightDevice) groupDevice).setHue(lightDevice.getHue());
                    ((ColorLightDevice) groupDevice).setSaturation(lightDevice.getSaturation());
                    ((ColorLightDevice) groupDevice).setCtype(lightDevice.getCtype());
                    ((ColorLightDevice) groupDevice).setWhite(lightDevice.getWhite());
                    ((ColorLightDevice) groupDevice).setLevel(lightDevice.getLevel());
                }
            }
        }
    }



    /**
     * Keeps exactly one indicator selected. Any view other than colorRingIndicator selects the
     * cool/warm indicator.
     */
    private void selectIndicator(ImageView selectedIndicator) {
        if (selectedIndicator == colorRingIndicator) {
            //select colorRing indicator
            colorRingIndicator.setSelected(true);
            //unselect coolWarm indicator
            coolWarmIndicator.setSelected(false);
        } else {
            //unselect colorRing indicator
            colorRingIndicator.setSelected(false);
            //select coolWarm indicator
            coolWarmIndicator.setSelected(true);
        }
    }

    /**
     * setProgress also triggers the brightness listener's onProgressChanged, which stores the
     * value in level.
     */
    public void setBrightnessProgress(int brightnessProgress) {
        brightnessBar.setProgress(brightnessProgress);
    }

    public void setWhiteProgress(int whiteProgress) {
        coolWarmBar.setProgress(whiteProgress);
    }



}
