package com.brivaro.icvss.jni;

/**
 * Events of a TURN allocation: the relay address is permitted for the peer, or it failed.
 */
public interface NativeTurnClientListener {
    /**
     * relay and relayPort are the allocated address for the peer to send to.
     */
    void onPermitSuccess(String relay, int relayPort);

    void onError(int code);
}
