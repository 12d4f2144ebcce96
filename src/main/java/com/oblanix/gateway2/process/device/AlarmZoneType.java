/*
 * Maps zone and device codes to localised display names, e.g. 0x2b to the gas sensor label. Labels
 * are read from App string resources once, when the enum class is first loaded. App.getInstance()
 * must be usable at that moment, and a later language change does not update the labels.
 */
package com.oblanix.gateway2.process.device;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;

public enum AlarmZoneType {
    ContactSwitch(0x15, App.getInstance().getString(R.string.door_sensor)),
    FireSensor(0x28, App.getInstance().getString(R.string.firesensor)),
    WaterSensor(0x2a, App.getInstance().getString(R.string.watersensor)),
    GasSensor(0x2b, App.getInstance().getString(R.string.gassensor)),
    MotionSensor(0x0d, App.getInstance().getString(R.string.ir_sensor)),
    SosSensor(0x0115, App.getInstance().getString(R.string.soa)),
    /**
     * Shares the SOS label with SosSensor, so codes 0x0115 and 0x002c both show the same name.
     */
    SosSensor2(0x002c, App.getInstance().getString(R.string.soa)),
    Remote(0x010f, App.getInstance().getString(R.string.remote_controller)),
    /**
     * 智能锁
     */
    SOBDoorLock(0x01, App.getInstance().getString(R.string.smart_door_lock)),

    EggDoorLock(0x02, App.getInstance().getString(R.string.danbay_door_lock)),

    WLDoorLock(0x06, App.getInstance().getString(R.string.wangli_door_lock)),

    MDAirSwitch(0x07, App.getInstance().getString(R.string.md_air_switch)),

    /**
     * 可视对讲
     */
    DingDong(0x05, App.getInstance().getString(R.string.door_guardian)),

    Camera(0x04, App.getInstance().getString(R.string.camera)),;

    private final int value;
    private final String name;

    AlarmZoneType(int value, String value2) {
        this.value = value;
        this.name = value2;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the constants in order. The codes are all distinct, so at most one constant matches.
     * An unknown code, e.g. 0x99, returns an empty string rather than null.
     */
    public static String getName(int value) {
        for (AlarmZoneType e : AlarmZoneType.values()) {
            if (e.getValue() == value) {
                return e.getName();
            }
        }
        return "";
    }
}
