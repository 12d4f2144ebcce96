/*
 * Runs one receive thread per socket, started by the constructor and ended by close: each datagram
 * is decoded as UTF-8 and given to the handler with its sender, while send may be called from any
 * thread.
 */
package com.brivaro.icvss.nio.base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends on a multicast socket, and receives on it in its own thread for the MessageHandler until
 * closed.
 */
public class MulticastSender {
    private final MulticastSocket socket;
    /**
     * Volatile so the receive thread sees close at once.
     */
    private volatile boolean closed = false;

    public MulticastSender(final MulticastSocket socket, final MessageHandler handler) {
        this.socket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[2048];
                while (!closed) {
                    // A new packet each time restores the full length, since receive shrinks a
                    // packet's length to the datagram it got.
                    DatagramPacket packet = new DatagramPacket(data, data.length);
                    try {
                        socket.receive(packet);
                        handler.onMessage(new String(data, 0, packet.getLength(), StandardCharsets.UTF_8), packet.getSocketAddress());
                    } catch (IOException e) {
                        // close shuts the socket, which makes receive throw; that expected
                        // exception is not reported.
                        if (!closed) {
                            handler.onError(e);
                        }
                        return;
                    }
                }
            }
        }, "MulticastSender").start();
    }

    public void send(String message, SocketAddress to) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    public void close() {
        closed = true;
        socket.close();
    }
}
