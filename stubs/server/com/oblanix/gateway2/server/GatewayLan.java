package com.oblanix.gateway2.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the gateways' LAN answers, not a gateway: UDP on 8977 answers the app's search
 * (head 6001 or 6002) once per gateway in the cloud state, with a flat body, and UDP on 12345
 * answers "scan_wifi" with the state's wifi_list and keeps what "bridge_wifi" hands over. It
 * listens on 127.0.0.255, the broadcast address the app's scanner sends to when its Wi-Fi
 * gateway is a 127.0.0.x address.
 */
class GatewayLan {

    static final String HOST = "127.0.0.255";
    private final JSONObject state;
    private final DatagramSocket search;
    private final DatagramSocket wifi;

    GatewayLan(JSONObject state) throws IOException {
        this.state = state;
        search = listen(8977);
        wifi = listen(12345);
    }

    void close() {
        search.close();
        wifi.close();
    }

    private DatagramSocket listen(int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, port));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    answer(socket, packet, JSON.parseObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)));
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "gateway-lan-" + port);
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private void answer(DatagramSocket socket, DatagramPacket packet, JSONObject request) throws IOException {
        String method = request.getJSONObject("head").getString("method");
        synchronized (state) {
            if (method.equals("6001") || method.equals("6002")) {
                for (JSONObject gw : CloudServer.list(state, "gateways")) {
                    reply(socket, packet, method, CloudServer.pick(gw, "gateway", "model", "firmwire", "software", "name"));
                }
            } else if (method.equals("scan_wifi")) {
                reply(socket, packet, method, new JSONObject().fluentPut("wifi_list", state.getJSONArray("wifi_list")));
            } else if (method.equals("bridge_wifi")) {
                state.put("bridged_wifi", request.getJSONObject("body"));
            }
        }
    }

    private void reply(DatagramSocket socket, DatagramPacket to, String method, JSONObject body) throws IOException {
        String ts = String.valueOf(System.currentTimeMillis());
        JSONObject head = new JSONObject(true).fluentPut("status", 0).fluentPut("method", method).fluentPut("ts", ts)
                .fluentPut("ukey", CloudServer.md5(ts)).fluentPut("proto_version", "V2.0");
        byte[] bytes = new JSONObject(true).fluentPut("head", head).fluentPut("body", body).toJSONString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to.getSocketAddress()));
    }
}
