/*
 * Turns device model objects into UI text and navigation. Three text methods render a device's
 * on/off flag, level, alarm flag or sensor reading as localized strings taken from the App
 * singleton's resources. applyValueJson copies state from a device's JSON value string into the
 * typed fields those text methods read, so fresh values show only after it has run. Two intent
 * builders map a device's type code, and sometimes its class or subtype, to an Activity, or show a
 * toast and return null. Every method is static and dispatches through an ordered if/else chain
 * where the first match wins, so reordering branches changes results for objects that match more
 * than one test.
 */
package com.oblanix.gateway2.util;

import android.content.Context;
import android.content.Intent;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.model2.AlertCommand;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.BinaryLight;
import com.oblanix.gateway2.process.model2.BinarySwitch;
import com.oblanix.gateway2.process.model2.BridgeDevice;
import com.oblanix.gateway2.process.model2.ColorLightDevice;
import com.oblanix.gateway2.process.model2.CurtainDevice;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.process.model2.LevelAction;
import com.oblanix.gateway2.process.model2.LevelCommand;
import com.oblanix.gateway2.process.model2.LevelController;
import com.oblanix.gateway2.process.model2.LevelLightDevice;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.process.model2.MeterDevice;
import com.oblanix.gateway2.process.model2.OnOffCommand;
import com.oblanix.gateway2.process.model2.OnOffDevice;
import com.oblanix.gateway2.process.model2.OutLetDevice;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.process.model2.PassiveDeviceB;
import com.oblanix.gateway2.process.model2.ProgressLight;
import com.oblanix.gateway2.process.model2.RemoteControlDevice;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.model2.SceneAction;
import com.oblanix.gateway2.process.model2.TimedLevelCommand;
import com.oblanix.gateway2.process.model2.WLDoorLockZone;
import com.oblanix.gateway2.process.device.model.LevelDevice;
import com.oblanix.gateway2.ui.device.ColorLightActivity;
import com.oblanix.gateway2.ui.device.CurtainActivity;
import com.oblanix.gateway2.ui.device.DoorContactActivity;
import com.oblanix.gateway2.ui.device.DoorLockActivity;
import com.oblanix.gateway2.ui.device.HumitureActivity;
import com.oblanix.gateway2.ui.device.IntelligentCurtainActivity;
import com.oblanix.gateway2.ui.device.LightActivity;
import com.oblanix.gateway2.ui.device.LightProgressActivity;
import com.oblanix.gateway2.ui.device.LightProgressWhiteActivity;
import com.oblanix.gateway2.ui.device.MeteringSocketActivity;
import com.oblanix.gateway2.ui.device.OutletActivity;
import com.oblanix.gateway2.ui.device.OutputActivity;
import com.oblanix.gateway2.ui.device.PM25Activity;
import com.oblanix.gateway2.ui.device.RemoteActivity;
import com.oblanix.gateway2.ui.device.SceneHumitureActivity;
import com.oblanix.gateway2.ui.device.ScenePM25Activity;
import com.oblanix.gateway2.ui.device.SensorActivity;
import com.oblanix.gateway2.ui.device.SoundLightAlarmActivity;
import com.oblanix.gateway2.ui.device.SwitchActivity;
import com.oblanix.gateway2.ui.device.SwitchBoardActivity;
import com.oblanix.gateway2.ui.device.WLDoorLockActivity;
import com.oblanix.gateway2.ui.device.distribution.DistributionActivity;
import com.oblanix.gateway2.ui.device.doorlock.DoorLockMenu;
import com.oblanix.gateway2.ui.device.other.musicplayer.MusicPlayerActivity;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stateless static helpers. The only shared state is the App singleton, which supplies the device
 * registry and string resources.
 */
public class DeviceHelper {
    /**
     * Builds the long status line for a device. The passed object only chooses the branch; most
     * branches read on/off or level from the registry copy that App finds by id and gateway id.
     * The Humiture, AlertCommand, LevelCommand, DoorLockDevice and AlertZone branches read the
     * passed object instead. The LockDevice branch reads the subtype from the registry copy and
     * onOff from the passed object.
     */
    public static String getStatusText(Device device){
        // The lookup happens once, before any branch, so every branch that casts deviceBase sees
        // the same registry entry.
        Device deviceBase = App.getInstance().findDevice(device.getId(),device.getGatewayId());
        // Stays empty for any device that matches no branch, or a branch that sets nothing.
        String status = "";
        // A zero flag maps to the "close" string and any other value to "open"; for example onoff
        // 2 still reads as open.
        if (device instanceof BinaryLight) {
            status = ((BinaryLight) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof ColorLightDevice) {
            status = ((ColorLightDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof ProgressLight) {
            status = ((ProgressLight) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof LevelLightDevice) {
            status = ((LevelLightDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof OnOffCommand) {
            status = ((OnOffCommand) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof OutLetDevice) {
            status = ((OutLetDevice) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof BinarySwitch) {
            status = ((BinarySwitch) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        }else if (device instanceof OnOffDevice) {
            status = ((OnOffDevice) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof LevelDevice) {
            // Three states from one level: 0 gives the music player close text, 1 gives suspend,
            // and any other value (for example 5) gives play.
            status = ((LevelDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.scene_musicplayer_close) : ((LevelDevice) deviceBase).getLevel() == 1 ? App.getInstance().getString(R.string.suspend) : App.getInstance().getString(R.string.play);
        } else if (device instanceof HumitureDevice) {
            // The status passed in is always replaced, because formatThresholdText has one branch
            // for each of the 16 set/unset combinations of its four thresholds.
            status = formatThresholdText((HumitureDevice) device, status);
        }  else if (device instanceof RemoteControlDevice) {
            status = "";
        } else if (device instanceof PM25Device) {
            status =  App.getInstance().getString(R.string.device_bind);
        } else if (device instanceof RemoteDevice) {
            status = "";
        } else if (device instanceof SceneAction) {
          status = App.getInstance().getString(R.string.status_trigger);
        } else if (device instanceof AlertCommand) {
            status = ((AlertCommand) device).getAlert() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (device instanceof LevelAction) {
            status = "";
        }
        else if (device instanceof TimedLevelCommand) {
            status = ((TimedLevelCommand) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        }
        else if (device instanceof CurtainDevice) {
            status = "";
        }
        else if (device instanceof PassiveDeviceB) {
            status = "";
        }
        else if (device instanceof LevelController) {
            status = "";
        }
        else if (device instanceof LevelCommand) {
            // The level comes from the passed object, not from the registry copy.
            int level = ((LevelCommand) device).getLevel();
            // A level of 0 reads as close. Otherwise the status label is followed directly by the
            // number with no separator; for example level 40 gives the status text plus "40".
            status = level == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status) + level;
        }
        else if (device instanceof DoorLockDevice) {
            // A DoorLockDevice whose type code is not DoorLock matches this branch but sets
            // nothing, so it ends with an empty string.
            if (device.getType() == DeviceType.DoorLock.getValue()) {
                return ((DoorLockDevice) device).getOnOff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
            }
        }
        else if (device instanceof LockDevice) {
            // Only Private-typed locks get text. SOBDoorLock reports on/off, EggDoorLock returns
            // empty, and any other subtype also falls through with an empty string.
            if (device.getType() == DeviceType.Private.getValue()) {
                if (((LockDevice) deviceBase).getSubType() == AlarmZoneType.SOBDoorLock.getValue()) {
                    return ((LockDevice) device).getOnOff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
                } else if (((LockDevice) deviceBase).getSubType() == AlarmZoneType.EggDoorLock.getValue()) {
                    return "";
                }
            }
        }
        else if (device instanceof AlertZone) {
            AlertZone alertZone = (AlertZone) device;
            // Contact switches show their alert flag as close or open and return at once; every
            // other zone subtype shows the generic alarm text.
            if(alertZone.getSubType()== AlarmZoneType.ContactSwitch.getValue()){
                return ((AlertZone) device).getAlert() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
            }
            status =  App.getInstance().getString(R.string.status_alarm);
        }
        else if (device instanceof BridgeDevice) {
            status = "";
        }
        // Reached by every branch that does not return early.
        return status;
    }
    /**
     * Builds a short state word from the passed object alone, with no registry lookup. Lights and
     * switches use the "off"/"on" strings here rather than "close"/"open". Alarm zones show armed
     * or disarmed, PM2.5 shows an air quality band, and humiture devices show a comfort label.
     */
    public static String getStateText(Device device){
        String status = "";
        if(device instanceof AlertZone ){
            AlertZone alertZone = (AlertZone) device;
            // Contact switches and motion sensors are armed only when alert is exactly 1, so alert
            // 2 shows disarmed. Every other zone subtype always shows armed.
            if(alertZone.getSubType() == AlarmZoneType.ContactSwitch.getValue()){
                status = alertZone.getAlert() == 1 ? App.getInstance().getString(R.string.gateway_defence_deploy) : App.getInstance().getString(R.string.gateway_defence_disarm);
            }else if(alertZone.getSubType() == AlarmZoneType.MotionSensor.getValue()){
                status = alertZone.getAlert() == 1 ? App.getInstance().getString(R.string.gateway_defence_deploy) : App.getInstance().getString(R.string.gateway_defence_disarm);
            }else{
                status = App.getInstance().getString(R.string.gateway_defence_deploy);
            }
        } else  if(device instanceof PM25Device ){
            // A null or non-numeric value leaves 0 here, which falls into the excellent band.
            double value = 0;
            if(NumberUtils.isNumber(device.getValue())){
                value = Double.parseDouble(device.getValue());
            }
            // Bands are 0–50 excellent, above 50 up to 100 good, and above that bad. Exactly 100
            // matches the good test first, so it never reaches the bad branch. For example, 75
            // gives good and 100.5 gives bad, while a negative value matches no band and leaves
            // the empty string.
            if(value>=0 && value<=50){
                status = App.getInstance().getString(R.string.scene_pm_excellent);
            }else if(value>50 && value<=100){
                status = App.getInstance().getString(R.string.scene_pm_good);
            }else if(value>=100){
                status = App.getInstance().getString(R.string.scene_pm_bad);
            }

        }else  if(device instanceof HumitureDevice ){
            String tem = ((HumitureDevice) device).getTemperature();
            String hum = ((HumitureDevice) device).getHumidity();
            double temf = 0;
            double humf = 0;
            // A null or non-numeric temperature is treated as 20.
            if(NumberUtils.isNumber(tem)){
                 temf = Double.parseDouble(tem);
            }else{
                temf = 20;
            }
            // A null or non-numeric humidity is treated as 50. With both readings missing, 20 and
            // 50 land in the comfortable cell.
            if(NumberUtils.isNumber(hum)){
                 humf = Double.parseDouble(hum);
            }else{
                humf = 50;
            }

            // The readings form a 3×3 grid. Temperature bands are 17 or below, above 17 up to 25,
            // and above 25; humidity bands are 45 or below, above 45 up to 65, and above 65. Eight
            // explicit cells are tested, for example 28° with 70% gives hot and humid, and 15°
            // with 40% gives dry and cold.
            if(temf>25&&humf<=45){
                status = App.getInstance().getString(R.string.tem_hum_dry_heat);
            }else if(temf>25&&humf>65){
                status = App.getInstance().getString(R.string.tem_hum_hot_and_humid);
            }else if(temf<=17&&humf<=45){
                status = App.getInstance().getString(R.string.tem_hum_dry_and_cold);
            }else if(temf<=17&&humf>65){
                status = App.getInstance().getString(R.string.tem_hum_humidicold);
            }else if((temf>17&&temf<=25) && humf>65){
                status = App.getInstance().getString(R.string.tem_hum_damp);
            }else if((temf>17&& temf<=25)&& humf<=45){
                status = App.getInstance().getString(R.string.tem_hum_dry);
            }else if(temf<=17&&humf>45&&humf<=65){
                status =App.getInstance().getString(R.string.tem_hum_a_cold);
            }else if(temf>25&&humf>45&&humf<=65){
                status = App.getInstance().getString(R.string.tem_hum_hot_coke);
            }else{
                // Only the middle cell remains here, temperature above 17 up to 25 with humidity
                // above 45 up to 65; for example 22° and 55% is comfortable.
                status = App.getInstance().getString(R.string.tem_hum_comfortable);
            }
        }else  if(device instanceof ColorLightDevice ){
            status = ((ColorLightDevice) device).getLevel() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof BinaryLight ){
            status = ((BinaryLight) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }
        else  if(device instanceof ProgressLight ){
            status = ((ProgressLight) device).getLevel() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof LevelLightDevice ){
            status = ((LevelLightDevice) device).getLevel() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof OnOffCommand ){
            status = ((OnOffCommand) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof OutLetDevice ){
            status = ((OutLetDevice) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof BinarySwitch ){
            status = ((BinarySwitch) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof OnOffDevice ){
            status = ((OnOffDevice) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        } else if (device instanceof LevelDevice) {
            // Unlike getStatusText, a level of 1 shows suspend and every other level, including 0,
            // shows play.
            status = ((LevelDevice) device).getLevel() == 1 ? App.getInstance().getString(R.string.suspend) : App.getInstance().getString(R.string.play);
        }else  if(device instanceof AlertCommand ){
            status = ((AlertCommand) device).getAlert() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof TimedLevelCommand ){
            status = ((TimedLevelCommand) device).getOnoff() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        }else  if(device instanceof LevelCommand ){
            status = ((LevelCommand) device).getLevel() == 0 ? App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
        } else  if(device instanceof DoorLockDevice ){
            // A DoorLockDevice with any other type code keeps the empty string.
            if(device.getType()== DeviceType.DoorLock.getValue()){
                return ((DoorLockDevice) device).getOnOff()==0?App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
            }
        } else  if(device instanceof LockDevice){
            if(device.getType() ==  DeviceType.Private.getValue()){
                // Subtype is read from the passed object here, not from a registry copy.
                // EggDoorLock and any other subtype end with an empty string.
                if(((LockDevice) device).getSubType()== AlarmZoneType.SOBDoorLock.getValue()){
                    return ((LockDevice) device).getOnOff()==0?App.getInstance().getString(R.string.status_off) : App.getInstance().getString(R.string.status_on);
                }else  if(((LockDevice) device).getSubType()== AlarmZoneType.EggDoorLock.getValue()){
                }
            }

        }
        return status;
    }

    /**
     * Writes parsed state into device, reading the JSON text from deviceValue; the two may be the
     * same object. Only the branch for the first matching class runs.
     */
    public static void applyValueJson(Device device, Device deviceValue){
        // A null value string leaves the device untouched.
        if(deviceValue.getValue()!=null) {
            // fastjson parses the text; parse errors are not caught here and reach the caller.
            JSONObject jsonObject = JSONObject.parseObject(deviceValue.getValue());
            // When parsing yields no object there is nothing to copy, so the device keeps its
            // current fields.
            if(jsonObject==null){
                return;
            }
            // For on/off, level and alert fields, a missing key stores 0; for example {"level":60}
            // sets level 60 and {} sets 0. PM25Device takes pm25max, or 100 when that key is
            // absent. RemoteDevice, SceneAction, AlertCommand, LevelAction, CurtainDevice and
            // PassiveDeviceB match branches that change nothing, which also keeps later branches
            // from catching them.
            if (device instanceof BinaryLight) {
                ((BinaryLight) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            } else if (device instanceof ColorLightDevice) {
                ((ColorLightDevice) device).setLevel(jsonObject != null && jsonObject.containsKey("level") ? jsonObject.getIntValue("level") : 0);
            } else if (device instanceof ProgressLight) {
                ((ProgressLight) device).setLevel(jsonObject != null && jsonObject.containsKey("level") ? jsonObject.getIntValue("level") : 0);
            } else if (device instanceof LevelLightDevice) {
                ((LevelLightDevice) device).setLevel(jsonObject != null && jsonObject.containsKey("level") ? jsonObject.getIntValue("level") : 0);
            } else if (device instanceof OnOffCommand) {
                ((OnOffCommand) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            } else if (device instanceof OutLetDevice) {
                ((OutLetDevice) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            } else if (device instanceof BinarySwitch) {
                ((BinarySwitch) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            }else if (device instanceof OnOffDevice) {
                ((OnOffDevice) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            }else if(device instanceof DoorLockDevice){
                ((DoorLockDevice) device).setOnOff(jsonObject!=null && jsonObject.containsKey("onoff")?jsonObject.getIntValue("onoff"):0);
            } else if (device instanceof HumitureDevice) {
                // For example {"tempmax":30,"hummin":40} stores tempmax 30 and hummin 40 and marks
                // the other two as unset, which formatThresholdText later renders with its
                // tempmax-plus-hummin format.
                HumitureDevice humitureDevice = (HumitureDevice) device;
                // A missing threshold key is the unset marker 65535 that formatThresholdText checks.
                int hummax= jsonObject.containsKey("hummax") ? jsonObject.getIntValue("hummax") : 65535;
                int hummin= jsonObject.containsKey("hummin") ? jsonObject.getIntValue("hummin") : 65535;
                int tempmax= jsonObject.containsKey("tempmax") ? jsonObject.getIntValue("tempmax") : 65535;
                int tempmin= jsonObject.containsKey("tempmin") ? jsonObject.getIntValue("tempmin") : 65535;
                // All four thresholds are written every time, so a key dropped from a later value
                // resets that threshold to unset.
                humitureDevice.setHummax(hummax);
                humitureDevice.setHummin(hummin);
                humitureDevice.setTempmax(tempmax);
                humitureDevice.setTempmin(tempmin);

            } else if (device instanceof LevelDevice) {
                ((LevelDevice) device).setLevel(jsonObject.containsKey("level") ? jsonObject.getIntValue("level") : 0);
            } else if (device instanceof PM25Device) {
                ((PM25Device) device).setThreshold(jsonObject.containsKey("pm25max") ? jsonObject.getIntValue("pm25max") : 100);
            } else if (device instanceof RemoteDevice) {
            } else if (device instanceof SceneAction) {
            } else if (device instanceof AlertCommand) {
            } else if (device instanceof LevelAction) {
            }
            else if (device instanceof TimedLevelCommand) {
                ((TimedLevelCommand) device).setOnoff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            }
            else if (device instanceof CurtainDevice) {
            }
            else if (device instanceof PassiveDeviceB) {
            }
            else if (device instanceof LevelController) {
                ((LevelController) device).setLevel(jsonObject != null && jsonObject.containsKey("level") ? jsonObject.getIntValue("level") : 0);
            }
            else if (device instanceof LockDevice) {
                // The type and subtype tests change nothing; whatever the type and subtype, every
                // LockDevice reaching here stores its onoff key, or 0 when the key is absent.
                if(device.getType()==DeviceType.Private.getValue()) {
                    if (((LockDevice) device).getSubType() == AlarmZoneType.SOBDoorLock.getValue()) {

                    } else if (((LockDevice) device).getSubType() == AlarmZoneType.EggDoorLock.getValue()) {

                    }
                }
                ((LockDevice) device).setOnOff(jsonObject != null && jsonObject.containsKey("onoff") ? jsonObject.getIntValue("onoff") : 0);
            }
            else if (device instanceof AlertZone) {
                // Only contact-switch zones take the alert key; other zone subtypes keep their
                // current alert value.
                if(((AlertZone) device).getSubType()== AlarmZoneType.ContactSwitch.getValue()){
                    ((AlertZone) device).setAlert(jsonObject != null && jsonObject.containsKey("alert") ? jsonObject.getIntValue("alert") : 0);
                }
            }
        }

    }

    /**
     * Picks the detail screen for a device by its type code. The result is null when nothing
     * matches; for a MusicPlayer or a non-contact zone, which show a toast instead; and for a
     * Private device that is neither a LockDevice nor a WLDoorLockZone. Callers must handle null.
     * The intents carry no extras here.
     */
    public static Intent getDetailIntent(Device device, Context context) {
        Intent intent = null;
        // The Private type code is tested first, so such devices never reach the type checks below
        // even if their class would match them.
        if (device.getType() == DeviceType.Private.getValue()) {
            if (device instanceof LockDevice) {
                intent = new Intent(context, DoorLockActivity.class);
            }  else if (device instanceof WLDoorLockZone) {
                intent = new Intent(context, WLDoorLockActivity.class);
            }
        }
        /**灯设备*/
        else if(device.getType()== DeviceType.Light.getValue()){
            intent = new Intent(context, LightActivity.class);
        }
        /**调光灯设备*/
        else if(device.getType()== DeviceType.ProgressLight.getValue() && device instanceof LevelLightDevice){
            intent = new Intent(context, LightProgressWhiteActivity.class);
        }
        /**调光灯设备*/
        else if(device.getType()== DeviceType.ProgressLight.getValue() && device instanceof ProgressLight){
            intent = new Intent(context, LightProgressActivity.class);
        }
        /**窗帘设备*/
        else if (device.getType() == DeviceType.Curtain.getValue()) {
            intent = new Intent(context, CurtainActivity.class);
        }
        else if (device.getType() == DeviceType.WindowCovering.getValue()) {
            intent = new Intent(context, CurtainActivity.class);
        }
        /**遥控器*/
        else if (device.getType() == DeviceType.Remote.getValue()) {
            intent = new Intent(context, RemoteActivity.class);
        }
        else if (device.getType() == DeviceType.ColorLight.getValue()){
            intent = new Intent(context, ColorLightActivity.class);
        }
        /**智能开关*/
        else if (device.getType() == DeviceType.Switch.getValue()){
            intent = new Intent(context, SwitchActivity.class);
        }
        /**移动插座设备*/
        else if(device.getType() == DeviceType.MobileOutLet.getValue()){
            intent = new Intent(context, MeteringSocketActivity.class);
        }
        /**智能插座--计量插座*/
        else if(device.getType() == DeviceType.OutLet.getValue() && device instanceof MeterDevice){
            intent = new Intent(context, MeteringSocketActivity.class);
        }
        /**智能插座--非计量插座*/
        else if(device.getType() == DeviceType.OutLet.getValue() && device instanceof OutLetDevice){
            intent = new Intent(context, OutletActivity.class);
        }
        /**智能开关--窗帘开关*/
        else if(device.getType() == DeviceType.SwitchControl.getValue()){
            intent = new Intent(context, IntelligentCurtainActivity.class);
        }
        /**智能开关--输出设备*/
        else if(device.getType() == DeviceType.Output.getValue()){
            intent = new Intent(context, OutputActivity.class);
        }
        /**温湿度*/
        else if(device.getType() == DeviceType.Humiture.getValue()){
            // The detail screens for humiture and PM2.5 are the scene variants; getControlIntent
            // opens HumitureActivity and PM25Activity instead.
            intent = new Intent(context, SceneHumitureActivity.class);
        }
        /**PM2.5*/
        else if(device.getType() == DeviceType.PM25.getValue()){
            intent = new Intent(context, ScenePM25Activity.class);
        }
        /**声光报警器*/
        else if(device.getType() == DeviceType.SoundLightAlarm.getValue()){
            intent = new Intent(context, SoundLightAlarmActivity.class);
        }
        /**开关面板*/
        else if(device.getType() == DeviceType.SwitchBroad.getValue()){
            intent = new Intent(context, SwitchBoardActivity.class);
        }
        else if(device.getType() == DeviceType.DoorLock.getValue()){
            intent = new Intent(context, DoorLockMenu.class);
        }
        else if(device.getType() == DeviceType.MusicPlayer.getValue()){
            // Only a toast is shown and the method returns null.
            ToastHelper.getInstance().show(context,context.getString(R.string.scene_musicplayer_trigger));
        }
        else if(device.getType() == DeviceType.Zone.getValue()){
            // The cast expects every Zone-typed device to be an AlertZone; any other class throws
            // ClassCastException here.
            AlertZone alertZone = (AlertZone) device;
            if(alertZone.getSubType()== AlarmZoneType.ContactSwitch.getValue()){
                // Only contact switches have a detail screen; other zone subtypes get a toast and
                // a null intent.
                intent = new Intent(context, DoorContactActivity.class);
            }else{
                ToastHelper.getInstance().show(context,context.getString(R.string.security_alarm_trigger));
            }
        }
        return intent;
    }

    /**
     * Picks the control screen for a device. It follows getDetailIntent, with these differences: a
     * Private DeviceInfo opens the distribution screen; humiture and PM2.5 open their control
     * activities; sound-light alarms and repeaters show a toast and return null; every Zone opens
     * SensorActivity; and a music player opens its own screen. Unmatched devices return null.
     */
    public static Intent getControlIntent(Device device, Context context) {
        Intent intent = null;
        if (device.getType() == DeviceType.Private.getValue()) {
            if (device instanceof LockDevice) {
                intent = new Intent(context, DoorLockActivity.class);
            }  else if (device instanceof WLDoorLockZone) {
                intent = new Intent(context, WLDoorLockActivity.class);
            }else if (device instanceof DeviceInfo) {
                intent = new Intent(context, DistributionActivity.class);
            }
        }
        /**灯设备*/
       else if(device.getType()== DeviceType.Light.getValue()){
            intent = new Intent(context, LightActivity.class);
        }
        /**调光灯设备*/
        else if(device.getType()== DeviceType.ProgressLight.getValue() && device instanceof LevelLightDevice){
            intent = new Intent(context, LightProgressWhiteActivity.class);
        }
        /**调光灯设备*/
        else if(device.getType()== DeviceType.ProgressLight.getValue() && device instanceof ProgressLight){
            intent = new Intent(context, LightProgressActivity.class);
        }
        /**窗帘设备*/
        else if (device.getType() == DeviceType.Curtain.getValue()) {
            intent = new Intent(context, CurtainActivity.class);
        }
        else if (device.getType() == DeviceType.WindowCovering.getValue()) {
            intent = new Intent(context, CurtainActivity.class);
        }
        /**遥控器*/
        else if (device.getType() == DeviceType.Remote.getValue()) {
            intent = new Intent(context, RemoteActivity.class);
        }
        else if (device.getType() == DeviceType.ColorLight.getValue()){
            intent = new Intent(context, ColorLightActivity.class);
        }
        /**智能开关*/
        else if (device.getType() == DeviceType.Switch.getValue()){
            intent = new Intent(context, SwitchActivity.class);
        }
        /**移动插座设备*/
        else if(device.getType() == DeviceType.MobileOutLet.getValue()){
            intent = new Intent(context, MeteringSocketActivity.class);
        }
        /**智能插座--计量插座*/
        else if(device.getType() == DeviceType.OutLet.getValue() && device instanceof MeterDevice){
            intent = new Intent(context, MeteringSocketActivity.class);
        }
        /**智能插座--非计量插座*/
        else if(device.getType() == DeviceType.OutLet.getValue() && device instanceof OutLetDevice){
            intent = new Intent(context, OutletActivity.class);
        }
        /**智能开关--窗帘开关*/
        else if(device.getType() == DeviceType.SwitchControl.getValue()){
            intent = new Intent(context, IntelligentCurtainActivity.class);
        }
        /**智能开关--输出设备*/
        else if(device.getType() == DeviceType.Output.getValue()){
            intent = new Intent(context, OutputActivity.class);
        }
        /**温湿度*/
        else if(device.getType() == DeviceType.Humiture.getValue()){
            intent = new Intent(context, HumitureActivity.class);
        }
        /**PM2.5*/
        else if(device.getType() == DeviceType.PM25.getValue()){
            intent = new Intent(context, PM25Activity.class);
        }
        /**声光报警器*/
        else if(device.getType() == DeviceType.SoundLightAlarm.getValue()){
           // Reports that the device cannot be controlled and leaves the intent null.
           ToastHelper.getInstance().show(context,context.getString(R.string.security_not_controllable));
        }
        else if (device.getType() == DeviceType.Repeater.getValue()){
            ToastHelper.getInstance().show(context,context.getString(R.string.relay_not_controllable));
        }
        /**门锁*/
        else if(device.getType()==DeviceType.DoorLock.getValue()){
            intent = new Intent(context, DoorLockMenu.class);
        }
        else if(device.getType()==DeviceType.Zone.getValue()){
            // No subtype check or cast here, so any zone device opens the sensor screen.
            intent = new Intent(context, SensorActivity.class);
        }
        /**开关面板*/
        else if(device.getType() == DeviceType.SwitchBroad.getValue()){
            intent = new Intent(context, SwitchBoardActivity.class);
        }
        /**音乐播放器*/
        else if(device.getType() == DeviceType.MusicPlayer.getValue()){
            intent = new Intent(context, MusicPlayerActivity.class);
        }
        return intent;
    }


    /**
     * Formats the humiture alert thresholds, where 65535 in a field means that field is unset.
     * Each of the 16 set/unset combinations of the four fields has exactly one branch with its own
     * string resource, so the status argument is always overwritten. Arguments are always passed
     * in the order tempmin, tempmax, hummin, hummax, skipping unset fields.
     */
    private static String formatThresholdText(HumitureDevice device, String status) {
        int hummax = device.getHummax();
        int hummin = device.getHummin();
        int tempmax = device.getTempmax();
        int tempmin = device.getTempmin();
        App instance = App.getInstance();
        // 65535 表示该阈值未设置
        if (tempmax == 65535 && tempmin == 65535 && hummax == 65535 && hummin == 65535) {
            // With nothing set, the two-range format is filled with fixed numbers, in the same
            // argument order as the all-set branch below.
            status = String.format(instance.getString(R.string.temp_hum_format_th),20,30,40,70);
        } else if (tempmax != 65535 && tempmin != 65535 && hummax != 65535 && hummin != 65535) { // 温度 > 最小温度 < 最大温度 && 湿度 > 最小湿度 < 最大湿度
            // For example tempmin 18, tempmax 26, hummin 40 and hummax 70 fill the two-range
            // format with 18, 26, 40, 70.
            status = String.format(instance.getString(R.string.temp_hum_format_th),tempmin,tempmax,hummin,hummax);
        } else if (tempmax != 65535 && tempmin == 65535 && hummax == 65535 && hummin == 65535) { // 温度 > 最大温度
            status = String.format(instance.getString(R.string.temp_hum_format_t_gt),tempmax);
        } else if (tempmax == 65535 && tempmin != 65535 && hummax == 65535 && hummin == 65535) { // 温度 < 最小温度
            status = String.format(instance.getString(R.string.temp_hum_format_t_lt),tempmin);
        } else if (tempmax == 65535 && tempmin == 65535 && hummax != 65535 && hummin == 65535) { // 湿度 > 最大湿度
            status = String.format(instance.getString(R.string.temp_hum_format_h_gt),hummax);
        } else if (tempmax == 65535 && tempmin == 65535 && hummax == 65535 && hummin != 65535) { // 湿度 < 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_h_lt),hummin);
        } else if (tempmax != 65535 && tempmin != 65535 && hummax == 65535 && hummin == 65535) { // 温度 > 最小温度 < 最大温度
            status = String.format(instance.getString(R.string.temp_hum_format_t),tempmin,tempmax);
        } else if (tempmax != 65535 && tempmin == 65535 && hummax != 65535 && hummin == 65535) { // 温度 > 最大温度 && 湿度 > 最大湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tgt_hgt),tempmax,hummax);
        } else if (tempmax != 65535 && tempmin == 65535 && hummax == 65535 && hummin != 65535) { // 温度 > 最大温度 && 湿度 < 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tgt_hlt),tempmax,hummin);
        } else if (tempmax == 65535 && tempmin != 65535 && hummax != 65535 && hummin == 65535) { // 温度 < 最小温度 && 湿度 > 最大湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tlt_hgt),tempmin,hummax);
        } else if (tempmax == 65535 && tempmin != 65535 && hummax == 65535 && hummin != 65535) { // 温度 < 最小温度 && 湿度 < 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tlt_hlt),tempmin,hummin);
        } else if (tempmax == 65535 && tempmin == 65535 && hummax != 65535 && hummin != 65535) { // 湿度 < 最大湿度 && 湿度 > 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_h),hummin,hummax);
        }else if (tempmax != 65535 && tempmin != 65535 && hummax != 65535 && hummin == 65535) { // 温度 > 最小温度 < 最大温度 && 湿度 > 最大湿度
            // For example tempmin 18, tempmax 26 and hummax 60 with hummin unset give the
            // temperature range plus a humidity upper limit: 18, 26, 60.
            status = String.format(instance.getString(R.string.temp_hum_format_t_hgt),tempmin,tempmax,hummax);
        } else if (tempmax != 65535 && tempmin != 65535 && hummax == 65535 && hummin != 65535) { //  温度 > 最小温度 < 最大温度 && 湿度 < 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_t_hlt),tempmin,tempmax,hummin);
        } else if (tempmax != 65535 && tempmin == 65535 && hummax != 65535 && hummin != 65535) { // 温度 > 最大温度 && 湿度 < 最大湿度 && 湿度 > 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tgt_h),tempmax,hummin,hummax);
        } else if (tempmax == 65535 && tempmin != 65535 && hummax != 65535 && hummin != 65535) { // 温度 < 最小温度 && 湿度 < 最大湿度 && 湿度 > 最小湿度
            status = String.format(instance.getString(R.string.temp_hum_format_tlt_h),tempmin,hummin,hummax);
        }
        // The incoming status value never reaches this line unchanged.
        return status;
    }

    /**
     * Builds a compact status from the passed object alone, with no registry lookup. Classes that
     * match no branch, and LevelAction, CurtainDevice, PassiveDeviceB and LevelController, all
     * return an empty string.
     */
    public static String getShortStatus(Device deviceBase) {
        String status = "";
        if (deviceBase instanceof BinaryLight) {
            status = ((BinaryLight) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof ColorLightDevice) {
            status = ((ColorLightDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof ProgressLight) {
            status = ((ProgressLight) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof LevelLightDevice) {
            status = ((LevelLightDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof OnOffCommand) {
            status = ((OnOffCommand) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof OutLetDevice) {
            status = ((OutLetDevice) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof BinarySwitch) {
            status = ((BinarySwitch) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof OnOffDevice) {
            status = ((OnOffDevice) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof LevelDevice) {
            // Here a level device shows only close for 0 and open for anything else, not the
            // play/suspend states of the other two text methods.
            status = ((LevelDevice) deviceBase).getLevel() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof HumitureDevice) {
            status = formatThresholdText((HumitureDevice) deviceBase, status);
        } else if (deviceBase instanceof PM25Device) {
            // Shows the stored PM2.5 threshold after the status label; for example a threshold of
            // 100, the default applyValueJson writes when pm25max is missing, gives the label plus
            // "100".
            status =  App.getInstance().getString(R.string.status) + ((PM25Device) deviceBase).getThreshold();
        } else if (deviceBase instanceof RemoteDevice) {
            status = "";
        } else if (deviceBase instanceof SceneAction) {
            status = App.getInstance().getString(R.string.status_trigger);
        } else if (deviceBase instanceof AlertCommand) {
            status = ((AlertCommand) deviceBase).getAlert() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        } else if (deviceBase instanceof LevelAction) {
        } else if (deviceBase instanceof TimedLevelCommand) {
            status = ((TimedLevelCommand) deviceBase).getOnoff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        }else if (deviceBase instanceof DoorLockDevice) {
            // No type-code check here, so every DoorLockDevice shows close or open from its onOff
            // flag.
            status = ((DoorLockDevice) deviceBase).getOnOff() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        }else if (deviceBase instanceof CurtainDevice) {
        } else if (deviceBase instanceof PassiveDeviceB) {
        }else if (deviceBase instanceof LevelController) {
        }else if (deviceBase instanceof LevelCommand) {
            int level = ((LevelCommand) deviceBase).getLevel();
            // For example level 0 gives close and level 30 gives the status label followed by
            // "30".
            status = level == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status) + level;
        }else if (deviceBase instanceof LockDevice) {
            if (deviceBase.getType() == DeviceType.Private.getValue()) {
                if (((LockDevice) deviceBase).getSubType() == AlarmZoneType.SOBDoorLock.getValue()) {

                } else if (((LockDevice) deviceBase).getSubType() == AlarmZoneType.EggDoorLock.getValue()) {
                }
            }
            // The type and subtype checks change nothing; every LockDevice that reaches this
            // branch shows close or open from onOff.
            status = ((LockDevice) deviceBase).getOnOff()==0?App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
        }else if (deviceBase instanceof AlertZone) {
            AlertZone alertZone = (AlertZone) deviceBase;
            if(alertZone.getSubType()== AlarmZoneType.ContactSwitch.getValue()){
                status =  ((AlertZone) deviceBase).getAlert() == 0 ? App.getInstance().getString(R.string.status_close) : App.getInstance().getString(R.string.status_open);
            }else {
                // Any zone subtype other than a contact switch shows the generic alarm text.
                status = App.getInstance().getString(R.string.status_alarm);
            }
        }
        // Empty for any device class the chain does not match.
        return status;
    }
}
