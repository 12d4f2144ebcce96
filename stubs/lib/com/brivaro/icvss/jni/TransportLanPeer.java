package com.brivaro.icvss.jni;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the native media library's LAN media link, which cannot be had: a TCP connection
 * to the device's LAN media port that sends the session id as its first line.
 */
public class TransportLanPeer {
    private NativeLanListener listener;
    private final Socket socket = new Socket();
    private volatile long channel;

    public void setListener(NativeLanListener listener) {
        this.listener = listener;
    }

    public void connect(final String sid, final String address, final int port) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(address, port), 5000);
                    socket.getOutputStream().write((sid + "\n").getBytes());
                    channel = TransportP2P.CHANNELS.incrementAndGet();
                    listener.onSuccess();
                } catch (IOException e) {
                    listener.onError(4003);
                }
            }
        }, "TransportLanPeer").start();
    }

    public long getChannel() {
        return channel;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
