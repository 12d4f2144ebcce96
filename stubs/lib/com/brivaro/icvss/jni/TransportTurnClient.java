package com.brivaro.icvss.jni;

/**
 * Stand-in for the native media library's TURN allocation, which cannot be had. No TURN server is
 * at hand either, so start() reports the allocation failed (4003). Only the device role uses it.
 */
public class TransportTurnClient {
    private final NativeTurnClientListener listener;

    public TransportTurnClient(String turnHost, int turnPort, String peerSrflx, NativeTurnClientListener listener) {
        this.listener = listener;
    }

    public void setCredential(String user, String password) {
    }

    public void start() {
        listener.onError(4003);
    }

    public String getRelayHost() {
        return null;
    }

    public int getRelayPort() {
        return 0;
    }

    public long getChannel() {
        return 0;
    }

    public void close() {
    }
}
