package com.brivaro.icvss.jni;

/**
 * Events of the path to a TURN relay.
 */
public interface NativeTurnPeerListener {
    void onSuccess();

    void onError(int code);
}
