package com.brivaro.icvss.jni;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Stand-in for the native media library's path to a TURN relay, which cannot be had: a UDP socket
 * connected to the relay address; the first answer to its probe (within 3 s) makes the path.
 */
public class TransportTurnPeer {
    private final DatagramSocket socket;
    private volatile long channel;

    public TransportTurnPeer(String relayHost, int relayPort, final NativeTurnPeerListener listener) throws IOException {
        socket = new DatagramSocket();
        socket.connect(new InetSocketAddress(relayHost, relayPort));
        socket.setSoTimeout(3000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] probe = "probe".getBytes();
                try {
                    socket.send(new DatagramPacket(probe, probe.length));
                    socket.receive(new DatagramPacket(new byte[64], 64));
                    channel = TransportP2P.CHANNELS.incrementAndGet();
                    listener.onSuccess();
                } catch (IOException e) {
                    listener.onError(4002);
                }
            }
        }, "TransportTurnPeer").start();
    }

    public long getChannel() {
        return channel;
    }

    public void close() {
        socket.close();
    }
}
