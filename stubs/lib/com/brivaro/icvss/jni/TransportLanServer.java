package com.brivaro.icvss.jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native media library's LAN media server, which cannot be had: a TCP server on
 * port 9020. Each peer sends its session id as the first line; that session then has a channel.
 */
public class TransportLanServer {
    private final ServerSocket server;
    private final Map<String, Long> channels = new ConcurrentHashMap<>();

    public TransportLanServer(final NativeLanListener listener) throws IOException {
        server = new ServerSocket(9020);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket peer = server.accept();
                        String sid = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
                        if (sid != null) {
                            channels.put(sid, TransportP2P.CHANNELS.incrementAndGet());
                            listener.onSuccess();
                        }
                    }
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        listener.onError(4003);
                    }
                }
            }
        }, "TransportLanServer").start();
    }

    public long getChannel(String sid) {
        Long channel = channels.get(sid);
        return channel == null ? 0 : channel;
    }

    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
