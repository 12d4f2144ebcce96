package com.brivaro.icvss.api;

import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;

/**
 * Creates SDK engines, which live side by side (the app's doorbell screens and the demo each have
 * one); close() ends the one created last.
 */
public class ICVSSInstanceCreator {
    /**
     * Holds only the engine created last. Earlier engines stay alive, and close() never reaches
     * them.
     */
    private static ICVSSEngineImpl engine;

    public static synchronized ICVSSUserInstance createUserInstance(ICVSSRoleType roleType, ICVSSListener listener) {
        return create(roleType, listener);
    }

    public static synchronized ICVSSDeviceInstance createDeviceInstance(ICVSSRoleType roleType, ICVSSListener listener) {
        return create(roleType, listener);
    }

    private static ICVSSEngineImpl create(ICVSSRoleType roleType, ICVSSListener listener) {
        engine = new ICVSSEngineImpl(roleType, listener);
        return engine;
    }

    /**
     * A second call finds no engine and does nothing.
     */
    public static synchronized void close() {
        if (engine != null) {
            engine.close();
            engine = null;
        }
    }
}
