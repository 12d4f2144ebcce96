/*
 * Checks that the App's device, group, gateway, scene and alarm lookups still work after a full
 * memory trim and a simulated restart. startProcess builds a fresh App over the test application's
 * base context and clears the AccountManager singleton. The second App can therefore find the data
 * only through what the first one stored.
 */
package com.oblanix.gateway2.configs;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.BinaryLight;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * A new process: nothing is held in memory, the account store is read back from its file.
     */
    private static App startProcess() {
        // Clearing the static instance forces the next AccountManager to be created again instead
        // of reused.
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        App app = new App();
        // attachBaseContext is called through reflection because the App is constructed directly
        // here, not by the framework.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void cachesSurviveTrimMemoryAndARestart() {
        App app = startProcess();
        List<Device> devices = new ArrayList<>();
        devices.add(new BinaryLight(0, 1, "Lamp", "m1", "gw1", "Home", 1, 0x0100, "Light"));
        app.getDeviceGroups().add(new DeviceGroup(7, "Living", devices));
        app.addGateway(new Gateway("gw1", "Home", 1, "1.0", "2.0", 1, 1, 1));
        app.getScenes().add(new Scene(3, "Night", 1));
        app.getDefenses().add(new AlarmAction("Door", 1, 9));
        app.getAllDevices();
        // TRIM_MEMORY_COMPLETE is the deepest trim level; every lookup below then runs on a new
        // App.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);

        App restarted = startProcess();

        assertEquals("Lamp", restarted.findDevice(1, "gw1").getName());
        assertEquals("Living", restarted.findGroupOfDevice(1, "gw1").getName());
        assertEquals("Home", restarted.getGateway("gw1").getName());
        assertEquals("Night", restarted.findScene(3).getName());
        assertEquals(1, restarted.findAlarm(9).getAlarm());
    }
}
