package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.module.call.Result;

/**
 * The end of a call's transport negotiation: a transport is ready, or all of them failed.
 */
public interface NegotiationCallback {
    /**
     * Called once a transport is ready for the call.
     */
    void onNegotiated();

    /**
     * Called when every transport has failed.
     */
    void onFailed(Result result);
}
