/*
 * Sends commands to gateways over MQTT. Each method puts its arguments into a JSON body, pairs it
 * with a head holding the current session and a command code, serializes both through
 * MessageBuilder, and passes the text to one MqttSender. Incoming device reports take another
 * path: they bump a per-device operation count in the database and are then passed back out with
 * the gateway id. getInstance gives one process-wide client, built on first use.
 */
package com.oblanix.gateway2.command;

import android.content.Context;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Counter;
import com.oblanix.gateway2.io.scoket.mqtt.MqttSender;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;
import com.dialog.log.AnalyticsHandler;

import java.util.List;

import org.litepal.crud.DataSupport;

public class GatewayClient {

    /**
     * Volatile so the double-checked getInstance never hands a partly built client to another
     * thread.
     */
    private volatile static GatewayClient instance;
    private MqttSender mqttClient = null;
    private Context appContext;

    /**
     * Public, so callers may also build separate clients, each with its own MqttSender.
     */
    public GatewayClient(Context context) {
        mqttClient = new MqttSender();
        // Only the application context is kept, so the long-lived client does not hold an Activity
        // alive.
        appContext = context.getApplicationContext();
    }

    public static GatewayClient getInstance(Context context) {
        // The lock is taken only while no instance exists; the first caller's context builds it,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (GatewayClient.class) {
                if (instance == null) {
                    instance = new GatewayClient(context);
                }
            }
        }
        return instance;
    }


    //3031
    public void requestDoorLockUsers(int devId, String gatewayName) {
        // The session is read anew on every call, so each message carries whatever session is
        // current when it is sent.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3031");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", devId);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        // Sending is handed to the sender with the application context; nothing here waits for or
        // reads a reply.
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3030
    public void setPassword(int userId, int usertype, int deviceId, String newpasswd, String gatewayName) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3030");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        // Body keys take the arguments by position: usertype fills "userid" and deviceId fills
        // "usertype".
        jsonBody.put("id", userId);
        jsonBody.put("userid", usertype);
        jsonBody.put("usertype", deviceId);
        jsonBody.put("newpasswd", newpasswd);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3034 //更新名称
    public void updateUsername(int userId, int usertype, int deviceId, String name, String gatewayName) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3034");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        // userId goes under "deviceid", usertype under "userid" and deviceId under "usertype".
        jsonBody.put("deviceid", userId);
        jsonBody.put("userid", usertype);
        jsonBody.put("usertype", deviceId);
        jsonBody.put("username", name);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3032
    public void deleteUser(int userId, int userType, int deviceId, String gatewayName) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3032");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        // userType is sent as "userid" and deviceId as "usertype".
        jsonBody.put("id", userId);
        jsonBody.put("gateway", gatewayName);
        jsonBody.put("userid", userType);
        jsonBody.put("usertype", deviceId);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3035
    public void sendDoorCommand(int devId, String gatewayId, int alrm, int alarmCode) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3035");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayId);
        jsonBody.put("alarm", alrm);
        // alarm_code is sent only when alrm is 1; alrm 0 gives a body with just devid, gwid and
        // alarm.
        if (alrm == 1) {
            jsonBody.put("alarm_code", alarmCode);
        }
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3003   记录下操作数量在DB里
    public void handleDeviceReport(JSONObject deviceData, String gatewayId) {
        // The id must be an Integer inside a "device" object; another number type fails the cast,
        // and a missing "device" object fails before it.
        int deviceId = (Integer) deviceData.getJSONObject("device").get("id");
        // The counter is matched by device id, as text, and by gateway id; only the first match is
        // updated.
        List<Counter> list = DataSupport.where("deviceId = ? and gatewayId = ?", (deviceId + ""), gatewayId).find(Counter.class);
        // A device seen for the first time starts at 1, and later reports add 1, so three reports
        // leave operationCount at 3.
        if (list.isEmpty()) {
            Counter newCounter = new Counter();
            newCounter.setDeviceId(deviceId);
            newCounter.setGatewayId(gatewayId);
            newCounter.setOperationCount(1);
            newCounter.save();
        } else {
            Counter counter = list.get(0);
            counter.setOperationCount(counter.getOperationCount() + 1);
            counter.save();
        }
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3003");
        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        // The whole incoming report becomes the body and goes to publishToTopicAgain with the
        // gateway id, not to sendCommand.
        String messageJson = builder.toJsonWithBody(deviceData);
        mqttClient.publishToTopicAgain(appContext, messageJson, gatewayId);
        // The same JSON is built again for the log, at debug priority and with no tag unless one
        // was set on this thread.
        AnalyticsHandler.log(builder.toJsonWithBody(deviceData));

    }


    //3033
    public void queryRecords(int devId, String gatewayName) {
        // Same body shape as requestDoorLockUsers, id and gateway name, under code 3033.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3033");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", devId);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3074
    public void requestRecords(int devId, String gatewayId, int start) {
        // Shares code 3074 with queryDeviceStatus; only the extra "start" value tells the two
        // bodies apart.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3074");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayId);
        jsonBody.put("start", start);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3008
    public void rfStudyBegin(int devId, int deviceId, String deviceName, String gatewayName) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3008");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        // deviceId is sent under "devtype".
        jsonBody.put("id", devId);
        jsonBody.put("devtype", deviceId);
        jsonBody.put("name", deviceName);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    // commandType is the message code sent in the head
    public void sendRfStudy(String commandType, int devId, int deviceType, int keyId, String deviceName, String gatewayName) {
        // The head code comes from the caller, so this one body shape can go out under any command
        // code.
        MessageHead head = new MessageHead(App.getInstance().getSession(), commandType);
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", devId);
        jsonBody.put("keyid", keyId);
        jsonBody.put("devtype", deviceType);
        jsonBody.put("name", deviceName);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }


    //3014
    public void rfStudyQuery(int devId, String gatewayName) {
        // The body matches queryRecords; only the head code 3014 differs.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3014");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", devId);
        jsonBody.put("gateway", gatewayName);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3075
    public void removeRecords(List<Integer> indexs, int devId, String gatewayID) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3075");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        JSONArray jsonArray2 = new JSONArray();
        for (int i : indexs) {
            jsonArray2.add(i);
        }
        // The list itself is put under "indexs", so values go out in the order given.
        jsonBody.put("indexs", indexs);
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayID);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3073
    public void requestDeviceStatus(int devId, String gatewayId) {
        // Uses the devid and gwid keys, unlike the commands that send id and gateway.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3073");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayId);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3074
    public void queryDeviceStatus(int devId, String gatewayId) {
        // Same code and body as requestRecords, minus "start".
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3074");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayId);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3075
    public void requestIndexInfo(int idex) {
        // Shares code 3075 with removeRecords but sends a single "index" and no device or gateway.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3075");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("index", idex);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3076
    public void startLeakCheck(int devId, String gatewayId) {
        // Only devid and gwid are sent, with no params object.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3076");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", devId);
        jsonBody.put("gwid", gatewayId);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3071
    public void setDeviceParams(int deviceId, String gatewayID, String deviceName, int curruntMax, int powerMax) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3071");
        MessageBuilder builder = new MessageBuilder();

        JSONObject jsonBody = new JSONObject();
        // Name and limits go in a nested "params" object; setCheckMode sends the same code 3071
        // with "mode" and "time" instead.
        JSONObject paramsBody = new JSONObject();
        paramsBody.put("name", deviceName);
        paramsBody.put("current_max", curruntMax);
        paramsBody.put("power_max", powerMax);

        jsonBody.put("devid", deviceId);
        jsonBody.put("gwid", gatewayID);
        jsonBody.put("params", paramsBody);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3072
    public void queryCheckMode(int deviceId, String gatewayID) {
        // Query counterpart of setCheckMode; sends no params object.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3072");
        MessageBuilder builder = new MessageBuilder();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("devid", deviceId);
        jsonBody.put("gwid", gatewayID);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);
    }

    //3071
    public void setCheckMode(int deviceId, String gatewayID, int runMode, int time) {
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3071");
        MessageBuilder builder = new MessageBuilder();

        JSONObject jsonBody = new JSONObject();
        JSONObject paramsBody = new JSONObject();
        // Same code 3071 as setDeviceParams; here the params object holds only mode and time.
        paramsBody.put("mode", runMode);
        paramsBody.put("time", time);

        jsonBody.put("devid", deviceId);
        jsonBody.put("gwid", gatewayID);
        jsonBody.put("params", paramsBody);
        builder.setHead(head);
        String messageJson = builder.toJsonWithBody(jsonBody);
        mqttClient.sendCommand(appContext, messageJson);


    }
}
