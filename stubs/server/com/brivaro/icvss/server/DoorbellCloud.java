package com.brivaro.icvss.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the doorbell cloud that the video-intercom SDK (com.brivaro.icvss) logs in to, which
 * cannot be had. On loopback, over TLS (CloudCertificate):
 * - the HTTPS address lookup: GET /serverip?appkey=..&user=.. answers {"ip":"127.0.0.1:PORT"}, the
 *   signalling server; a blank app key or user is refused (403);
 * - the WSS signalling server (/ws): the login frame {"method":"login","type","user","info"} is
 *   answered {"method":"login","code":4000,"sid","ice","file"}; WebSocket pings get pongs;
 *   "bdylist" is answered with the user's bound devices and those of them online, "getok" with a
 *   file token, "setnick" and "rmbdy_req" change the bindings, "almlist"/"ringlist" give a device's
 *   alarm and ring records (kept by Bell.ring), "delalm"/"delring" remove them; a device that asks to be bound
 *   (requestBind, as a bell does once it has scanned the app's QR code) is pushed to the user as
 *   "on_addbdy_req", and the user's "on_addbdy_resp" binds it ("on_addbdy_result");
 * - the relay: a message with a "to" goes to that uid's connection, "from" set to the sender;
 * - the bells (Bell) that are online, standing in for the devices the messages are relayed to.
 * The state it keeps: which devices are bound to which user (bind), who is connected, the bells.
 * Run alone: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.brivaro.icvss.server.DoorbellCloud
 */
public class DoorbellCloud {
    private final Map<String, List<JSONObject>> bindings = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final Map<String, Bell> bells = new ConcurrentHashMap<>();
    private final Map<String, String[]> bindRequests = new ConcurrentHashMap<>();
    /** "alarms" and "rings", each by device bid. */
    private final Map<String, Map<String, List<JSONObject>>> records = new ConcurrentHashMap<>();
    private final Lookup lookup;
    private final Signalling signalling;

    /** Port 0 picks free ports. */
    public DoorbellCloud(int lookupPort, int signallingPort) throws Exception {
        signalling = new Signalling(signallingPort);
        signalling.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(CloudCertificate.sslContext()));
        // Pings every connection each 3 s: now and then a TLS record stays unread in the server's or
        // the client's buffer until more bytes arrive on that connection, and the pong or ping is them.
        signalling.setConnectionLostTimeout(3);
        signalling.start();
        signalling.started.await();
        lookup = new Lookup(lookupPort);
        lookup.makeSecure(CloudCertificate.sslContext().getServerSocketFactory(), null);
        lookup.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** The address the SDK logs in at, "127.0.0.1:PORT" (its brivaroLogin server address). */
    public String address() {
        return "127.0.0.1:" + lookup.getListeningPort();
    }

    /** Binds a device, by its name, to a user; its bid is the name. */
    public void bind(String user, String deviceName) throws JSONException {
        JSONObject device = new JSONObject().put("name", deviceName).put("nick", deviceName)
                .put("bid", deviceName).put("role", 2);
        bindings.computeIfAbsent(user, k -> new ArrayList<>()).add(device);
    }

    /** Brings the device online: from now on messages relayed to its uid (its name) reach it. */
    public Bell online(String deviceName) {
        Bell bell = new Bell(this, deviceName);
        bells.put(deviceName, bell);
        return bell;
    }

    /** The device asks to be bound to the user: the user's connections get "on_addbdy_req". */
    public void requestBind(String user, String deviceName) throws JSONException {
        String reqid = UUID.randomUUID().toString();
        bindRequests.put(reqid, new String[]{user, deviceName});
        sendToUser(user, new JSONObject().put("method", "on_addbdy_req").put("reqid", reqid).put("bdyname", deviceName));
    }

    /** Keeps an alarm or ring record ("alarms" or "rings") of the device. */
    void record(String kind, String bid, JSONObject record) {
        records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>()).computeIfAbsent(bid, k -> new ArrayList<>()).add(record);
    }

    /** The records of the device the message names (devid or bid) in its time span, from its offset up to its limit; those named in ids are removed first. */
    private JSONArray records(String kind, JSONObject message, String idKey) throws JSONException {
        List<JSONObject> kept = records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>())
                .getOrDefault(message.optString("devid", message.optString("bid")), new ArrayList<JSONObject>());
        JSONArray ids = message.optJSONArray(idKey);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (JSONObject record : new ArrayList<>(kept)) {
                if (ids.getString(i).equals(record.optString(idKey))) {
                    kept.remove(record);
                }
            }
        }
        if (message.optInt("delall") == 1) {
            kept.clear();
        }
        JSONArray found = new JSONArray();
        int skip = message.optInt("offset");
        for (JSONObject record : kept) {
            long time = record.optLong("time", record.optLong("ringtime"));
            if (time >= message.optLong("start", 0) && time <= message.optLong("end", Long.MAX_VALUE)
                    && skip-- <= 0 && found.length() < message.optInt("limit", Integer.MAX_VALUE)) {
                found.put(record);
            }
        }
        return found;
    }

    /** Sends a message to every connection logged in as the uid; false when there is none. */
    boolean sendToUser(String uid, JSONObject message) {
        boolean sent = false;
        for (Map.Entry<WebSocket, String> user : users.entrySet()) {
            if (user.getValue().equals(uid) && user.getKey().isOpen()) {
                user.getKey().send(message.toString());
                sent = true;
            }
        }
        return sent;
    }

    private JSONObject findDevice(String user, String bid) throws JSONException {
        for (JSONObject device : bindings.getOrDefault(user, new ArrayList<JSONObject>())) {
            if (device.getString("bid").equals(bid)) {
                return device;
            }
        }
        return null;
    }

    private JSONObject online(JSONObject device) throws JSONException {
        return new JSONObject().put("uid", device.getString("name")).put("nid", device.getString("name"))
                .put("bid", device.getString("bid")).put("status", 1).put("remoteupg", 0);
    }

    public void stop() throws Exception {
        for (Bell bell : bells.values()) {
            bell.close();
        }
        lookup.stop();
        signalling.stop(1000);
    }

    private class Lookup extends NanoHTTPD {
        Lookup(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> query = session.getParms();
            if (!"/serverip".equals(session.getUri()) || isBlank(query.get("appkey")) || isBlank(query.get("user"))) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", "{}");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    "{\"ip\":\"127.0.0.1:" + signalling.getPort() + "\"}");
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private class Signalling extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Signalling(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            users.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject json = new JSONObject(message);
                String method = json.optString("method");
                JSONObject answer = new JSONObject().put("method", method);
                if ("login".equals(method)) {
                    users.put(conn, json.getString("user"));
                    answer.put("code", 4000).put("sid", UUID.randomUUID().toString()).put("ice", "")
                            .put("file", "127.0.0.1:" + lookup.getListeningPort());
                } else if (!users.containsKey(conn)) {
                    answer.put("code", 4001);
                } else if ("bdylist".equals(method)) {
                    List<JSONObject> devices = bindings.get(users.get(conn));
                    JSONArray onlines = new JSONArray();
                    for (JSONObject device : devices == null ? new ArrayList<JSONObject>() : devices) {
                        if (users.containsValue(device.getString("name")) || bells.containsKey(device.getString("name"))) {
                            onlines.put(online(device));
                        }
                    }
                    answer.put("bdylist", new JSONArray(devices == null ? new ArrayList<JSONObject>() : devices)).put("onlines", onlines);
                } else if ("getok".equals(method)) {
                    answer.put("token", UUID.randomUUID().toString()).put("life", 3600);
                } else if (json.has("to")) {
                    json.put("from", users.get(conn));
                    Bell bell = bells.get(json.getString("to"));
                    if (bell != null) {
                        bell.receive(json);
                    } else {
                        sendToUser(json.getString("to"), json);
                    }
                    return;
                } else if ("almlist".equals(method) || "delalm".equals(method)) {
                    answer.put("code", 4000).put("alarms", records("alarms", json, "aid"));
                } else if ("ringlist".equals(method) || "delring".equals(method)) {
                    answer.put("code", 4000).put("rings", records("rings", json, "fid"));
                } else if ("setnick".equals(method)) {
                    JSONObject device = findDevice(users.get(conn), json.getString("bid"));
                    answer.put("code", device == null ? 4005 : 4000).put("bid", json.getString("bid"));
                    if (device != null) {
                        device.put("nick", json.getString("nick"));
                    }
                } else if ("rmbdy_req".equals(method)) {
                    JSONObject device = findDevice(users.get(conn), json.getString("bid"));
                    answer.put("method", "rmbdy_result").put("code", device == null ? 4005 : 4000).put("bid", json.getString("bid"));
                    if (device != null) {
                        bindings.get(users.get(conn)).remove(device);
                    }
                } else if ("on_addbdy_resp".equals(method)) {
                    String[] request = bindRequests.remove(json.getString("reqid"));
                    answer.put("method", "on_addbdy_result");
                    if (request == null || !request[0].equals(users.get(conn))) {
                        answer.put("code", 4412);
                    } else if (json.optInt("allow") != 1) {
                        answer.put("code", 4005);
                    } else if (findDevice(request[0], request[1]) != null) {
                        answer.put("code", 4407).put("bdyname", request[1]);
                    } else {
                        bind(request[0], request[1]);
                        JSONObject device = findDevice(request[0], request[1]);
                        JSONArray onlines = new JSONArray();
                        if (bells.containsKey(request[1])) {
                            onlines.put(online(device));
                        }
                        answer.put("code", 4000).put("added_bdy", device).put("onlines", onlines);
                    }
                } else {
                    return;
                }
                conn.send(answer.toString());
            } catch (JSONException e) {
                conn.close(1003, "not json");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        DoorbellCloud cloud = new DoorbellCloud(8443, 8444);
        System.out.println("doorbell cloud stand-in at " + cloud.address());
        Thread.currentThread().join();
    }
}
