/*
 * Maps a device to a mipmap icon id: getIcon compares its int type with DeviceType values, sends
 * zone and private devices through subType and getZoneIcon to choose by zone type, and falls back
 * to the unknown icon for any type none of its branches lists. Each branch is a plain value
 * comparison.
 */
package com.oblanix.gateway2.util;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.model2.AbstractZoneDevice;
import com.oblanix.gateway2.process.model2.Device;

/**
 * The list icon of a device, by its type and, for zones, its zone type.
 */
public class DeviceIcons {

    public static int getIcon(Device device) {
        int type = device.getType();
        // Zone and private devices carry their kind in a sub-type, so their icon comes from the
        // zone type rather than the device type.
        if (type == DeviceType.Zone.getValue() || type == DeviceType.Private.getValue()) {
            return getZoneIcon(subType(device));
        } else if (type == DeviceType.OutLet.getValue() || type == DeviceType.MobileOutLet.getValue()) {
            return R.mipmap.socket_open;
        } else if (type == DeviceType.Curtain.getValue() || type == DeviceType.WindowCovering.getValue()
                || type == DeviceType.SwitchControl.getValue()) {
            return R.mipmap.icon_device_curtain_stop_on;
        } else if (type == DeviceType.DoorLock.getValue()) {
            return R.mipmap.icon_smart_doorlock_on;
        } else if (type == DeviceType.SoundLightAlarm.getValue()) {
            return R.mipmap.icon_soundlightalarm_open;
        } else if (type == DeviceType.Humiture.getValue()) {
            return R.mipmap.weather_temperature_humidity;
        } else if (type == DeviceType.PM25.getValue()) {
            return R.mipmap.weather_pm25;
        } else if (type == DeviceType.Remote.getValue() || type == DeviceType.InfraredRepeater.getValue()
                || type == DeviceType.AirconditionalControl.getValue() || type == DeviceType.RemoteControl.getValue()) {
            // Remote-style types share the TV icon, the same one the zone table gives
            // AlarmZoneType.Remote.
            return R.mipmap.icon_tv;
        } else if (type == DeviceType.MusicPlayer.getValue()) {
            return R.mipmap.musicplayer_play;
        } else if (type == DeviceType.Light.getValue() || type == DeviceType.Switch.getValue()
                || type == DeviceType.ProgressLight.getValue() || type == DeviceType.ColorLight.getValue()
                || type == DeviceType.SwitchBroad.getValue() || type == DeviceType.Output.getValue()
                || type == DeviceType.Relay.getValue()) {
            // Lights, switches, outputs and relays all show the same switch-on icon.
            return R.mipmap.icon_switch_on;
        }
        return R.mipmap.unknown;
    }

    /**
     * Reads the zone sub-type from whichever of the three model classes the device is; the checks
     * run in order, so the first class that matches wins.
     */
    private static int subType(Device device) {
        if (device instanceof AbstractZoneDevice) {
            return ((AbstractZoneDevice) device).getSubType();
        } else if (device instanceof ZoneDevice) {
            return ((ZoneDevice) device).getSubType();
        } else if (device instanceof DeviceMember) {
            return ((DeviceMember) device).getSubType();
        }
        // Devices of none of these classes give 0, which getZoneIcon then matches against zone
        // type values like any other.
        return 0;
    }

    /**
     * Zone types with no branch below get the unknown icon.
     */
    private static int getZoneIcon(int zoneType) {
        if (zoneType == AlarmZoneType.ContactSwitch.getValue()) {
            return R.mipmap.icon_door_window_magnetism_on;
        } else if (zoneType == AlarmZoneType.FireSensor.getValue()) {
            return R.mipmap.icon_smoke_detector_on;
        } else if (zoneType == AlarmZoneType.WaterSensor.getValue()) {
            return R.mipmap.icon_waterleak_detector_on;
        } else if (zoneType == AlarmZoneType.GasSensor.getValue()) {
            return R.mipmap.icon_combustible_gas_detector_on;
        } else if (zoneType == AlarmZoneType.MotionSensor.getValue()) {
            return R.mipmap.icon_body_infrared_sensor_on;
        } else if (zoneType == AlarmZoneType.SosSensor.getValue() || zoneType == AlarmZoneType.SosSensor2.getValue()) {
            // Both SOS zone types share one icon.
            return R.mipmap.icon_sos_on;
        } else if (zoneType == AlarmZoneType.Remote.getValue()) {
            return R.mipmap.icon_tv;
        } else if (zoneType == AlarmZoneType.DingDong.getValue()) {
            return R.mipmap.icon_head_dingdong;
        } else if (zoneType == AlarmZoneType.Camera.getValue()) {
            return R.mipmap.icon_network_camera_on;
        } else if (zoneType == AlarmZoneType.SOBDoorLock.getValue() || zoneType == AlarmZoneType.EggDoorLock.getValue()
                || zoneType == AlarmZoneType.WLDoorLock.getValue()) {
            // Three door-lock zone types share the smart-lock icon also used for DoorLock devices.
            return R.mipmap.icon_smart_doorlock_on;
        } else if (zoneType == AlarmZoneType.MDAirSwitch.getValue()) {
            return R.mipmap.distribution_on_icon3x;
        }
        return R.mipmap.unknown;
    }
}
