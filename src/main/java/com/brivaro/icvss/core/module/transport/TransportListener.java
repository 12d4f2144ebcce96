package com.brivaro.icvss.core.module.transport;

/**
 * The end of one transport session's setup.
 */
public interface TransportListener {
    void onSuccess();

    /**
     * Setup failed with the given code and a text tip.
     */
    void onError(int code, String tip);
}
