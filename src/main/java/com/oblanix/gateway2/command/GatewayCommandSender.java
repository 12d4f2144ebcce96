/*
 * Builds JSON command messages for a gateway over MQTT and sends them, with one public method per
 * command. Every method does the same steps: it makes a MessageHead from the current App session
 * and a fixed command code string, then attaches it to a new MessageBuilder. It then serializes
 * either the head alone through toJson or the head plus a JSONObject body through toJsonWithBody,
 * and passes the string to the shared MqttSender. The single instance from getInstance keeps that
 * sender and the application Context. Some methods also log the message through AnalyticsHandler,
 * and setDeviceLevel first updates a per-device Counter row in the LitePal database.
 */
package com.oblanix.gateway2.command;

import android.content.Context;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Counter;
import com.oblanix.gateway2.io.scoket.mqtt.MqttSender;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.bean.M3060;
import com.oblanix.gateway2.process.bean.M3062;
import com.oblanix.gateway2.process.bean.M7004;
import com.oblanix.gateway2.process.bean.WeatherDevice;
import com.oblanix.gateway2.util.SharedPrefs;
import com.dialog.log.AnalyticsHandler;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The only state is the sender and the context, so the methods can be called in any order. The
 * session is read again on every call, so a session change takes effect from the next command.
 * Nothing here waits for a reply or matches one to its request.
 */
public class GatewayCommandSender {
    /**
     * volatile is what makes the double-checked locking in getInstance correct: other threads see
     * either null or a fully constructed object, never a half-built one.
     */
    private static volatile GatewayCommandSender instance;
    /**
     * Created once in the constructor and reused by every command method.
     */
    private MqttSender mqttPublisher = null;
    /**
     * Always the application context, because the constructor unwraps whatever Context it is
     * given.
     */
    private Context context;

    /**
     * Double-checked locking. Only the thread that finds instance still null inside the lock
     * constructs it. The context argument matters only on that first call; later calls return the
     * existing instance and ignore their argument.
     */
    public static GatewayCommandSender getInstance(Context context) {
        if (instance == null) {
            synchronized (GatewayCommandSender.class) {
                if (instance == null) {
                    instance = new GatewayCommandSender(context);
                    return instance;
                } else {
                    return instance;
                }

            }
        } else {
            return instance;
        }
    }

    /**
     * Stores getApplicationContext() instead of the given Context, so the long-lived singleton
     * does not keep an Activity alive. A null context throws a NullPointerException here.
     */
    public GatewayCommandSender(Context context) {
        mqttPublisher = new MqttSender();
        this.context = context.getApplicationContext();
    }

    /**
     * The body carries the credentials and a one-element "gateways" array holding the gateway's
     * display name and its gateway id.
     */
    public void login(String username, String password, Gateway mqttGateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "1003");
        String name = "";
        // The name goes through two fallbacks. A null name becomes "", and "" is then replaced by
        // the untitled string resource. So null or "" both send the untitled text, while "Hall" is
        // sent unchanged.
        name = mqttGateway.getName()!=null ?mqttGateway.getName():"";
        name = (!name.equals("")?name:context.getResources().getString(R.string.untitled));
        // An array is used even though exactly one gateway is ever added to it.
        JSONArray gateways = new JSONArray();
        JSONObject gateway = new JSONObject();
        gateway.put("name", name);
        gateway.put("gateway", mqttGateway.getGateway());
        gateways.add(gateway);
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        body.put("gateways", gateways);

        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));

    }

    /**
     * No body is attached here. toJson() sends only the head, while the methods that pass an empty
     * JSONObject send an explicit empty body. The two forms are kept as each command already uses
     * them.
     */
    public void requestSync() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "9007");
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
    }

    /**
     * The username comes from App.getUsername(), whereas requestUserInfo reads it from
     * SharedPrefs.
     */
    public void sendUserInfo() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "100B");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("username", App.getUsername());
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }


    /**
     * Sends an explicit empty body, not the head-only form that toJson produces.
     */
    public void requestDeviceList() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3004");
        JSONObject body = new JSONObject();
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    public void requestGroupList() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3005");
        JSONObject body = new JSONObject();
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * The group name is nested one level down, under body.data.name, not placed at the top of the
     * body.
     */
    public void createGroup(String groupName) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "2001");
        JSONObject body = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("name", groupName);
        body.put("data", data);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * The body shape is {"group": groupID, "device": {"id", "gateway", "name"}}, so the target
     * group sits beside the device object rather than inside it.
     */
    public void addDevice(int deviceID, int groupID, String deviceName, String gateway) {
        JSONObject body = null;
        String json = null;
        body = new JSONObject();
        JSONObject device_items = new JSONObject();

        device_items.put("id", deviceID);
        device_items.put("gateway", gateway);
        device_items.put("name", deviceName);

        body.put("group", groupID);
        body.put("device", device_items);

        MessageBuilder builder = new MessageBuilder();
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3001");

        builder.setHead(head);
        json = builder.toJsonWithBody(body);
        mqttPublisher.sendCommand(context, json);
    }

    /**
     * Only one device is sent, but it is wrapped in a "devices" array of length one.
     */
    public void deleteDevices(int deviceID, String gateway) {
        JSONObject body = new JSONObject();
        String json = null;
        JSONArray device_items = new JSONArray();
        JSONObject items = new JSONObject();
        items.put("id", deviceID);
        items.put("gateway", gateway);
        device_items.add(items);
        body.put("devices", device_items);
        MessageBuilder builder = new MessageBuilder();
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3002");
        builder.setHead(head);
        json = builder.toJsonWithBody(body);
        mqttPublisher.sendCommand(context, json);
    }

    // 3052 removes a camera or doorbell from the gateway; zonetype is its alarm zone type
    public void addSensor(String uniqueId, String gateway, int type, int zonetype) {
        // All four arguments go into the body as flat fields, passed through unchanged. type and
        // zonetype are sent as whatever ints the caller gives.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3052");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject json = new JSONObject();
        json.put("uniqueId", uniqueId);
        json.put("gateway", gateway);
        json.put("type", type);
        json.put("zonetype", zonetype);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(json));

    }

    /**
     * The caller's scene object becomes the whole body, with no wrapper. toJsonWithBody is called
     * twice, once for the analytics log and once for the send, so the message is serialized two
     * times.
     */
    public void addScene(JSONObject scene) {
        MessageBuilder builder = new MessageBuilder();
        MessageHead head = new MessageHead(App.getInstance().getSession(), "4002");

        builder.setHead(head);
        AnalyticsHandler.log(builder.toJsonWithBody(scene));
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(scene));
    }

    /**
     * Same steps as addScene, with a different command code. The caller must supply the complete
     * scene JSON, because nothing is added to it here.
     */
    public void updateScene(JSONObject scene) {
        MessageBuilder builder = new MessageBuilder();
        MessageHead head = new MessageHead(App.getInstance().getSession(), "4005");

        builder.setHead(head);
        AnalyticsHandler.log(builder.toJsonWithBody(scene));
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(scene));
    }

    /**
     * Head only, with no body.
     */
    public void requestSceneList() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "4001");
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
    }

    /**
     * The onOff argument is stored under the lowercase key "onoff".
     */
    public void setSceneStatus(int id, int onOff) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "4004");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("onoff", onOff);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    public void deleteScene(int id) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "4003");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * The body pairs the current App username with the gateway id string passed in.
     */
    public void unbindGateway(String mqttGateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "100F");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("username", App.getUsername());
        body.put("gateway", mqttGateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Sends only the gateway id. requestGatewayVersion builds an identical body under a different
     * code.
     */
    public void requestGatewayStatus(String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "1014");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    public void requestGatewayVersion(String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "1010");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Both gateway and name are sent as given. Unlike login, there is no fallback when the name is
     * empty.
     */
    public void renameGateway(String gateway, String name) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "100E");
        JSONObject body = new JSONObject();
        body.put("gateway", gateway);
        body.put("name", name);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Asks for a single device's status (3006) using a flat id and gateway; the reply carries the
     * device's "status" object.
     */
    public void requestStatus(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3006");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * The key is "devtype" here, while pairDevice uses "dev_type".
     */
    public void setDeviceType(int id, int devType, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3013");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("devtype", devType);
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Same flat {id, gateway} body as requestStatus and requestDeviceInfo; only the command code
     * differs.
     */
    public void requestDeviceStatus(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3041");
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Body identical to requestDeviceStatus, sent under its own code.
     */
    public void requestDeviceInfo(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3042");
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("gateway", gateway);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Asks for the device's readings (9005, its reply carries "records"). The device is wrapped in
     * "deviceArray" with a fixed dev_type of 301 added, whatever the device actually is.
     */
    public void pairDevice(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "9005");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        object.put("id", id);
        object.put("gateway", gateway);
        // This value is fixed and does not depend on any argument.
        object.put("dev_type", 301);
        array.add(object);
        JSONObject body = new JSONObject();
        body.put("deviceArray", array);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Asks for an alarm zone's records (9006). Here the id and gateway form the whole body, with no
     * wrapping array, unlike pairDevice.
     */
    public void removeDevice(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "9006");
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("gateway", gateway);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * Head only, with no body.
     */
    public void requestAlarmGroups() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7002");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
    }

    /**
     * The md5 string is sent exactly as given; no hashing is done here.
     */
    public void requestAvatarUpload(String md5) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "1015");
        JSONObject object = new JSONObject();
        object.put("md5", md5);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * Counts the operation in the local database, then sends a level command for the device. It is
     * the only method that publishes through publishToTopicAgain with the device's gateway id
     * instead of calling sendCommand.
     */
    public void setDeviceLevel(int level, int value, Device mqttDevice) {
        // Count how often this device has been operated
        List<Counter> counters = DataSupport.where("deviceId = ? and gatewayId = ?", mqttDevice.getId() + "", mqttDevice.getGatewayId()).find(Counter.class);
        // If no row matches, a new Counter starts at 1. Otherwise only the first matching row is
        // incremented, so 4 becomes 5, and any further duplicate rows stay as they are. The count
        // is saved before the message is built, so the publish step has no effect on it.
        if (counters.isEmpty()) {
            Counter counter = new Counter();
            counter.setDeviceId(mqttDevice.getId());
            counter.setGatewayId(mqttDevice.getGatewayId());
            counter.setOperationCount(1);
            counter.save();
        } else {
            Counter counter = counters.get(0);
            int count = counter.getOperationCount() + 1;
            counter.setOperationCount(count);
            counter.save();
        }
        // The command object always holds "level". "value" is added only when it is given.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3003");
        JSONObject object = new JSONObject();
        object.put("level", level);
        // -1 means no value. For example, level 2 with value -1 sends {"level":2}, while level 2
        // with value 50 sends {"level":2,"value":50}.
        if (value != -1) {
            object.put("value", value);
        }
        // Nested as body.device.command, with the device's id and gateway beside the command
        // object.
        JSONObject _device = new JSONObject();
        _device.put("id", mqttDevice.getId());
        _device.put("gateway", mqttDevice.getGatewayId());
        _device.put("command", object);
        JSONObject body = new JSONObject();
        body.put("device", _device);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        // The gateway id is passed as a third argument, alongside the context and the serialized
        // message.
        mqttPublisher.publishToTopicAgain(context, builder.toJsonWithBody(body), mqttDevice.getGatewayId());
    }

    /**
     * Head only, with no body.
     */
    public void requestReset() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "1017");
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
    }

    /**
     * The body is just the gateway id and the mac string, both as given.
     */
    public void bindDevice(String gateway, String mac) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3051");
        JSONObject object = new JSONObject();
        object.put("gateway", gateway);
        object.put("mac", mac);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * Sends the head-only message, then logs the same toJson output under the code as a tag.
     */
    public void startPairing() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3060");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
        AnalyticsHandler.log("3060",builder.toJson());
    }

    /**
     * Mirror of startPairing with its own code. It sends the head-only message and then logs it.
     */
    public void stopPairing() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3061");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
        AnalyticsHandler.log("3061",builder.toJson());
    }

    /**
     * Each device in m3062.devices becomes {gateway, id}. add(i, …) appends in order, because i
     * always equals the array's current size. A null devices list throws NullPointerException, and
     * an empty one sends an empty array. The analytics log gets builder.toJson(), not the
     * body-bearing string that was sent.
     */
    public void addDeviceGroup(M3062 m3062) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3062");
        JSONObject object = new JSONObject();
        object.put("name", m3062.name);
        JSONArray array = new JSONArray();
        for (int i = 0; i < m3062.devices.size(); i++) {
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("gateway", m3062.devices.get(i).gateway);
            deviceJson.put("id", m3062.devices.get(i).id);
            array.add(i, deviceJson);
        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("3062",builder.toJson());
    }

    /**
     * Sends only the id. The log call uses builder.toJson(), not the sent string.
     */
    public void deleteBindGroup(int id) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3063");
        JSONObject object = new JSONObject();
        object.put("id", id);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("3063",builder.toJson());
    }

    /**
     * Same device array as addDeviceGroup, plus the group id, under code 3064.
     */
    public void updateDeviceGroup(int id, M3062 m3062) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3064");
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", m3062.name);
        JSONArray array = new JSONArray();
        for (int i = 0; i < m3062.devices.size(); i++) {
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("gateway", m3062.devices.get(i).gateway);
            deviceJson.put("id", m3062.devices.get(i).id);
            array.add(i, deviceJson);
        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("3064",builder.toJson());
    }

    /**
     * Uses the same code and body shape as updateDeviceGroup, but reads the name and devices from
     * an M3060.BindsBean, whose parameter is named m3062.
     */
    public void updateBindGroup(int id, M3060.BindsBean m3062) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3064");
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", m3062.name);
        JSONArray array = new JSONArray();
        for (int i = 0; i < m3062.devices.size(); i++) {
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("gateway", m3062.devices.get(i).gateway);
            deviceJson.put("id", m3062.devices.get(i).id);
            array.add(i, deviceJson);

        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("3064",builder.toJson());
    }

    /**
     * The body holds only id and status, with no gateway field.
     */
    public void setDeviceStatus(int id, int status) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3065");
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("status", status);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("3065",builder.toJson());
    }

    /**
     * Head only, with no body. It is logged after sending.
     */
    public void syncAlarms() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7003");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
        AnalyticsHandler.log("7005",builder.toJson());
    }

    /**
     * Head only, with no body.
     */
    public void requestAlarmList() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7005");

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJson());
    }

    /**
     * The alarm-group keys carry the "alarm_group_" prefix, unlike the plain "id" and "status"
     * keys used by setDeviceStatus.
     */
    public void setAlarmGroupStatus(int id, int status) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7006");

        JSONObject object = new JSONObject();
        object.put("alarm_group_id", id);
        object.put("alarm_group_status", status);
        MessageBuilder builder = new MessageBuilder();

        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    public void deleteAlarmGroup(int id) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7007");

        JSONObject object = new JSONObject();
        object.put("alarm_group_id", id);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));

    }

    /**
     * The body is the group id and name, plus one {gateway, id, zonetype} entry per device, in
     * list order. A null devices list throws NullPointerException.
     */
    public void updateAlarmGroup(M7004 body, int id) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7008");
        JSONObject object = new JSONObject();
        object.put("alarm_group_id", id);
        object.put("alarm_group_name", body.alarm_group_name);

        JSONArray array = new JSONArray();
        for (int i = 0; i < body.devices.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gateway", body.devices.get(i).gateway);
            jsonObject.put("id", body.devices.get(i).id);
            jsonObject.put("zonetype", body.devices.get(i).zonetype);
            array.add(i, jsonObject);
        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * Same body as updateAlarmGroup without "alarm_group_id", since the group has no id yet.
     */
    public void addAlarmGroup(M7004 body) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "7004");

        JSONObject object = new JSONObject();
        object.put("alarm_group_name", body.alarm_group_name);

        JSONArray array = new JSONArray();
        for (int i = 0; i < body.devices.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gateway", body.devices.get(i).gateway);
            jsonObject.put("id", body.devices.get(i).id);
            jsonObject.put("zonetype", body.devices.get(i).zonetype);
            array.add(i, jsonObject);
        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    public void requestUserInfo() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "100C");

        JSONObject object = new JSONObject();
        // Reads the stored username with "" as the default, so if nothing is stored the body
        // carries an empty username.
        object.put("username", SharedPrefs.getString(context, "username", ""));
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * The caller's object is wrapped unchanged under "semantics".
     */
    public void setSemantics(JSONObject object) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "B001");
        JSONObject body = new JSONObject();
        body.put("semantics", object);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(body));
    }

    /**
     * Sends the city string as given. The log receives the head-only toJson output.
     */
    public void sendWeatherCity(String city) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "900C");
        JSONObject object = new JSONObject();
        object.put("city", city);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("900C",builder.toJson());
    }

    /**
     * Devices are keyed "gwid" here instead of "gateway". An empty list still sends a message with
     * an empty "devices" array.
     */
    public void sendWeatherDevices(List<WeatherDevice.DevicesBean> devices) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "9008");
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("gwid", devices.get(i).gateway);
            deviceJson.put("id", devices.get(i).id);
            array.add(deviceJson);
        }
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("9008",builder.toJson());
    }

    /**
     * Sends an explicit empty body rather than the head-only form.
     */
    public void requestWeather() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "9009");
        JSONObject object = new JSONObject();
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * Single-device form of sendWeatherDevices. It builds the same one-element "devices" array
     * with "gwid" and "id", under its own command code.
     */
    public void sendWeatherDevice(WeatherDevice.DevicesBean devicesBean) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("gwid", devicesBean.gateway);
        deviceJson.put("id", devicesBean.id);
        array.add(deviceJson);
        object.put("devices", array);
        MessageBuilder builder = new MessageBuilder();
        MessageHead head = new MessageHead(App.getInstance().getSession(), "900A");
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("900A",builder.toJson());
    }

    /**
     * Sends an explicit empty body, like requestWeather, under a different code.
     */
    public void requestWeatherData() {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "900B");
        JSONObject object = new JSONObject();
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
    }

    /**
     * The body is flat, with gateway and id at the top level.
     */
    public void setDeviceGateway(int id, String gateway) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3016");
        JSONObject object = new JSONObject();
        object.put("gateway", gateway);
        object.put("id", id);
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        mqttPublisher.sendCommand(context, builder.toJsonWithBody(object));
        AnalyticsHandler.log("900A",builder.toJson());
    }


}
