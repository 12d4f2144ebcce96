package com.oblanix.gateway2.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the app's cloud server, not a rebuild of it: an MQTT broker (Moquette) on
 * 127.0.0.1 and a responder that answers each message code the app sends from a small state
 * (cloud-state.json beside this file, read again at every start). Every message a client
 * publishes, on the request topic or on a gateway's topic, is a request; the reply echoes its
 * method on the head.session topic, or on the head.ukey topic before sign-in. The gateway's LAN
 * answers are in {@link GatewayLan}, the avatar upload endpoint in {@link AvatarHttp}.
 */
public class CloudServer extends AbstractInterceptHandler {

    public static final String STATE_FILE = "stubs/server/com/oblanix/gateway2/server/cloud-state.json";
    private static final String CLIENT_ID = "cloud-stand-in";
    private static CloudServer running;

    private final Server broker = new Server();
    private final JSONObject state;
    private final GatewayLan lan;
    private final AvatarHttp http;
    private final List<Object[]> pushes = new ArrayList<>();
    private final Set<String> replaced = new HashSet<>();
    private final Random random = new Random();

    /** Starts the broker on 127.0.0.1:port, the LAN answers and the avatar endpoint. */
    public static synchronized void start(int port) throws IOException {
        if (running == null) running = new CloudServer(port);
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.broker.stopServer();
        running.lan.close();
        running.http.stop();
        running = null;
    }

    /** The live state, for tests that check what the app changed. */
    public static JSONObject state() {
        return running.state;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1883);
        Runtime.getRuntime().addShutdownHook(new Thread(CloudServer::stop));
        System.out.println("Cloud stand-in: broker tcp://127.0.0.1:" + running.broker.getPort()
                + ", gateway UDP 127.0.0.255:8977 and :12345, avatars http://127.0.0.1:" + running.http.getListeningPort());
        new CountDownLatch(1).await();
    }

    private CloudServer(int port) throws IOException {
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
        state = JSON.parseObject(new String(Files.readAllBytes(new File(STATE_FILE).toPath()), StandardCharsets.UTF_8));
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config), Collections.singletonList(this));
        lan = new GatewayLan(state);
        http = new AvatarHttp();
    }

    @Override
    public String getID() {
        return CLIENT_ID;
    }

    @Override
    public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        if (CLIENT_ID.equals(msg.getClientID())) return;
        handle(msg.getPayload().toString(StandardCharsets.UTF_8));
    }

    /** A status the app's error table names, thrown out of an answer. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status) {
            this.status = status;
        }
    }

    private void handle(String text) {
        synchronized (state) {
            respond(text);
        }
    }

    private void respond(String text) {
        JSONObject request;
        try {
            request = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        JSONObject head = request.getJSONObject("head");
        if (head == null || head.getString("method") == null) return;
        String method = head.getString("method");
        String session = head.getString("session");
        String replyTopic = session == null || session.isEmpty() ? head.getString("ukey") : session;
        JSONObject body = request.getJSONObject("body") != null ? request.getJSONObject("body") : new JSONObject();
        int status = 0;
        Object answer;
        pushes.clear();
        try {
            if (!md5(head.getString("ts")).equalsIgnoreCase(head.getString("ukey"))) throw new Fail(21);
            answer = answer(method, session, body);
        } catch (Fail f) {
            status = f.status;
            answer = new JSONObject();
            pushes.clear();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 8;
            answer = new JSONObject();
            pushes.clear();
        }
        if (replyTopic != null) send(replyTopic, method, status, session, answer);
        for (Object[] push : pushes) {
            for (Map.Entry<String, Object> s : state.getJSONObject("sessions").entrySet()) {
                if (s.getValue().equals(push[0])) send(s.getKey(), (String) push[1], 0, s.getKey(), push[2]);
            }
        }
    }

    private void send(String topic, String method, int status, String session, Object body) {
        JSONObject head = new JSONObject(true);
        String ts = String.valueOf(System.currentTimeMillis());
        head.put("status", status);
        head.put("method", method);
        head.put("ts", ts);
        head.put("ukey", md5(ts));
        head.put("session", session);
        head.put("proto_version", "V2.0");
        JSONObject message = new JSONObject(true);
        message.put("head", head);
        message.put("body", body);
        byte[] bytes = message.toJSONString().getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(bytes)).build(), CLIENT_ID);
    }

    private void push(String user, String method, Object body) {
        pushes.add(new Object[]{user, method, body});
    }

    private Object answer(String method, String session, JSONObject body) {
        switch (method) {
            case "1000": case "1001": case "1002": case "1007": case "1008": case "1009": case "100A":
                return accountAnswer(method, session, body);
        }
        String user = state.getJSONObject("sessions").getString(session);
        if (user == null) throw new Fail(replaced.contains(session) ? 20 : 3);
        JSONObject account = account(user);
        JSONObject reply = new JSONObject();
        switch (method) {
            case "100B":
                state.getJSONObject("sessions").remove(session);
                return reply;
            case "100C": {
                JSONArray gateways = new JSONArray();
                int devices = 0;
                for (JSONObject gw : gateways(user)) {
                    gateways.add(pick(gw, "gateway", "name").fluentPut("authority", 0));
                    for (JSONObject d : list(gw, "devices")) devices += d.getIntValue("added");
                }
                // The app loads "http://" + picture as the avatar, so picture carries its address.
                String avatar = user + ".png";
                reply.put("picture", http.has(avatar) ? "127.0.0.1:" + http.getListeningPort() + "/avatar/" + avatar : avatar);
                reply.put("md5", account.getString("md5"));
                reply.put("devices", devices);
                reply.put("gateways", gateways);
                return reply;
            }
            case "1005":
                if (!account.getString("password").equals(body.getString("password"))) throw new Fail(19);
                account.put("password", newPassword(body.getString("newpassword")));
                return reply;
            case "1015":
                account.put("md5", body.getString("md5"));
                reply.put("avatar_url", "127.0.0.1:" + http.getListeningPort() + "/avatar");
                reply.put("avatar_name", user + ".png");
                return reply;
            case "1003":
                if (!account.getString("password").equals(body.getString("password"))) throw new Fail(1);
                for (JSONObject wanted : list(body, "gateways")) {
                    JSONObject gw = find(state.getJSONArray("gateways"), "gateway", wanted.getString("gateway"));
                    if (gw == null) throw new Fail(2008);
                    if (gw.getString("owner") != null && !user.equals(gw.getString("owner"))) throw new Fail(2014);
                    gw.put("owner", user);
                    gw.put("name", wanted.getString("name"));
                }
                return reply;
            case "100E":
                gateway(user, body.getString("gateway")).put("name", body.getString("name"));
                return reply;
            case "100F":
                gateway(user, body.getString("gateway")).put("owner", null);
                return reply;
            case "1010":
                gateway(user, body.getString("gateway")).put("open_until", System.currentTimeMillis() + 60000);
                return reply;
            case "1014":
                gateway(user, body.getString("gateway"));
                return reply.fluentPut("gateway", body.getString("gateway")).fluentPut("only_admin", 1);
            case "1017":
                return reply.fluentPut("gateways", gatewayInfos(user));
            case "9007": {
                JSONArray system = new JSONArray(), func = new JSONArray();
                int records = 0;
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) {
                        if (d.getIntValue("added") == 0) continue;
                        records += list(d, "records").size();
                        if (d.getIntValue("offline") == 1) system.add(new JSONObject().fluentPut("type", 1).fluentPut("name", d.getString("name")));
                        if (status(d).getIntValue("alert") == 1) func.add(new JSONObject().fluentPut("type", 2).fluentPut("name", d.getString("name")));
                    }
                }
                return reply.fluentPut("gateways", gatewayInfos(user)).fluentPut("records", records)
                        .fluentPut("system", system).fluentPut("func", func);
            }
            case "2001": {
                String name = body.getJSONObject("data").getString("name");
                if (find(list(account, "groups"), "gname", name) != null) throw new Fail(300);
                int gid = nextId(list(account, "groups"), "gid");
                account.getJSONArray("groups").add(new JSONObject().fluentPut("gid", gid).fluentPut("gname", name));
                return reply.fluentPut("id", gid);
            }
            case "3004": {
                JSONArray groups = new JSONArray();
                List<JSONObject> all = new ArrayList<>(list(account, "groups"));
                all.add(new JSONObject().fluentPut("gid", 0).fluentPut("gname", ""));
                for (JSONObject g : all) {
                    JSONArray devices = new JSONArray();
                    for (JSONObject gw : gateways(user)) {
                        for (JSONObject d : list(gw, "devices")) {
                            if (d.getIntValue("added") == 1 && d.getIntValue("gid") == g.getIntValue("gid")) devices.add(dev(account, gw, d));
                        }
                    }
                    if (g.getIntValue("gid") != 0 || !devices.isEmpty()) groups.add(pick(g, "gid", "gname").fluentPut("devices", devices));
                }
                return reply.fluentPut("device_group", groups);
            }
            case "3005": {
                JSONArray found = new JSONArray();
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) if (d.getIntValue("added") == 0) found.add(dev(account, gw, d));
                }
                return reply.fluentPut("devices", found);
            }
            case "3001": {
                JSONObject wanted = body.getJSONObject("device");
                JSONObject d = device(user, wanted.getIntValue("id"), wanted.getString("gateway"));
                int gid = body.getIntValue("group");
                if (gid != 0 && find(list(account, "groups"), "gid", gid) == null) throw new Fail(301);
                d.fluentPut("added", 1).fluentPut("gid", gid).put("name", wanted.getString("name"));
                push(user, "3007", new JSONObject());
                return reply;
            }
            case "3002":
                for (JSONObject wanted : list(body, "devices")) {
                    device(user, wanted.getIntValue("id"), wanted.getString("gateway")).fluentPut("added", 0).put("gid", 0);
                }
                push(user, "3007", new JSONObject());
                return reply;
            case "3003":
                control(user, body.getJSONObject("device"));
                return reply;
            case "3006": {
                JSONObject d = device(user, body.getIntValue("id"), body.getString("gateway"));
                return pick(body, "id", "gateway").fluentPut("status", status(d));
            }
            case "3013":
                device(user, body.getIntValue("id"), body.getString("gateway")).put("devtype", body.getIntValue("devtype"));
                return reply;
            case "3016": {
                JSONObject d = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONObject gw = gateway(user, body.getString("gateway"));
                // Every device reports its versions: those its state gives, else ones made from its id and type.
                return pick(body, "id", "gateway").fluentPut("status", status(d)).fluentPut("app_version", "1.0." + d.getIntValue("id"))
                        .fluentPut("stack_version", "3.0." + d.getIntValue("id")).fluentPut("hardware", "HW" + Integer.toHexString(d.getIntValue("type")))
                        .fluentPut("gw_firmware", gw.getString("firmwire")).fluentPut("gw_software", gw.getString("software"))
                        .fluentPutAll(pick(d, "app_version", "stack_version", "hardware"));
            }
            case "3041": {
                JSONObject stats = device(user, body.getIntValue("id"), body.getString("gateway")).getJSONObject("stats");
                for (String key : new String[]{"hours", "days", "months"}) reply.put(key, stats != null ? stats.getJSONArray(key) : new JSONArray());
                return reply;
            }
            case "3042":
                return pick(body, "id", "gateway").fluentPut("power", status(device(user, body.getIntValue("id"), body.getString("gateway"))).getString("power"));
            case "9005": {
                JSONArray records = new JSONArray();
                for (JSONObject wanted : list(body, "deviceArray")) records.addAll(readings(device(user, wanted.getIntValue("id"), wanted.getString("gateway"))));
                return reply.fluentPut("records", records);
            }
            case "9006": {
                JSONObject d = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONArray records = new JSONArray();
                for (JSONObject r : list(d, "records")) {
                    // The zone screen reads the time as epoch seconds.
                    records.add(new JSONObject().fluentPut("body", new JSONObject().fluentPut("time", r.getLongValue("time"))
                            .fluentPut("alarm", r.getIntValue("alarm")).fluentPut("zonetype", d.getIntValue("zonetype"))));
                }
                return pick(body, "id", "gateway").fluentPut("alarm", armed(account, d) ? 1 : 0).fluentPut("records", records);
            }
            case "4001":
                return reply.fluentPut("scenes", list(account, "scenes"));
            case "4002": case "4005": {
                JSONObject scene = scene(body);
                if (method.equals("4002")) scene.putIfAbsent("onoff", 1);
                return reply.fluentPut("id", change(user, account, "scenes", "id", body, false, scene, "4006", 1002));
            }
            case "4003":
                change(user, account, "scenes", "id", body, true, null, "4006", 1002);
                return reply;
            case "4004":
                change(user, account, "scenes", "id", body, false, pick(body, "onoff"), "4006", 1002);
                return reply;
            case "7002": case "7005": {
                JSONArray groups = new JSONArray();
                for (JSONObject g : list(account, "alarm_groups")) {
                    JSONArray devices = new JSONArray();
                    for (JSONObject[] m : present(user, list(g, "devices"))) devices.add(dev(account, m[0], m[1]));
                    groups.add(pick(g, "alarm_group_id", "alarm_group_name", "alarm_group_status").fluentPut("devices", devices));
                }
                return reply.fluentPut("alarm_groups", groups);
            }
            case "7003": {
                JSONArray zones = new JSONArray();
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) if (d.getIntValue("added") == 1 && d.getIntValue("type") == 0x0402) zones.add(dev(account, gw, d));
                }
                return reply.fluentPut("devices", zones);
            }
            case "7004":
                return reply.fluentPut("alarm_group_id", change(user, account, "alarm_groups", "alarm_group_id", body, false,
                        pick(body, "alarm_group_name", "devices").fluentPut("alarm_group_status", 0), "700A", 2001));
            case "7006": {
                change(user, account, "alarm_groups", "alarm_group_id", body, false, pick(body, "alarm_group_status"), "700A", 2001);
                JSONObject g = find(list(account, "alarm_groups"), "alarm_group_id", body.getIntValue("alarm_group_id"));
                for (JSONObject[] m : present(user, list(g, "devices"))) {
                    if (g.getIntValue("alarm_group_status") == 1 && status(m[1]).getIntValue("alert") == 1) {
                        record(user, m[0], m[1], new JSONObject().fluentPut("type", 2).fluentPut("alarm", 1).fluentPut("alarmtype", 1));
                    }
                }
                return reply;
            }
            case "7007": case "7008":
                change(user, account, "alarm_groups", "alarm_group_id", body, method.equals("7007"), pick(body, "alarm_group_name", "devices"), "700A", 2001);
                return reply;
            case "3060": {
                JSONArray binds = new JSONArray();
                for (JSONObject b : list(account, "binds")) {
                    JSONArray devices = new JSONArray();
                    for (JSONObject[] m : present(user, list(b, "devices"))) devices.add(member(account, m[0], m[1]));
                    binds.add(pick(b, "id", "name", "status").fluentPut("devices", devices));
                }
                return reply.fluentPut("binds", binds);
            }
            case "3061": {
                JSONArray devices = new JSONArray();
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) {
                        if (d.getIntValue("added") == 1 && (status(d).containsKey("onoff") || status(d).containsKey("level"))) devices.add(member(account, gw, d));
                    }
                }
                return reply.fluentPut("devices", devices);
            }
            case "3062": case "3063": case "3064": {
                JSONObject bind = pick(body, "name", "devices");
                if (method.equals("3062")) bind.put("status", 1);
                return reply.fluentPut("id", change(user, account, "binds", "id", body, method.equals("3063"), bind, "3066", 2001));
            }
            case "3065":
                change(user, account, "binds", "id", body, false, pick(body, "status"), "3066", 2001);
                return reply;
            case "3030": {
                JSONObject lock = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONObject u = find(list(lock, "users"), "userid", body.getIntValue("userid"));
                if (u == null) {
                    u = new JSONObject().fluentPut("userid", body.getIntValue("userid")).fluentPut("usertype", body.getIntValue("usertype")).fluentPut("username", "");
                    lock.getJSONArray("users").add(u);
                    record(user, gateway(user, body.getString("gateway")), lock, new JSONObject().fluentPut("type", 3).fluentPut("userid", u.getIntValue("userid")).fluentPut("usertype", u.getIntValue("usertype")));
                }
                u.put("userpwd", body.getString("newpasswd"));
                return reply;
            }
            case "3031":
                return pick(body, "id", "gateway").fluentPut("users", list(device(user, body.getIntValue("id"), body.getString("gateway")), "users"));
            case "3032": {
                JSONObject lock = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONObject u = find(list(lock, "users"), "userid", body.getIntValue("userid"));
                if (u == null) throw new Fail(17);
                lock.getJSONArray("users").remove(u);
                record(user, gateway(user, body.getString("gateway")), lock, new JSONObject().fluentPut("type", 4).fluentPut("userid", u.getIntValue("userid"))
                        .fluentPut("usertype", u.getIntValue("usertype")).fluentPut("username", u.getString("username")));
                return reply;
            }
            case "3033": {
                JSONObject lock = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONArray[] kinds = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
                for (JSONObject r : list(lock, "records")) {
                    int type = r.getIntValue("type");
                    kinds[type >= 2 && type <= 4 ? type - 1 : 0].add(new JSONObject().fluentPut("body", pick(r, "type", "alarmtype", "opentype", "openuser", "userid", "usertype", "zonetype", "username", "time")));
                }
                return reply.fluentPut("records", kinds[0]).fluentPut("alarms", kinds[1]).fluentPut("addusers", kinds[2]).fluentPut("delusers", kinds[3]);
            }
            case "3034": {
                JSONObject u = find(list(device(user, body.getIntValue("deviceid"), body.getString("gateway")), "users"), "userid", body.getIntValue("userid"));
                if (u == null) throw new Fail(17);
                u.put("username", body.getString("username"));
                return reply;
            }
            case "3035":
                status(device(user, body.getIntValue("devid"), body.getString("gwid"))).put("alarm", body.getIntValue("alarm"));
                return reply;
            case "3074": {
                JSONObject d = device(user, body.getIntValue("devid"), body.getString("gwid"));
                JSONArray page = new JSONArray();
                List<JSONObject> records = list(d, "records");
                for (int i = body.getIntValue("start"); i < records.size() && page.size() < 20; i++) {
                    JSONObject r = records.get(i);
                    page.add(new JSONObject().fluentPut("index", r.getIntValue("index")).fluentPut("addr", r.getIntValue("addr")).fluentPut("name", d.getString("name"))
                            .fluentPut("record", pick(r, "type", "zonetype", "opentype", "devtype", "username", "openuser", "alarm", "addr").fluentPut("stamp", r.getIntValue("time"))));
                }
                return reply.fluentPut("records", page);
            }
            case "3075":
                if (body.containsKey("indexs")) {
                    JSONObject d = device(user, body.getIntValue("devid"), body.getString("gwid"));
                    list(d, "records").removeIf(r -> body.getJSONArray("indexs").contains(r.getIntValue("index")));
                } else {
                    // A distribution box's alarm is named by its index alone.
                    for (JSONObject gw : gateways(user)) {
                        for (JSONObject d : list(gw, "devices")) {
                            if (status(d).containsKey("mantuns")) list(d, "records").removeIf(r -> r.getIntValue("index") == body.getIntValue("index"));
                        }
                    }
                }
                return reply;
            case "3071": {
                JSONObject d = device(user, body.getIntValue("devid"), body.getString("gwid"));
                if (d.getJSONObject("params") == null) d.put("params", new JSONObject());
                d.getJSONObject("params").putAll(body.getJSONObject("params"));
                return reply;
            }
            case "3072": {
                JSONObject params = device(user, body.getIntValue("devid"), body.getString("gwid")).getJSONObject("params");
                JSONObject modes = params == null ? new JSONObject() : pick(params, "mode", "time", "last_check_time");
                return pick(body, "devid", "gwid").fluentPut("modes", modes);
            }
            case "3073":
                return reply.fluentPut("powers", list(device(user, body.getIntValue("devid"), body.getString("gwid")), "powers"));
            case "3076": {
                JSONObject d = device(user, body.getIntValue("devid"), body.getString("gwid"));
                if (d.getJSONObject("params") == null) d.put("params", new JSONObject());
                d.getJSONObject("params").put("last_check_time", System.currentTimeMillis() / 1000);
                return reply;
            }
            case "3008": {
                JSONObject d = device(user, body.getIntValue("id"), body.getString("gateway"));
                list(d, "keys").add(new JSONObject().fluentPut("devtype", body.getIntValue("devtype"))
                        .fluentPut("keyid", nextId(list(d, "keys"), "keyid")).fluentPut("name", body.getString("name")));
                return reply;
            }
            case "3009": case "3015": {
                JSONObject d = device(user, body.getIntValue("id"), body.getString("gateway"));
                JSONObject key = find(list(d, "keys"), "keyid", body.getIntValue("keyid"));
                if (key == null) throw new Fail(3000);
                if (method.equals("3009")) d.getJSONArray("keys").remove(key);
                else key.put("name", body.getString("name"));
                return reply;
            }
            case "3014":
                return pick(body, "id", "gateway").fluentPut("codes", JSON.toJSONString(list(device(user, body.getIntValue("id"), body.getString("gateway")), "keys")));
            case "9008":
                for (JSONObject wanted : list(body, "devices")) {
                    device(user, wanted.getIntValue("id"), wanted.getString("gwid"));
                    list(account, "weather_devices").add(new JSONObject().fluentPut("gateway", wanted.getString("gwid")).fluentPut("id", wanted.getIntValue("id")));
                }
                return reply;
            case "900A":
                for (JSONObject wanted : list(body, "devices")) {
                    list(account, "weather_devices").removeIf(w -> w.getIntValue("id") == wanted.getIntValue("id") && w.getString("gateway").equals(wanted.getString("gwid")));
                }
                return reply;
            case "9009": {
                JSONArray devices = new JSONArray();
                for (JSONObject[] w : present(user, list(account, "weather_devices"))) devices.add(weatherDevice(account, w[0], w[1]));
                return reply.fluentPut("devices", devices);
            }
            case "900B": {
                JSONArray devices = new JSONArray();
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) if (d.getIntValue("added") == 1 && !readings(d).isEmpty()) devices.add(weatherDevice(account, gw, d));
                }
                return reply.fluentPut("devices", devices);
            }
            case "900C": {
                // The named city's weather; a city the state holds none for is an invalid object.
                Object weather = state.getJSONObject("weather").get(body.getString("city"));
                if (weather == null) throw new Fail(2001);
                account.put("city", body.getString("city"));
                return weather;
            }
            case "B001": {
                // The gateway acts on the recognised text: it switches on the device the text names,
                // or off when the text says so; a text naming none of the user's switches fails.
                String text = body.getJSONObject("semantics").getString("text");
                for (JSONObject gw : gateways(user)) {
                    for (JSONObject d : list(gw, "devices")) {
                        if (d.getIntValue("added") == 1 && status(d).containsKey("onoff") && text != null && text.contains(d.getString("name"))) {
                            int onoff = text.contains("关") || text.contains("off") ? 0 : 1;
                            control(user, pick(d, "id").fluentPut("gateway", gw.getString("gateway")).fluentPut("command", new JSONObject().fluentPut("onoff", onoff)));
                            return reply.fluentPut("text", text);
                        }
                    }
                }
                throw new Fail(500);
            }
            case "3052": { // the app removes a camera or doorbell from the gateway with it
                JSONObject gw = gateway(user, body.getString("gateway"));
                if (!gw.getJSONArray("devices").remove(find(list(gw, "devices"), "mac", body.getString("uniqueId")))) throw new Fail(500);
                push(user, "3007", new JSONObject());
                return reply;
            }
            case "3050": {
                JSONObject gw = gateway(user, body.getString("gateway"));
                JSONObject bound = find(list(gw, "devices"), "mac", body.getString("uniqueId"));
                if (bound != null) throw new Fail(507);
                JSONObject d = pick(body, "type", "zonetype", "gid", "name", "account", "passwd").fluentPut("mac", body.getString("uniqueId"))
                        .fluentPut("id", nextId(list(gw, "devices"), "id")).fluentPut("added", 1).fluentPut("offline", 0).fluentPut("onoff", 0).fluentPut("status", new JSONObject());
                if (d.getString("name") == null) d.put("name", body.getString("uniqueId"));
                gw.getJSONArray("devices").add(d);
                push(user, "3007", new JSONObject());
                return reply;
            }
            case "3051": {
                JSONObject d = find(list(gateway(user, body.getString("gateway")), "devices"), "mac", body.getString("mac"));
                if (d == null) throw new Fail(500);
                return pick(d, "account", "passwd", "mac").fluentPut("gateway", body.getString("gateway"));
            }
            default:
                throw new Fail(2012);
        }
    }

    /** Register, verification codes, forgotten password and sign-in: the codes that need no session. */
    private Object accountAnswer(String method, String token, JSONObject body) {
        JSONObject reply = new JSONObject();
        String name = method.equals("1000") || method.equals("1001") ? body.getString("phonenum") : body.getString("username");
        JSONObject account = find(state.getJSONArray("accounts"), "username", name);
        switch (method) {
            case "1000": case "1007":
                if (method.equals("1000") && account != null) throw new Fail(4);
                if (method.equals("1007") && account == null) throw new Fail(2);
                String code = String.format("%06d", random.nextInt(1000000));
                state.getJSONObject("vcodes").put(name, code);
                System.out.println("Cloud stand-in: verification code for " + name + " is " + code);
                return reply;
            case "1001": case "1008":
                if (!body.getString("vcode").equals(state.getJSONObject("vcodes").getString(name))) throw new Fail(12);
                state.getJSONObject("vcodes").remove(name);
                String newToken = newToken();
                state.getJSONObject("tokens").put(newToken, name);
                return reply.fluentPut("session", newToken);
            case "1002":
                if (!name.equals(state.getJSONObject("tokens").remove(token))) throw new Fail(2005);
                if (account != null) throw new Fail(4);
                state.getJSONArray("accounts").add(pick(body, "username", "pushid").fluentPut("password", newPassword(body.getString("password")))
                        .fluentPut("md5", "").fluentPut("city", "").fluentPut("groups", new JSONArray()).fluentPut("scenes", new JSONArray())
                        .fluentPut("alarm_groups", new JSONArray()).fluentPut("binds", new JSONArray()).fluentPut("weather_devices", new JSONArray()));
                return reply;
            case "1009":
                if (!name.equals(state.getJSONObject("tokens").remove(token)) || account == null) throw new Fail(2005);
                account.put("password", newPassword(body.getString("newPassword")));
                return reply;
            default: // 100A
                if (account == null) throw new Fail(2);
                if (!account.getString("password").equals(body.getString("password"))) throw new Fail(1);
                String session = newToken();
                // A new sign-in ends the account's earlier sessions: they are answered 20 (signed in elsewhere).
                state.getJSONObject("sessions").entrySet().removeIf(s -> name.equals(s.getValue()) && replaced.add(s.getKey()));
                state.getJSONObject("sessions").put(session, name);
                return reply.fluentPut("session", session).fluentPut("gateways", gatewayInfos(name));
        }
    }

    /** 3003: applies the command to the device's status, then pushes its new 3006 status. */
    private void control(String user, JSONObject wanted) {
        JSONObject gw = gateway(user, wanted.getString("gateway"));
        JSONObject d = device(user, wanted.getIntValue("id"), wanted.getString("gateway"));
        if (d.getIntValue("offline") == 1) throw new Fail(502);
        JSONObject command = new JSONObject(new LinkedHashMap<>(wanted.getJSONObject("command")));
        // A lock opens only with one of its users' passwords, which is not kept in its status;
        // locking (onoff 0) takes any key.
        String key = command.getString("key");
        command.remove("key");
        JSONObject opener = key == null ? null : find(list(d, "users"), "userpwd", key);
        if (key != null && opener == null && !Integer.valueOf(0).equals(command.getInteger("onoff"))) throw new Fail(518);
        if (d.getIntValue("type") == 0x04d2) {
            music(user, wanted, d, command);
            return;
        }
        JSONObject status = status(d);
        boolean opened = d.getIntValue("type") == 0x0A && command.getIntValue("onoff") == 1;
        // A KR lock is told to open with onoff 1 and reports onoff 1 when locked.
        if (d.getIntValue("type") == 0x0A && command.containsKey("onoff")) command.put("onoff", opened ? 0 : 1);
        if (command.containsKey("addr") && status.containsKey("mantuns")) {
            // A distribution box switches one of its lines, named by addr.
            JSONArray lines = JSON.parseArray(status.getString("mantuns"));
            JSONObject line = find(lines, "addr", command.getIntValue("addr"));
            if (line == null) throw new Fail(505);
            line.put("onoff", command.getIntValue("onoff"));
            status.put("mantuns", lines.toJSONString());
        } else {
            status.putAll(command);
        }
        if (command.containsKey("onoff") && d.containsKey("onoff")) d.put("onoff", command.getIntValue("onoff"));
        // A switch (type 0) reports its state as level too, which the app's device list reads.
        if (d.getIntValue("type") == 0 && command.containsKey("onoff")) status.put("level", command.getIntValue("onoff"));
        push(user, "3006", pick(wanted, "id", "gateway").fluentPut("status", status));
        if (opened) {
            JSONObject event = new JSONObject().fluentPut("type", 1).fluentPut("opentype", 5).fluentPut("door_stat", 1);
            if (opener != null) event.fluentPut("openuser", opener.getIntValue("userid")).put("username", opener.getString("username"));
            record(user, gw, d, event);
        }
    }

    /**
     * 3003 to a music player, whose songs are "id,name,album,singer,durationms" with ids 1..n:
     * command level 7 pushes each song as a 3040, 1 pauses, 2 plays (the song in value, if any),
     * 3 and 0 go to the previous and next song, 4 sets the volume, 5 the loop mode, 6 the effect.
     */
    private void music(String user, JSONObject wanted, JSONObject d, JSONObject command) {
        JSONObject status = status(d);
        List<Object> songs = d.getJSONArray("songs");
        int value = command.getIntValue("value");
        switch (command.getIntValue("level")) {
            case 7:
                for (Object song : songs) push(user, "3040", pick(wanted, "id", "gateway").fluentPut("songlist", song));
                return;
            case 2:
                if (command.containsKey("value")) status.put("play", value);
                // fall through: playing
            case 1:
                status.put("level", command.getIntValue("level"));
                break;
            case 3: case 0:
                status.put("play", Math.floorMod(status.getIntValue("play") - 1 + (command.getIntValue("level") == 0 ? 1 : -1), songs.size()) + 1);
                break;
            default:
                status.put(new String[]{"", "", "", "", "volume", "loopmode", "effect"}[command.getIntValue("level")], value);
        }
        push(user, "3006", pick(wanted, "id", "gateway").fluentPut("status", status));
    }

    /**
     * Stores an event (type 1 opened, 2 alarm, 3 user added, 4 user deleted) in the device's
     * records; openings and alarms are also pushed as a 9004 alarm.
     */
    private void record(String user, JSONObject gw, JSONObject d, JSONObject event) {
        event.put("index", nextId(list(d, "records"), "index"));
        event.put("time", System.currentTimeMillis() / 1000);
        event.putAll(pick(d, "id", "name", "zonetype").fluentPut("devtype", d.getIntValue("type")).fluentPut("gateway", gw.getString("gateway")));
        d.getJSONArray("records").add(event);
        if (event.getIntValue("type") <= 2) push(user, "9004", event);
    }

    private JSONObject account(String user) {
        JSONObject account = find(state.getJSONArray("accounts"), "username", user);
        if (account == null) throw new Fail(2);
        return account;
    }

    private List<JSONObject> gateways(String user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject gw : list(state, "gateways")) if (user.equals(gw.getString("owner"))) mine.add(gw);
        return mine;
    }

    private JSONObject gateway(String user, String id) {
        JSONObject gw = find(gateways(user), "gateway", id);
        if (gw == null) throw new Fail(2008);
        return gw;
    }

    private JSONObject device(String user, int id, String gateway) {
        JSONObject d = find(gateway(user, gateway).getJSONArray("devices"), "id", id);
        if (d == null) throw new Fail(500);
        return d;
    }

    private JSONArray gatewayInfos(String user) {
        JSONArray infos = new JSONArray();
        for (JSONObject gw : gateways(user)) {
            int devnum = 0;
            for (JSONObject d : list(gw, "devices")) devnum += d.getIntValue("added");
            int scenes = list(account(user), "scenes").size();
            infos.add(pick(gw, "gateway", "name", "firmwire", "software").fluentPut("devnum", devnum).fluentPut("scenenum", scenes)
                    .fluentPut("authority", 0).fluentPut("status", 1));
        }
        return infos;
    }

    /** A device as the app's parser reads it: the stored fields less the stand-in's own, plus gateway and group names. */
    private JSONObject dev(JSONObject account, JSONObject gw, JSONObject d) {
        JSONObject out = new JSONObject(new LinkedHashMap<>(d));
        for (String own : new String[]{"users", "records", "keys", "params", "stats", "powers", "songs", "account", "passwd", "added"}) out.remove(own);
        JSONObject group = find(list(account, "groups"), "gid", d.getIntValue("gid"));
        return out.fluentPut("gateway", gw.getString("gateway")).fluentPut("gatewayname", gw.getString("name"))
                .fluentPut("gname", group != null ? group.getString("gname") : "");
    }

    /** A switch relation member: flat fields only (the app's M3060/M3061 read clusterid as a string). */
    private JSONObject member(JSONObject account, JSONObject gw, JSONObject d) {
        return pick(dev(account, gw, d), "gateway", "gatewayname", "gname", "type", "id", "name", "zonetype");
    }

    /** The {gateway, id} members that still name one of the user's devices, as (gateway, device) pairs. */
    private List<JSONObject[]> present(String user, List<JSONObject> members) {
        List<JSONObject[]> found = new ArrayList<>();
        for (JSONObject m : members) {
            JSONObject gw = find(gateways(user), "gateway", m.getString("gateway"));
            JSONObject d = gw == null ? null : find(list(gw, "devices"), "id", m.getIntValue("id"));
            if (d != null) found.add(new JSONObject[]{gw, d});
        }
        return found;
    }

    private JSONObject weatherDevice(JSONObject account, JSONObject gw, JSONObject d) {
        return pick(dev(account, gw, d), "type", "gateway", "gname", "id", "clusterid", "name", "gid", "zonetype")
                .fluentPut("gwname", gw.getString("name")).fluentPut("status", readings(d));
    }

    /** Sensor readings as [{clusterid, value}]: a humiture's status list, or a PM2.5 value. */
    private JSONArray readings(JSONObject d) {
        JSONObject status = status(d);
        if (status.getJSONArray("status") != null) return status.getJSONArray("status");
        JSONArray readings = new JSONArray();
        if (d.getIntValue("type") == 0x03ff && status.containsKey("value")) readings.add(new JSONObject().fluentPut("clusterid", 0x042a).fluentPut("value", status.get("value")));
        return readings;
    }

    private boolean armed(JSONObject account, JSONObject d) {
        for (JSONObject g : list(account, "alarm_groups")) {
            if (g.getIntValue("alarm_group_status") == 1 && find(g.getJSONArray("devices"), "id", d.getIntValue("id")) != null) return true;
        }
        return false;
    }

    /** A scene's stored fields; the app's parser needs all three parts to be objects. */
    private JSONObject scene(JSONObject body) {
        JSONObject scene = pick(body, "name", "conditions", "results", "recover", "onoff");
        for (String part : new String[]{"conditions", "results", "recover"}) if (scene.getJSONObject(part) == null) scene.put(part, new JSONObject());
        return scene;
    }

    /**
     * Adds (no id in the body), updates or deletes an item of one of the account's lists, pushes
     * the list's change code and returns the item's id; an unknown id fails with missing.
     */
    private int change(String user, JSONObject account, String key, String idKey, JSONObject body, boolean delete, JSONObject values, String pushCode, int missing) {
        List<JSONObject> items = list(account, key);
        int id = body.getIntValue(idKey);
        JSONObject item = find(items, idKey, id);
        if (item == null && id != 0) throw new Fail(missing);
        if (item == null) {
            items.add(item = new JSONObject(true).fluentPut(idKey, id = nextId(items, idKey)));
        }
        if (delete) items.remove(item);
        else item.putAll(values);
        push(user, pushCode, new JSONObject());
        return id;
    }

    private static JSONObject status(JSONObject d) {
        if (d.getJSONObject("status") == null) d.put("status", new JSONObject());
        return d.getJSONObject("status");
    }

    private String newPassword(String password) {
        if (password == null || password.length() < 6) throw new Fail(5);
        return password;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String time(JSONObject record) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getLongValue("time") * 1000));
    }

    /** The array under key as a list of objects, created empty when missing. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<JSONObject> list(JSONObject o, String key) {
        if (o.getJSONArray(key) == null) o.put(key, new JSONArray());
        return (List) o.getJSONArray(key);
    }

    static JSONObject find(Iterable<?> array, String key, Object value) {
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            if (item.get(key) != null && String.valueOf(item.get(key)).equals(String.valueOf(value))) return item;
        }
        return null;
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) if (from.get(key) != null) to.put(key, from.get(key));
        return to;
    }

    private static int nextId(List<JSONObject> items, String key) {
        int max = 0;
        for (JSONObject item : items) max = Math.max(max, item.getIntValue(key));
        return max + 1;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
