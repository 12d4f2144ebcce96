/*
 * Keeps one process-wide ICVSSUserInstance created in the CLIENT role. The listener from the first
 * getInstance call is bound to that instance, and getUserInstance returns the same object from
 * then on.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import com.brivaro.icvss.api.ICVSSInstanceCreator;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.core.iface.ICVSSRoleType;

public class UserInstanceHolder {
    private ICVSSUserInstance userInstance;

    private static UserInstanceHolder instance;
    private Object lock = new Object();



    /**
     * Double-checked locking on the class creates the holder once. Later calls ignore their
     * listener argument and return the existing holder.
     */
    public static UserInstanceHolder getInstance(ICVSSListener listener) {
        if (instance == null) {
            synchronized (UserInstanceHolder.class) {
                if (instance == null) {
                    instance = new UserInstanceHolder(listener);
                }
            }
        }
        return instance;
    }

    private UserInstanceHolder(ICVSSListener listener) {
        synchronized (lock) {
            userInstance = ICVSSInstanceCreator.createUserInstance(ICVSSRoleType.CLIENT, listener);
        }
    }

    public ICVSSUserInstance getUserInstance(){
        return userInstance;
    }
}
