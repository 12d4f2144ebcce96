/*
 * Checks the alarm-zone screen of device 5, a door contact: after sign-in the contact's security
 * group is marked armed in the cloud state, then the screen's history list, its icons and its
 * status lines are read once two records have loaded.
 */
package com.oblanix.gateway2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job K5: an alarm zone's screen shows its armed state and its 9006 history, newest first. */
@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Reads a TextView from a list row; the rows must already exist, which is why populateItems
     * runs before the first call.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void doorContactShowsItsArmedStateAndHistory() throws Exception {
        DeviceScreens.signIn(driver);
        // The contact's security group is armed.
        CloudServer.state().getJSONArray("accounts").getJSONObject(0).getJSONArray("alarm_groups").getJSONObject(0).put("alarm_group_status", 1);

        SensorActivity sensor = DeviceScreens.open(driver, 5, SensorActivity.class);
        ListView list = sensor.findViewById(R.id.list);
        // Two history records are expected: row 0, the newest, is the door closing, and row 1 is
        // the door opening, with the open-door icon.
        driver.waitUntil(() -> list.getCount() == 2);

        shadowOf(list).populateItems();
        assertEquals("门磁关闭", row(list, 0, R.id.tv_message_name));
        assertEquals("门磁打开", row(list, 1, R.id.tv_message_name));
        assertEquals(R.mipmap.sensor_door_open_icon, shadowOf(list.getChildAt(1).findViewById(R.id.img_message_type).getBackground()).getCreatedFromResId());
        // The armed state, then the last character of the newest record, as the status line ends.
        assertEquals("Front door contact: 网关已布防  闭", ((TextView) sensor.findViewById(R.id.tv_portrait)).getText().toString());
        assertEquals("关闭", ((TextView) sensor.findViewById(R.id.tv_status)).getText().toString());
    }
}
