package com.oblanix.gateway2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.util.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job K1: the on/off, dimmable, tunable-white and colour lights send 3003 and show their 3006 status. */
@RunWith(RobolectricTestRunner.class)
public class LightScreensTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** The stand-in's status of the device with the given id. */
    static JSONObject status(int id) {
        return DeviceScreens.standIn(id).getJSONObject("status");
    }

    /** Opens the listed device's screen after its state changed on the gateway, as its 3006 status then tells. */
    static <T extends Activity> T openChanged(AppDriver driver, int id, Class<T> type, String key, Object value) throws Exception {
        // The device is taken from the list before its status changes, so any new value the screen
        // shows must come from the status it receives afterwards.
        Device device = DeviceScreens.listed(driver, id);
        status(id).put(key, value);
        Intent intent = DeviceHelper.getControlIntent(device, RuntimeEnvironment.getApplication()).putExtra("device", device);
        // Fails if DeviceHelper routes this device to a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        driver.pump();
        return activity;
    }

    /** A drag of the bar that ends at the given step. */
    static void drag(SeekBar bar, int progress) {
        // Start, setProgress, then stop tracking, so code that acts only when tracking stops sees
        // a whole drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void eachLightSendsItsCommandAndShowsItsStatus() throws Exception {
        DeviceScreens.signIn(driver);

        LightActivity onOff = openChanged(driver, 1, LightActivity.class, "onoff", 1);
        ImageView bulb = onOff.findViewById(R.id.img_light);
        // An image alpha of 255 shows the bulb on, and 0 shows it off.
        driver.waitUntil(() -> bulb.getImageAlpha() == 255);
        bulb.performClick();
        driver.waitUntil(() -> status(1).getIntValue("onoff") == 0 && bulb.getImageAlpha() == 0);

        LightProgressActivity dimmer = openChanged(driver, 41, LightProgressActivity.class, "level", 50);
        SeekBar level = dimmer.findViewById(R.id.mySeekBar);
        // Here level 50 shows as step 2 and step 4 sends level 100, so each step is 25.
        driver.waitUntil(() -> level.getProgress() == 2);
        drag(level, 4);
        driver.waitUntil(() -> status(41).getIntValue("level") == 100);
        dimmer.findViewById(R.id.img_light).performClick();
        // Switching off drops the bar to 0, and switching back on restores step 4, which is level
        // 100.
        driver.waitUntil(() -> status(41).getIntValue("onoff") == 0 && level.getProgress() == 0);
        dimmer.findViewById(R.id.img_light).performClick();
        driver.waitUntil(() -> status(41).getIntValue("onoff") == 1 && level.getProgress() == 4);
        drag(level, 2);
        // The bar keeps the dragged step right away, before the status confirms level 50.
        assertEquals(2, level.getProgress());
        driver.waitUntil(() -> status(41).getIntValue("level") == 50 && level.getProgress() == 2);

        LightProgressWhiteActivity white = openChanged(driver, 2, LightProgressWhiteActivity.class, "white", 300);
        // The bar opens at the listed level 50 on its 0..10 scale, as the 3006 status shows it.
        assertEquals(2, ((SeekBar) white.findViewById(R.id.mySeekBar)).getProgress());
        SeekBar coolWarm = white.findViewById(R.id.seekBar_cool_warm);
        // White 300 shows as 100 and the drag to 50 sends 250, so both pairs fit white = progress
        // + 200.
        driver.waitUntil(() -> coolWarm.getProgress() == 100);
        drag(coolWarm, 50);
        driver.waitUntil(() -> status(2).getIntValue("white") == 250);

        ColorLightActivity colour = openChanged(driver, 42, ColorLightActivity.class, "level", 200);
        SeekBar brightness = colour.findViewById(R.id.seekbar_brightness);
        // Brightness is shown one to one: level 200 is progress 200, and dragging to 40 sends 40.
        driver.waitUntil(() -> brightness.getProgress() == 200);
        View picker = colour.findViewById(R.id.color_picker_view);
        // A touch released at (24, 24) picks the ring's colour under that point.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 24, 24, 0));
        // The picker also takes a fixed size.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(300, picker.getMeasuredWidth());
        // The ring's colour goes out on the scale the screen reads back: 0..254 for 0..360 degrees and 0..1.
        float[] hsv = new float[3];
        // The expected colour is read from the same pixel of the ring bitmap; for example, hue 180
        // and saturation 0.5 give 127 and 127 after truncation.
        Color.colorToHSV(BitmapFactory.decodeResource(colour.getResources(), R.mipmap.bg_rgb_color_ring).getPixel(24, 24), hsv);
        driver.waitUntil(() -> status(42).getIntValue("hue") == (int) (hsv[0] / 360 * 254)
                && status(42).getIntValue("saturation") == (int) (hsv[1] * 254));
        drag(brightness, 40);
        driver.waitUntil(() -> status(42).getIntValue("level") == 40);
    }
}
