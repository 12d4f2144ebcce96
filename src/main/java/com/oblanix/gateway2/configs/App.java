/*
 * Holds the process-wide singleton and in-memory caches of scenes, alarm actions, gateways, device
 * groups and devices, with lookup helpers over them. onCreate stores the static instance first,
 * then starts the speech utility, the HTTP client, the logger and the AccountManager. It then
 * refills the caches from that store before creating the listener singleton. onTrimMemory writes
 * the same five lists back under the keys restoreCaches reads. Device lookups rebuild the flat
 * device list from the groups, so group contents decide what is found.
 */
package com.oblanix.gateway2.configs;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.DingdongListener;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.util.AccountManager;
import com.oblanix.gateway2.util.SharedPrefs;
import com.iflytek.cloud.SpeechUtility;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePalApplication;

import com.dialog.log.AnalyticsFilter;
import com.dialog.log.AnalyticsHandler;
import com.dialog.log.FormatPrinter;

public class App extends LitePalApplication {
    /**
     * Null until onCreate runs, so getInstance and the static getters can only be used after that
     * point.
     */
    private static App instance;
    AccountManager store;
    private boolean active = false;
    private boolean linked = false;
    ArrayList<Scene> scenes = new ArrayList<>();
    ArrayList<AlarmAction> defenses = new ArrayList<>();
    private LinkedList<Gateway> gateways = new LinkedList<>();
    private LinkedList<DeviceGroup> deviceGroups = new LinkedList<>();
    /**
     * A scratch list that getAllDevices clears and refills. Anything restored into it from
     * "device" is dropped on the first getAllDevices call.
     */
    private LinkedList<Device> devices = new LinkedList<>();
    public List<String> tags = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate, so that classes stored in
        // them can load.
        MultiDex.install(this);

    }

    public static App getInstance() {
        return instance;
    }

    public List<Scene> getScenes() {
        return scenes;
    }
    public boolean getLinked() {
        return linked;
    }
    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    @Override
    public void onCreate() {
        instance = this;
        String param = "appid=" + getString(R.string.app_id);
        SpeechUtility.createUtility(App.this, param);
        OkGo.init(this);
        initAnalytics();
        // store must be assigned before restoreCaches, which reads every cache from it.
        store = AccountManager.getInstance(instance);
        restoreCaches();

        DingdongListener.getInstance(instance);

        super.onCreate();
    }

    private void initAnalytics() {
        FormatPrinter configBuilder = FormatPrinter.newBuilder()
                .showThreadInfo(false)
                .tag("Umeinfo")
                .build();
        // The planted filter answers false for every type and message.
        AnalyticsHandler.plant(new AnalyticsFilter(configBuilder) {
            @Override
            public boolean isLoggable(int type, String msg) {
                return false;
            }
        });

    }

    /**
     * Each list is filled only while it is empty and its key has a stored value. The casts check
     * only the raw list type, so a stored value of another class under a key throws
     * ClassCastException.
     */
    private void restoreCaches() {
        if (devices.size() == 0 && store.get("device") != null) {
            devices.addAll((LinkedList<Device>) store.get("device"));
        }
        if (scenes.size() == 0 && store.get("scenes") != null) {
            scenes.addAll((ArrayList<Scene>) store.get("scenes"));
        }
        if (defenses.size() == 0 && store.get("defense") != null) {
            defenses.addAll((ArrayList<AlarmAction>) store.get("defense"));
        }
        if (gateways.size() == 0 && store.get("gateway") != null) {
            gateways.addAll((LinkedList<Gateway>) store.get("gateway"));
        }
        if (deviceGroups.size() == 0 && store.get("device_group") != null) {
            deviceGroups.addAll((LinkedList<DeviceGroup>) store.get("device_group"));
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<AlarmAction> getDefenses() {
        return defenses;
    }

    public static String getUsername() {
        // Falls back to "Test" when no username is saved. The password falls back to an empty
        // string.
        return SharedPrefs.getString(instance, "username", "Test");
    }

    public static String getPassword() {
        return SharedPrefs.getString(instance, "password", "");
    }

    public String getSession() {
        String session = store.getString("session");
        // A missing session is returned as "" so callers never get null.
        return session == null ? "" : session;
    }

    public List<Device> getAllDevices() {
        // Rebuilds the shared list from all non-null, non-empty groups. The returned list is the
        // same object each time, so a list a caller still holds changes on the next call.
        devices.clear();
        for (DeviceGroup group : deviceGroups) {
            if (group != null && group.getDevices().size() > 0) {
                devices.addAll(group.getDevices());
            }
        }
        return devices;
    }

    /**
     * Counts devices across all groups whose type name equals the given device's type name. The
     * given device counts too if it sits in a group, so groups holding 3 and 2 matching devices
     * give 5.
     */
    public int getSameTypeCount(Device device) {
        int counter = 0;
        for (DeviceGroup group : deviceGroups) {
            if (group != null && group.getDevices().size() > 0) {
                for (Device d : group.getDevices()) {
                    if (device.getTypeName().equals(d.getTypeName())) {
                        counter++;
                    }
                }
            }
        }
        return counter;
    }

    public List<DeviceGroup> getDeviceGroups() {
        return deviceGroups;
    }

    public Scene findScene(int id) {
        for (Scene s : scenes) {
            if (id == s.getId()) {
                return s;
            }
        }
        return null;
    }

    public AlarmAction findAlarm(int id) {
        for (AlarmAction s : defenses) {
            if (s.getAlarm_group_id() == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * Matches on both id and gateway id, because the same id can occur under different gateways.
     * It goes through getAllDevices, which rebuilds the flat list on each call.
     */
    public Device findDevice(int id, String owner) {
        for (Device f : getAllDevices()) {
            if (f.getId() == id && f.getGatewayId().equals(owner)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the instance held in the groups that matches the given device's id and gateway id,
     * rather than the given object itself.
     */
    public Device getGateway(Device device) {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device d : group.getDevices()) {
                if (d.getId() == device.getId() && d.getGatewayId().equals(device.getGatewayId())) {
                    return d;
                }
            }
        }
        return null;
    }

    public DeviceGroup findGroupOfDevice(int id, String owner) {
        for (DeviceGroup group : getDeviceGroups()) {
            for (Device f : group.getDevices()) {
                if (f.getId() == id && f.getGatewayId().equals(owner)) {
                    return group;
                }
            }
        }
        return null;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }

    /**
     * Rejects a gateway whose UUID is already listed and returns false. On success it appends the
     * gateway and returns true.
     */
    public boolean addGateway(Gateway gateway) {
        if (getGateway(gateway.getGateway()) == null) {
            gateways.add(gateway);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search that returns the first gateway with this UUID, or null if none matches.
     */
    public Gateway getGateway(String gatewayUUID) {
        for (Gateway g : getGateways()) {
            if (gatewayUUID.equals(g.getGateway())) {
                return g;
            }
        }
        return null;
    }

    public AccountManager getStorage() {
        return store;
    }

    /**
     * Saves all five caches on every trim level, so restoreCaches can recover them on the next
     * start.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        store.put("device", devices);
        store.put("scenes", scenes);
        store.put("defense", defenses);
        store.put("gateway", gateways);
        store.put("device_group", deviceGroups);
    }
}
