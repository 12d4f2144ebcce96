package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.model.Entity;

import java.util.List;

/**
 * A named group of devices, as the gateway reports it (gid, gname, devices).
 */
public class DeviceGroup extends Entity {
    private static final long serialVersionUID = 1928374655647382910L;
    private String name;
    private List<Device> devices;

    public DeviceGroup(int gid, String gname, List<Device> devices) {
        // The gateway's gid goes into the inherited id.
        this.id = gid;
        this.name = gname;
        // The caller's list itself is stored, so later changes to it show through getDevices.
        this.devices = devices;
    }

    public String getName() {
        return name;
    }

    public List<Device> getDevices() {
        return devices;
    }
}
