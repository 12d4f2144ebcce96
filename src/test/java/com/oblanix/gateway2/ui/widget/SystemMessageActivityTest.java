/*
 * Posts notifications through XGPushManager.showNotification into a signed-in app and checks how
 * they reach the Settings badge and the system message list. The cloud is started before sign-in.
 * push wraps a 9004 message, with head and body, as a JSON string under "message" in the
 * notification's custom content. After the three alarms, the test opens Settings and the message
 * list, checks the rows, then taps clear and checks the outgoing 7002 request and the reset badge.
 */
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

/** Pushed 9004 alarms raise the Settings badge and are listed in system messages; clear sends 7002 and resets the badge. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {
    /**
     * Each test gets a new driver, which stop() shuts down.
     */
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
        // A notice with no custom content; the badge count of 3 below comes from the three pushes
        // only.
        XGPushManager.showNotification(app, "Notice", "Gateway firmware updated", null);
        driver.pump();
        push(app, "Gate lock", new JSONObject().fluentPut("id", 12).fluentPut("gateway", "GW00000001").fluentPut("name", "Gate lock")
                .fluentPut("type", 1).fluentPut("devtype", 10).fluentPut("zonetype", 0).fluentPut("opentype", 7).fluentPut("time", 1767224400));
        push(app, "Door lock", new JSONObject().fluentPut("id", 9).fluentPut("gateway", "GW00000001").fluentPut("name", "Door lock")
                .fluentPut("type", 3).fluentPut("devtype", 34952).fluentPut("zonetype", 1).fluentPut("usertype", 0x21).fluentPut("time", 1767225000));
        push(app, "Front door contact", new JSONObject().fluentPut("id", 5).fluentPut("gateway", "GW00000001").fluentPut("name", "Front door contact")
                .fluentPut("type", 0).fluentPut("devtype", 1026).fluentPut("zonetype", 21).fluentPut("alarm", 1).fluentPut("time", 1767225600));
        driver.pump();
        BadgeTextView settingsTab = main.findViewById(R.id.badgetv_main_setting);
        // The tab's badge and the Settings screen's badge text both show 3.
        assertEquals(3, settingsTab.getBadgeCount());
        settingsTab.performClick();
        driver.pump();
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_badge)).getText().toString());
        main.findViewById(R.id.linear_system_message).performClick();
        SystemMessageActivity messages = driver.next(main, SystemMessageActivity.class);
        ListView list = messages.findViewById(R.id.list);
        // Rows come in reverse push order, which here is also descending time.
        assertEquals(3, list.getChildCount());
        assertEquals("Front door contact-" + messages.getString(R.string.entrance1_open_alarm),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("Door lock" + messages.getString(R.string.add_user_ic),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_message_name)).getText().toString());
        assertEquals("手机远程关闭门锁", ((TextView) list.getChildAt(2).findViewById(R.id.tv_message_name)).getText().toString());

        messages.findViewById(R.id.btn_clear).performClick();
        // Clear starts the MQTT service with the outgoing message bytes in an extra, and that
        // message carries method 7002.
        Intent sent = shadowOf(app).peekNextStartedService();
        assertTrue(new String(sent.getByteArrayExtra("com.qonect.services.mqtt.SENDMSG_MSG")).contains("\"method\":\"7002\""));
        driver.pump();
        // After pumping, the list is empty, the tab badge is 0 and the settings badge is hidden.
        assertEquals(0, list.getChildCount());
        assertEquals(0, settingsTab.getBadgeCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_badge).getVisibility());
    }

    private static void push(Application app, String title, JSONObject body) {
        // The message is serialised to a string and then nested again inside the custom content's
        // JSON string.
        JSONObject message = new JSONObject().fluentPut("head", new JSONObject().fluentPut("method", "9004")).fluentPut("body", body);
        XGPushManager.showNotification(app, "Alarm", title, new JSONObject().fluentPut("message", message.toJSONString()).toJSONString());
    }
}
