/*
 * Signs in, waits for Home's weather, then opens the environment screen from the banner and works
 * its indoor sensor list against CloudServer's state. The one listed sensor is deleted, which must
 * empty the account's weather_devices, and one is added back through AddWeatherDeviceActivity.
 * That screen's result is handed to the environment screen by hand, after which the list again
 * shows one sensor. text reads a TextView's contents and weatherDevices reads the account's array.
 */
package com.oblanix.gateway2.ui.environment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home banner -> environment: outdoor weather, indoor sensors (9009), remove (900A), add (900B, 9008). */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentMonitoringActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void showsRemovesAndAddsIndoorSensors() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        TextView homeWeather = main.findViewById(R.id.tv_weather);
        // The banner is tapped only once Home shows weather text, and the environment screen is
        // then expected to show the outdoor PM2.5 line straight away.
        driver.waitUntil(() -> homeWeather.getText().length() > 0);
        synchronized (CloudServer.state()) { // the humiture has no humidity reading
            // Index 1 of device 3's readings is removed under the state's lock, and the sensor row
            // must still show its temperature, 23℃.
            CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices").getJSONObject(3).getJSONObject("status").getJSONArray("status").remove(1);
        }
        main.findViewById(R.id.layout_background).performClick();
        EnvironmentMonitoringActivity environment = driver.next(main, EnvironmentMonitoringActivity.class);
        assertEquals("Pm2.5:35", text(environment, R.id.tv_pm25));
        ViewGroup sensors = environment.findViewById(R.id.list);
        driver.waitUntil(() -> sensors.getChildCount() == 1);
        assertEquals("Bedroom", ((TextView) sensors.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("23℃", ((TextView) sensors.getChildAt(0).findViewById(R.id.tv_in_weather)).getText().toString());

        sensors.getChildAt(0).findViewById(R.id.btn_delete_enviroment_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The row is asserted gone at once after the confirm, while the server change is polled
        // for next.
        assertEquals(0, sensors.getChildCount());
        driver.waitUntil(() -> weatherDevices().isEmpty());

        environment.findViewById(R.id.img_enviromentmonitoring_add).performClick();
        AddWeatherDeviceActivity add = driver.next(environment, AddWeatherDeviceActivity.class);
        ListView gateways = add.findViewById(R.id.all_list);
        driver.waitUntil(() -> gateways.getChildCount() == 1);
        assertEquals("Home", ((TextView) gateways.getChildAt(0).findViewById(R.id.tv_add_device)).getText().toString());
        ListView devices = gateways.getChildAt(0).findViewById(R.id.add_listview);
        // Ticks the first device under the only gateway, Home, before saving.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        add.findViewById(R.id.tv_enviroment_device_save).performClick();
        driver.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The intent this screen started for a result is replayed into it with RESULT_OK so it
        // reloads its sensors.
        shadowOf(environment).receiveResult(shadowOf(environment).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        driver.waitUntil(() -> sensors.getChildCount() == 1);
        assertEquals(1, weatherDevices().size());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONArray weatherDevices() {
        return CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("weather_devices");
    }
}
