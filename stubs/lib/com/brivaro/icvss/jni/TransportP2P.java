package com.brivaro.icvss.jni;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native media library's P2P transport, which cannot be had: a plain UDP socket.
 * The host candidate is this machine's address and the socket's port; no STUN binding is made, so
 * the server-reflexive candidate is the host one. punch() probes both remote candidates for 5 s
 * and succeeds on the first datagram from the peer. The channel is a handle for VideoCall; the peer
 * may report the punch before this side has read its answer, so getChannel() waits for a punch
 * under way to end.
 */
public class TransportP2P {
    static final AtomicLong CHANNELS = new AtomicLong();

    private NativeP2PListener listener;
    private DatagramSocket socket;
    private InetSocketAddress[] remotes;
    private volatile long channel;
    private volatile CountDownLatch punching = new CountDownLatch(0);

    public TransportP2P(String stunHost, int stunPort, boolean isDevice) {
    }

    public void setListener(NativeP2PListener listener) {
        this.listener = listener;
    }

    public void gather() {
        try {
            socket = new DatagramSocket(0);
            String host = InetAddress.getLocalHost().getHostAddress();
            listener.onGatherSuccess(host, socket.getLocalPort(), host, socket.getLocalPort());
        } catch (IOException e) {
            listener.onError(4003);
        }
    }

    public void setRemoteCandidates(String host, int hostPort, String srflx, int srflxPort) {
        remotes = new InetSocketAddress[] {new InetSocketAddress(host, hostPort), new InetSocketAddress(srflx, srflxPort)};
    }

    public void punch() {
        final CountDownLatch done = punching = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    probe();
                } finally {
                    done.countDown();
                }
            }

            private void probe() {
                byte[] probe = "punch".getBytes();
                DatagramPacket in = new DatagramPacket(new byte[64], 64);
                try {
                    socket.setSoTimeout(200);
                    for (int i = 0; i < 25; i++) {
                        for (InetSocketAddress remote : remotes) {
                            socket.send(new DatagramPacket(probe, probe.length, remote));
                        }
                        try {
                            socket.receive(in);
                            socket.send(new DatagramPacket(probe, probe.length, in.getSocketAddress()));
                            channel = CHANNELS.incrementAndGet();
                            listener.onPunchSuccess();
                            return;
                        } catch (SocketTimeoutException e) {
                            // no answer yet
                        }
                    }
                } catch (IOException e) {
                    listener.onError(4003);
                    return;
                }
                listener.onError(4002);
            }
        }, "TransportP2P").start();
    }

    public long getChannel() {
        try {
            punching.await(6, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return channel;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
