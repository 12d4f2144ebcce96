/*
 * Device type codes paired with localised labels. The labels are fetched from App string resources
 * once, as the enum class initialises, so App.getInstance() must already be usable and a later
 * language change is not reflected. The enum offers only per-constant getters and has no lookup
 * from a code back to a constant.
 */
package com.oblanix.gateway2.process.device;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;

public enum DeviceType {
    /**
     * 灯开关
     */
    Light(0x0100, App.getInstance().getString(R.string.light_switch)),
    /**
     * 开关
     */
    Switch(0x0000, App.getInstance().getString(R.string.switch_)),
    /**
     * 灯调节
     */
    ProgressLight(0x0101, App.getInstance().getString(R.string.dimmable_light)),

    /**
     * 多档位风机开关
     */
    SwitchBroad(0x0003, App.getInstance().getString(R.string.Level_Control_Switch)),

    /**
     * 插座
     */
    OutLet(0x0009, App.getInstance().getString(R.string.outlet)),

    /**
     * 中继器
     */
    Repeater(0x0008, App.getInstance().getString(R.string.repeater)),

    /**
     * 插座
     */
    OutLetMeasure(0x0009, App.getInstance().getString(R.string.mobile_meter_socket)),
    /**
     * OutLet and OutLetMeasure, declared just above, both use 0x0009, so a code alone cannot tell
     * them apart. A scan in declaration order reaches OutLet first.
     */
    MobileOutLet(0x0051, App.getInstance().getString(R.string.mobile_outlet)),

    /**
     * 触摸面板
     */
    Output(0x0002, App.getInstance().getString(R.string.touch_panel)),

    /**
     * 报警器
     */
    SoundLightAlarm(0x0060, App.getInstance().getString(R.string.audible_and_visual_alarm)),

    /**
     * 窗帘
     */
    Curtain(0x0200, App.getInstance().getString(R.string.curtain_motor)),

    /**
     * 窗帘
     */
    WindowCovering(0x0202, App.getInstance().getString(R.string.curtain_motor)),

    /**
     * RGB
     */
    ColorLight(0x0102, App.getInstance().getString(R.string.color_dimmable_light)),

    /**
     * 空气检测仪
     */
    Humiture(0x0301, App.getInstance().getString(R.string.humiture_pm25)),
    /**
     * pm2.5
     */
    PM25(0x03ff, App.getInstance().getString(R.string.pm25)),

    /**
     * 红外遥控设备
     */
    Remote(0x0070, App.getInstance().getString(R.string.ir_remote_controller)),

    /**
     * 窗帘开关
     */
    SwitchControl(0x0071, App.getInstance().getString(R.string.curtain_switch)),

    /**
     * 空调遥控器
     */
    AirconditionalControl(0x0072, App.getInstance().getString(R.string.air_condition_controller)),

    /**
     * 红外中继器
     */
    InfraredRepeater(0x0073, App.getInstance().getString(R.string.ir_transponder)),

    /**
     * 私有设备
     */
    Private(0x8888, ""),

    /**
     * 继电器设备
     */
    Relay(0xAABB, App.getInstance().getString(R.string.automatic_door_controller)),

    /**
     * 音乐播放设备
     */
    MusicPlayer(0x04d2, App.getInstance().getString(R.string.musicplayer)),
    /*
   * 遥控设备
   */
    RemoteControl(0x0B, App.getInstance().getString(R.string.device_type_remote_control)),
    /**
     * 门锁
     */
    DoorLock(0x0A, App.getInstance().getString(R.string.door_lock)),

    /**
     * 报警设备
     */
    Zone(0x0402, App.getInstance().getString(R.string.defence)),
    /**
     * Ends the constant list, so new constants go above this line. Private has an empty label, and
     * Curtain and WindowCovering share the curtain motor label.
     */
    ;

    private final int value;
    private final String name;

    /**
     * Code and label are fixed once, when each constant is built, and stay unchanged afterwards.
     */
    DeviceType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Raw code, e.g. 0x0100 = 256 for Light and 0x0402 = 1026 for Zone.
     */
    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
