package com.brivaro.icvss.jni;

/**
 * Events of a LAN transport.
 */
public interface NativeLanListener {
    void onSuccess();

    /**
     * The LAN transport failed with a native error code.
     */
    void onError(int code);
}
