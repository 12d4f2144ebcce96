/*
 * Checks two reading screens, humiture (device 4) and PM2.5 (device 50), then four scene editors
 * whose changes are read back from the app's own Device objects through DeviceHelper.getStatusText
 * and toCommand. The reading screens are opened through DeviceScreens and their poll timers
 * cancelled before the editors are built directly with Robolectric.
 */
package com.oblanix.gateway2.ui.device;

import static com.oblanix.gateway2.ui.device.LightScreensTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.util.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job K4: the temperature/humidity and PM2.5 screens show their 9005 readings; their scene editors
 * and those of the door contact and the sound-light alarm set the state a scene condition or
 * action takes, in the app's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorReadingScreensTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /** Opens the listed device's scene editor as the scene screens do. */
    private <T extends Activity> T openDetail(int id, Class<T> type) throws Exception {
        Device device = DeviceScreens.listed(driver, id);
        Intent intent = DeviceHelper.getDetailIntent(device, RuntimeEnvironment.getApplication()).putExtra("device", device);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Looks the device up in App under DeviceScreens.GATEWAY, so the assertions see the copy the
     * editors changed.
     */
    private static Device listed(int id) {
        return App.getInstance().findDevice(id, DeviceScreens.GATEWAY);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void readingsShowAndSceneEditorsSetTheirConditions() throws Exception {
        DeviceScreens.signIn(driver);

        HumitureActivity humiture = DeviceScreens.open(driver, 4, HumitureActivity.class);
        driver.waitUntil(() -> "温度：23.5℃".equals(text(humiture, R.id.tv_temperature_status)));
        assertEquals("湿度：45%", text(humiture, R.id.tv_humidity_status));

        PM25Activity pm25 = DeviceScreens.open(driver, 50, PM25Activity.class);
        driver.waitUntil(() -> "75".equals(text(pm25, R.id.tv_value)));
        assertEquals(pm25.getString(R.string.scene_pm_good), text(pm25, R.id.tv_status));
        // Their 30 s polls would outlive the test.
        humiture.timer.cancel();
        pm25.refreshTimer.cancel();

        // Humiture scene condition: only the upper temperature limit, 25 ℃ (bar -10..40).
        SceneHumitureActivity humitureScene = openDetail(4, SceneHumitureActivity.class);
        humitureScene.findViewById(R.id.img_scene_humiture_tempmax).performClick();
        // Dragging to progress 35 on a bar that starts at -10 gives the 25℃ upper limit.
        drag(humitureScene.findViewById(R.id.seekbar_scene_humiture_tempmax), 35);
        // Going back finishes the editor and leaves the condition on the listed device, read back
        // as "温度高于25℃".
        humitureScene.onBackPressed();
        assertTrue(humitureScene.isFinishing());
        assertEquals("温度高于25℃", DeviceHelper.getStatusText(listed(4)));

        ScenePM25Activity pmScene = openDetail(50, ScenePM25Activity.class);
        NumberPicker hundreds = pmScene.findViewById(R.id.np_1);
        hundreds.setValue(1);
        // The value is set in code and the change listener is then called by hand with 0 to 1; a
        // hundreds digit of 1 gives pm25max 100 and the mild level.
        shadowOf(hundreds).getOnValueChangeListener().onValueChange(hundreds, 0, 1);
        assertEquals(pmScene.getString(R.string.scene_pm_mild), text(pmScene, R.id.tv_pm25_state));
        assertEquals(100, listed(50).toCommand().getIntValue("pm25max"));

        DoorContactActivity contact = openDetail(5, DoorContactActivity.class);
        // Tapping the left door image sets alert to 1, which the status text shows as "开".
        contact.findViewById(R.id.img_door_left).performClick();
        assertEquals(1, listed(5).toCommand().getIntValue("alert"));
        assertEquals("开", DeviceHelper.getStatusText(listed(5)));

        // A siren as a scene action starts out alerting.
        SoundLightAlarmActivity siren = openDetail(51, SoundLightAlarmActivity.class);
        assertEquals(siren.getString(R.string.sound_light_alarm_open), text(siren, R.id.tvSoundStatus));
        // One tap turns the siren from alerting to off, and its command carries alert 0.
        siren.findViewById(R.id.img_soundStatus).performClick();
        assertEquals(siren.getString(R.string.sound_light_alarm_colse), text(siren, R.id.tvSoundStatus));
        assertEquals(0, listed(51).toCommand().getIntValue("alert"));
    }
}
