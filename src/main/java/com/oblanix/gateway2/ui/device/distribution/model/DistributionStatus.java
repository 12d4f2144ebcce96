/*
 * Serializable status for a device on a gateway, with a nested setting holding mode, time and last
 * check time.
 */
package com.oblanix.gateway2.ui.device.distribution.model;

import java.io.Serializable;

public class DistributionStatus implements Serializable {
    public String gwid;
    public int devid;
    public ModeSetting modes;

    public class ModeSetting implements Serializable{
        public int mode;
        public int last_check_time;
        public int time;
    }


}
