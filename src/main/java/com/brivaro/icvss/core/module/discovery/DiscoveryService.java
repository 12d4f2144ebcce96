/*
 * Answers LAN discovery requests. After start, it listens on a multicast address and port. Each
 * text message whose method is "disreq" gets a reply sent back to that sender's address, carrying
 * method "disres", the configured from value, the control port and a running sequence number. Any
 * other method is logged and ignored. One shared instance comes from getInstance. start must be
 * called before any replies go out. stop closes the socket, and setFrom changes the from value
 * used in later replies.
 */
package com.brivaro.icvss.core.module.discovery;

import com.brivaro.icvss.nio.base.MessageHandler;
import com.brivaro.icvss.nio.simple.SimpleMulticastSocket;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.SocketAddress;

import org.json.JSONObject;

public class DiscoveryService {
    private static final String TAG = "dService";

    private static DiscoveryService instance;

    private SimpleMulticastSocket socket;
    private String address;
    private int port;
    private String from = null;
    /**
     * Raised after each reply, so the first reply carries 0 and the second carries 1. It is never
     * reset by start or stop.
     */
    private int seq = 0;
    private int ctrlPort;

    /**
     * Malformed JSON and send failures are caught and printed, so a bad request never reaches the
     * socket's error path.
     */
    private MessageHandler messageHandler = new MessageHandler() {
        @Override
        public void onMessage(String msg, SocketAddress address) {
            ELog.d(TAG, "on Message: " + msg + ", from " + address.toString());
            JSONObject respJson;

            try {
                JSONObject reqJson = new JSONObject(msg);
                String m = reqJson.optString("method");
                // optString gives an empty string when "method" is absent, so equals does not
                // throw.
                if (m.equals("disreq")) {
                    respJson = new JSONObject();
                    respJson.put("method", "disres");
                    respJson.put("from", from);
                    respJson.put("ctrlport", ctrlPort);
                    respJson.put("seq", seq ++);

                    ELog.d(TAG, "reply: " + respJson.toString());
                    socket.sendTo(respJson.toString(), address);
                } else {
                    ELog.d(TAG, "not found method : " + m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Exception exception) {
        }

        @Override
        public void onData(byte[] message, SocketAddress from) {

        }
    };

    private DiscoveryService() {
    }

    /**
     * The fields are stored before the socket opens, so the handler replies with these values.
     * Returns false only when the multicast socket cannot be opened.
     */
    public boolean start(String address, int port, String from, int ctrlPort) {
        boolean ret = true;
        this.address = address;
        this.port = port;
        this.from = from;
        this.ctrlPort = ctrlPort;

        try {
            ELog.d(TAG, "open multicast socket");
            socket = new SimpleMulticastSocket(this.address, this.port, messageHandler);
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    public static DiscoveryService getInstance() {
        if (instance == null) {
            synchronized (DiscoveryService.class) {
                instance = new DiscoveryService();
            }
        }
        return instance;
    }

    /**
     * Sets the socket to null after closing it, so further calls do nothing.
     */
    public void stop() {
        if (socket != null) {
            ELog.d(TAG, "[DiscoveryService] begin to close socket");
            socket.close();
            socket = null;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
