package com.oblanix.gateway2.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.widget.badgeview.BadgeTextView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed 9004 alarm raises the Settings badge and is listed in system messages; clear sends 7002 and resets the badge. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void pushedAlarmIsListedAndClearResetsTheBadge() throws Exception {
        driver.startCloud();
        MainActivity main = driver.signIn();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject alarm = new JSONObject().fluentPut("id", 5).fluentPut("gateway", "GW00000001").fluentPut("name", "Front door contact")
                .fluentPut("type", 0).fluentPut("devtype", 1026).fluentPut("zonetype", 21).fluentPut("alarm", 1).fluentPut("time", 1767225600);
        // Shaped like a server message, with head.method and a body. It is then turned into a JSON
        // string inside the "message" field, so the app has to parse it twice.
        JSONObject message = new JSONObject().fluentPut("head", new JSONObject().fluentPut("method", "9004")).fluentPut("body", alarm);
        XGPushManager.showNotification(app, "Alarm", "Front door contact", new JSONObject().fluentPut("message", message.toJSONString()).toJSONString());
        // Runs the pending main-looper tasks so the push is handled before the badge is read.
        driver.pump();
        BadgeTextView settingsTab = main.findViewById(R.id.badgetv_main_setting);
        assertEquals(1, settingsTab.getBadgeCount());
        settingsTab.performClick();
        driver.pump();
        // The Settings page repeats the count in its own badge.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_badge)).getText().toString());
        main.findViewById(R.id.linear_system_message).performClick();
        SystemMessageActivity messages = driver.next(main, SystemMessageActivity.class);
        ListView list = messages.findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
        // The row text is the device name, a hyphen, then the alarm text for this alarm.
        assertEquals("Front door contact-" + messages.getString(R.string.entrance1_open_alarm),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_name)).getText().toString());

        messages.findViewById(R.id.btn_clear).performClick();
        // Clearing sends its request by starting the MQTT service, with the message as a
        // byte-array extra. peek leaves it queued.
        Intent sent = shadowOf(app).peekNextStartedService();
        assertTrue(new String(sent.getByteArrayExtra("com.qonect.services.mqtt.SENDMSG_MSG")).contains("\"method\":\"7002\""));
        // The list and badges are cleared on the main looper, so it is run before asserting.
        driver.pump();
        assertEquals(0, list.getChildCount());
        assertEquals(0, settingsTab.getBadgeCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_badge).getVisibility());
    }
}
