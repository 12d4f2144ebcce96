package com.brivaro.icvss.core.iface;

import com.brivaro.icvss.core.impl.ICVSSMessage;

/**
 * A part of the engine: it gets the messages routed to it and the engine's role and life events.
 * Each module overrides the ones it acts on.
 */
public interface ICVSSModule {
    /**
     * Runs on the engine's task thread, one message at a time, in arrival order.
     */
    default void onMessage(ICVSSMessage message) {
    }

    default void setRoleType(ICVSSRoleType roleType) {
    }

    default void onReset() {
    }

    /**
     * On engine close, each module gets hangAll, then closeAll, then close.
     */
    default void hangAll() {
    }

    default void closeAll() {
    }

    default void close() {
    }
}
