package com.oblanix.gateway2.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.Entity;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.util.DeviceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a device screen the way the device list does: signed in as the stand-in's demo account
 * (what sign-in stores), the groups rebuilt from the stand-in's 3004 reply by the app's parser,
 * then DeviceHelper.getControlIntent with the "device" extra.
 */
public class DeviceScreens {
    /** The stand-in's demo account and its gateway. */
    public static final String PASSWORD = "abc123";
    /**
     * findDevice lookups in these tests use this id, so it must match the gateway the server
     * lists.
     */
    public static final String GATEWAY = "GW00000001";

    /** Starts the stand-in, stores the session and password as sign-in does and starts the link. */
    public static void signIn(AppDriver driver) throws Exception {
        // The server must be up before the session is stored and the topic subscribed; pump lets
        // the link settle before a test sends anything.
        driver.startCloud();
        driver.storeSignIn();
        MqttServiceDelegate.subscribeTopic(RuntimeEnvironment.getApplication(), "demo-session");
        driver.pump();
    }

    /** Asks for the device list as the app does and returns the device with the given id. */
    public static Device listed(AppDriver driver, int id) throws Exception {
        final List<String> replies = new ArrayList<>();
        // Collects every message the app broadcasts, whatever the type; the 3004 reply is picked
        // out below.
        MqttServiceDelegate.MessageReceiver receiver = new MqttServiceDelegate.MessageReceiver();
        receiver.addListener((topic, message) -> replies.add(new String(message)));
        Application app = RuntimeEnvironment.getApplication();
        // The action must match the one the MQTT delegate broadcasts, or no reply is ever seen.
        app.registerReceiver(receiver, new IntentFilter("com.qonect.services.mqtt.MSGRECVD"));
        // The receiver is registered before the request so a fast reply can't arrive unheard.
        new GatewayCommandSender(app).requestDeviceList();
        driver.waitUntil(() -> replies.stream().anyMatch(r -> r.contains("\"3004\"")));
        // Unregistered so later calls don't keep adding to a list nothing reads.
        app.unregisterReceiver(receiver);
        // get() can't fail here: the wait above only returns once a 3004 reply is in the list.
        String reply = replies.stream().filter(r -> r.contains("\"3004\"")).findFirst().get();
        // Cleared first so repeated calls don't pile up duplicate groups for findDevice to hit.
        // Earlier device objects are dropped, so edits made on them are lost.
        App.getInstance().getDeviceGroups().clear();
        for (Entity entity : GatewayParser.parseGateway(reply).getItems()) {
            App.getInstance().getDeviceGroups().add((DeviceGroup) entity);
        }
        return App.getInstance().findDevice(id, GATEWAY);
    }

    /**
     * Expands a group of the lock settings list and taps the child at the flat position until the
     * screen it opens starts (the user list it filters may still be on its way), then opens it.
     */
    public static <T extends Activity> T pickUsers(AppDriver driver, Activity settings, int group, int position, Class<T> type) throws Exception {
        ExpandableListView choices = settings.findViewById(R.id.chooseLv);
        choices.expandGroup(group);
        // The click is retried on every poll because the children may not be listed yet. The flat
        // position counts group headers as well as children.
        driver.waitUntil(() -> {
            choices.performItemClick(null, position, 0);
            return shadowOf(settings).peekNextStartedActivity() != null;
        });
        return driver.next(settings, type);
    }

    /** The stand-in's live record of the device with the given id. */
    public static JSONObject standIn(int id) {
        // Only the first gateway's devices are searched.
        for (Object device : CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")) {
            if (((JSONObject) device).getIntValue("id") == id) {
                // The live object is returned, so put or remove on it changes what the server
                // answers later.
                return (JSONObject) device;
            }
        }
        // An unknown id fails the test here rather than with a null later.
        throw new AssertionError("no device " + id);
    }

    /** Opens the device's control screen from the list, which must be of the given class. */
    public static <T extends Activity> T open(AppDriver driver, int id, Class<T> type) throws Exception {
        Device device = listed(driver, id);
        Intent intent = DeviceHelper.getControlIntent(device, RuntimeEnvironment.getApplication());
        intent.putExtra("device", device);
        // Checks that the helper maps the device to the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup() runs create, start and resume; pump lets the requests sent there get their
        // replies.
        driver.pump();
        return activity;
    }
}
