package com.oblanix.gateway2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.io.scoket.mqtt.service.MqttService;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.server.CloudServer;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.util.AccountManager;
import com.oblanix.gateway2.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the app under Robolectric as a device would: started services really run, started
 * activities are launched from their intents, and the main looper is pumped while the cloud
 * stand-in answers over MQTT.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created from the first start intent. Later starts reuse it, as the system does for a running
     * service.
     */
    private ServiceController<MqttService> mqttService;
    /**
     * Only activities launched through next(); pump destroys the ones that finished.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    /**
     * Each test gets a new EventBus, as a new process would: Robolectric drops the main looper's
     * messages between tests, and a main-thread post left there would keep the shared bus waiting
     * for it, so no later test would get main-thread events.
     */
    public AppDriver() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Starts the cloud stand-in on the port of the app's broker setting. */
    public AppDriver startCloud() throws Exception {
        String url = app.getString(R.string.mqtt_server_url);
        CloudServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        return this;
    }

    public void stop() {
        try {
            if (mqttService != null) {
                mqttService.destroy();
            }
        } finally {
            // In finally, so the server stops even when destroying the service throws.
            CloudServer.stop();
        }
    }

    /**
     * Runs every service start the app asked for, then the main looper's due work; destroys the
     * launched activities that finished, as the system does.
     */
    public void pump() {
        for (ActivityController<?> controller : activities) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                // Pause, then stop, then destroy, in lifecycle order.
                controller.pause().stop().destroy();
            }
        }
        // Each call removes one queued start, so the loop runs every start the app has asked for.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (mqttService == null) {
                mqttService = Robolectric.buildService(MqttService.class, intent).create();
            }
            // Every start is delivered with flags 0 and startId 1.
            mqttService.withIntent(intent).startCommand(0, 1);
        }
        // idle runs only work that is already due; delayed work needs advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps for up to ten seconds until the condition holds. */
    public void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 turns with a 50 ms sleep make the ten seconds, plus the time each pump takes.
        for (int i = 0; i < 200; i++) {
            pump();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met within 10 s");
    }

    /** Lets the given time pass on the main looper. */
    public void advance(long millis) {
        pump();
        // Pumped before, so queued starts happen before the clock moves. Pumped after, so starts
        // asked for by timers that just fired also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** Launches the activity that {@code from} started last, which must be of the given class. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        // Comparing class names fails here with a clear message when a different screen was
        // started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        T activity = controller.get();
        pump();
        return activity;
    }

    /**
     * Leaves the state that LoginActivity leaves on a 100A reply for the stand-in's demo account
     * (its session "demo-session" and gateway GW00000001) and links to the cloud as the launcher does.
     */
    public void storeSignIn() {
        SharedPrefs.putString(app, "username", "13800000000");
        SharedPrefs.putString(app, "password", "abc123");
        AccountManager.getInstance(app).putString("session", "demo-session");
        App.getInstance().addGateway(new Gateway("GW00000001", "Home", 1, "1.0.3", "2.1.0", 8, 1, 1));
        // The broker URL is stored before the service starts, so the service connects to it.
        MqttServiceDelegate.updateServerIp(app, app.getString(R.string.mqtt_server_url));
        MqttServiceDelegate.startMqttService(app);
    }

    /** Signs in as {@link #storeSignIn} and opens MainActivity as LoginActivity does, once its first device list is in. */
    public MainActivity signIn() throws Exception {
        storeSignIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("login", 1)).setup().get();
        waitUntil(() -> App.getInstance().getLinked());
        // Lets work that was posted with a delay after linking run before the device list is
        // awaited.
        advance(200);
        waitUntil(() -> App.getInstance().getDeviceGroups().size() > 0);
        return main;
    }
}
