package com.brivaro.icvss.jni;

/**
 * Events of a P2P transport: its candidates are gathered, the punch got through, or it failed.
 */
public interface NativeP2PListener {
    /**
     * The local host and server-reflexive candidates, each with its port.
     */
    void onGatherSuccess(String host, int hostPort, String srflx, int srflxPort);

    void onPunchSuccess();

    void onError(int code);
}
