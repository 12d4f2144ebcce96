package com.brivaro.icvss.api;

import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;

/**
 * Creates the one SDK engine of the process; close() ends it.
 */
public class ICVSSInstanceCreator {
    private static ICVSSEngineImpl engine;

    public static synchronized ICVSSUserInstance createUserInstance(ICVSSRoleType roleType, ICVSSListener listener) {
        return create(roleType, listener);
    }

    public static synchronized ICVSSDeviceInstance createDeviceInstance(ICVSSRoleType roleType, ICVSSListener listener) {
        return create(roleType, listener);
    }

    private static ICVSSEngineImpl create(ICVSSRoleType roleType, ICVSSListener listener) {
        close();
        engine = new ICVSSEngineImpl(roleType, listener);
        return engine;
    }

    public static synchronized void close() {
        if (engine != null) {
            engine.close();
            engine = null;
        }
    }
}
