package com.brivaro.icvss.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a doorbell online at DoorbellCloud, which cannot be had: it answers what the cloud
 * relays to its uid (its name). A call open is tried and accepted with video; a P2P punch gets
 * the bell's UDP candidate, probes the caller's candidates until one answers, then says ok; TURN
 * is declined (the bell has no relay); device settings and requests get their "_result" with code
 * 4000, "deviceinfo" the device's details; ring() leaves a ring and an alarm record at the cloud. Every message it got is kept, so a run can see what the
 * app sent; hangUp() closes the open call from the bell's side.
 */
public class Bell {
    private final DoorbellCloud cloud;
    private final String uid;
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private volatile JSONObject call;
    private DatagramSocket media;

    Bell(DoorbellCloud cloud, String uid) {
        this.cloud = cloud;
        this.uid = uid;
    }

    /** The last message of the method and state (null state: any) it got, or null. */
    public JSONObject last(String method, String state) {
        JSONObject found = null;
        for (JSONObject message : received) {
            if (method.equals(message.optString("method")) && (state == null || state.equals(message.optString("state")))) {
                found = message;
            }
        }
        return found;
    }

    /** Someone rings: the bell keeps a ring record with its picture and an alarm with picture and preview at the cloud. */
    public void ring() throws JSONException {
        long now = System.currentTimeMillis();
        String id = uid + "-" + now;
        cloud.record("rings", uid, new JSONObject().put("bid", uid).put("ringtime", now).put("fid", "ring-" + id));
        cloud.record("alarms", uid, new JSONObject().put("aid", "alarm-" + id).put("bid", uid).put("time", now)
                .put("create", now).put("mute", 0).put("type", 1).put("fid", new JSONArray().put("picture-" + id))
                .put("pvid", new JSONArray().put("preview-" + id)));
    }

    /** The bell hangs up its open call. */
    public void hangUp() throws JSONException {
        if (call != null) {
            send(reply(call, "call").put("state", "close").put("sid", call.getString("sid")));
            call = null;
        }
    }

    void receive(JSONObject message) throws JSONException {
        received.add(message);
        String method = message.getString("method");
        String state = message.optString("state");
        if ("call".equals(method) && "open".equals(state)) {
            call = message;
            send(reply(message, "call").put("state", "try").put("sid", message.getString("sid")));
            send(reply(message, "call").put("state", "ok").put("sid", message.getString("sid")).put("vdirect", true));
        } else if ("call".equals(method) && "close".equals(state)) {
            call = null;
        } else if ("punch".equals(method) && "open".equals(state)) {
            punch(message);
        } else if ("turn".equals(method) && "open".equals(state)) {
            send(reply(message, "turn").put("state", "close").put("sid", message.getString("sid"))
                    .put("code", 4003).put("reason", "no relay"));
        } else if ("deviceinfo".equals(method)) {
            send(reply(message, "deviceinfo_result").put("alarm_enable", 1).put("battery_level", 90)
                    .put("battery_status", 0).put("storage_total_size", 8192).put("storage_free_size", 4096)
                    .put("db_light_enable", 1).put("wifi_config", "home").put("wifi_level", 3).put("sw_version", "1.0.0")
                    .put("hw_version", "1.0").put("doorbell_ring", 1).put("doorbell_ring_name", "ding-dong"));
        } else if (!"call".equals(method) && !"punch".equals(method) && !"turn".equals(method)) {
            send(reply(message, method + "_result").put("code", 4000));
        }
    }

    /** Opens the bell's UDP candidate, tells it, and answers the caller's probes. */
    private void punch(final JSONObject open) throws JSONException {
        try {
            media = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        } catch (IOException e) {
            send(reply(open, "punch").put("state", "close").put("sid", open.getString("sid")).put("code", 4003));
            return;
        }
        String candidate = "127.0.0.1:" + media.getLocalPort();
        send(reply(open, "punch").put("state", "try").put("sid", open.getString("sid")).put("host", candidate).put("srvflx", candidate));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket in = new DatagramPacket(new byte[64], 64);
                try {
                    media.setSoTimeout(5000);
                    media.receive(in);
                    media.send(new DatagramPacket(in.getData(), in.getLength(), in.getSocketAddress()));
                    send(reply(open, "punch").put("state", "ok").put("sid", open.getString("sid")));
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Bell-punch").start();
    }

    private JSONObject reply(JSONObject to, String method) throws JSONException {
        return new JSONObject().put("method", method).put("from", uid).put("to", to.getString("from"));
    }

    private void send(JSONObject message) {
        try {
            cloud.sendToUser(message.getString("to"), message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void close() {
        if (media != null) {
            media.close();
        }
    }
}
