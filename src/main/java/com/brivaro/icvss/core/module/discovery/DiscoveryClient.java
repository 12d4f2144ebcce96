/*
 * Runs LAN discovery on one UDP socket: a daemon timer sends a numbered "disreq" to the group and
 * then repeats it every 5 s, while the socket's handler reads each reply. A reply whose method is
 * "disres" is passed to the listener with its sender's nid, the packet's source IP and its control
 * port; anything else is ignored or, when it is not JSON, logged. stop() ends both the timer and
 * the socket.
 */
package com.brivaro.icvss.core.module.discovery;

import com.brivaro.icvss.nio.base.MessageHandler;
import com.brivaro.icvss.nio.simple.SimpleUDPSocket;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Finds devices on the LAN: asks the multicast group every 5 s with "disreq" and reports each
 * "disres" answer (the device's nid and control port) to its DeviceListener.
 */
public class DiscoveryClient {
    private static final String TAG = "dClient";
    private static final long PERIOD = 5000;
    /**
     * One client per process, created on first use under the class lock; start() and stop()
     * themselves take no lock.
     */
    private static DiscoveryClient instance;

    private SimpleUDPSocket socket;
    private Timer timer;
    /**
     * Increases by one on each request, so the first "disreq" carries 0, the next 1, and so on.
     */
    private int seq = 0;

    public interface DeviceListener {
        void onDeviceFound(String nid, String ip, int port);
    }

    public static synchronized DiscoveryClient getInstance() {
        if (instance == null) {
            instance = new DiscoveryClient();
        }
        return instance;
    }

    /**
     * Returns false and starts no timer when the socket cannot be opened; returns true once the
     * requests are scheduled.
     */
    public boolean start(String group, int port, final DeviceListener listener) {
        final InetSocketAddress groupAddress = new InetSocketAddress(group, port);
        try {
            socket = new SimpleUDPSocket(new MessageHandler() {
                @Override
                public void onMessage(String message, SocketAddress from) {
                    try {
                        JSONObject json = new JSONObject(message);
                        // Other JSON methods are ignored without a log.
                        if ("disres".equals(json.optString("method"))) {
                            // The IP comes from the packet's source address, not the message; a
                            // missing "ctrlport" gives 0 and a missing "from" gives "".
                            listener.onDeviceFound(json.optString("from"),
                                    ((InetSocketAddress) from).getAddress().getHostAddress(), json.optInt("ctrlport"));
                        }
                    } catch (Exception e) {
                        // Covers both unparsable text and a listener that throws.
                        ELog.e(TAG, "not a discovery answer: ", message);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    ELog.e(TAG, "receive failed: ", exception);
                }

                @Override
                public void onData(byte[] data, SocketAddress from) {
                }
            });
        } catch (IOException e) {
            ELog.e(TAG, "open socket failed: ", e);
            return false;
        }
        timer = new Timer("discovery", true);
        // Delay 0, so the first request goes out at once and then every PERIOD, 5000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A failed send is logged, and the timer keeps running for the next period.
                    socket.broadcast(new JSONObject().put("method", "disreq").put("seq", seq++).toString(), groupAddress);
                } catch (Exception e) {
                    ELog.e(TAG, "disreq failed: ", e);
                }
            }
        }, 0, PERIOD);
        return true;
    }

    /**
     * Cancels the timer before closing the socket, so no request is scheduled on a closed socket;
     * the fields are nulled, so calling stop twice is harmless.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
