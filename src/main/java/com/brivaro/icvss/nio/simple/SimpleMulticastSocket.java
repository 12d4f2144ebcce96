/*
 * Joins a multicast group at the given host and port. It sends text either to that group or to any
 * single address through a MulticastSender built on the same socket. broadcast passes send
 * failures to the caller, while sendTo only prints them.
 */
package com.brivaro.icvss.nio.simple;

import com.brivaro.icvss.nio.base.MessageHandler;
import com.brivaro.icvss.nio.base.MulticastSender;
import com.brivaro.icvss.utils.ELog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

public class SimpleMulticastSocket {
    private static final String TAG = "SimpleMulticastSocket";

    private MulticastSocket socket;
    private NetworkInterface networkInterface = null;
    private InetSocketAddress groupAddress = null;
    private MulticastSender sender;

    public SimpleMulticastSocket(String host, int port, MessageHandler messageHandler) 
            throws IOException {
        this.groupAddress = new InetSocketAddress(host, port);
        socket = new MulticastSocket(port);
        // The argument means "disable", so false asks that this host also receive its own group
        // messages. The system may ignore the request.
        socket.setLoopbackMode(false);
        socket.joinGroup(groupAddress.getAddress());
        this.sender = new MulticastSender(socket, messageHandler);

    }

    public void close() {
        // The socket is closed before the sender that wraps it.
        socket.close();
        sender.close();
    }

    public void broadcast(String message) throws IOException {
        ELog.d(TAG, "broadcast: " + message);
        sender.send(message, groupAddress);
    }

    public void sendTo(String message, SocketAddress dest) {
        try {
            sender.send(message, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
