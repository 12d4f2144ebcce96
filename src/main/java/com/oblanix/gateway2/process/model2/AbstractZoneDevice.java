/*
 * Adds a zone type and zone status to DeviceAction. The shorter constructor sets only type and
 * typeName and leaves both at 0. The longer one chains to it and then stores them.
 */
package com.oblanix.gateway2.process.model2;

/**
 * Base of the zone devices; subType is the zone type.
 */
public abstract class AbstractZoneDevice extends DeviceAction {

    protected int subType;
    protected int zonestatus;

    public AbstractZoneDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
        this.type = type;
        this.typeName = typeName;
    }

    public AbstractZoneDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int type, int zonetype, int zonestatus, String typeName) {
        this(offline, id, name, mac, gatewayId, gatewayName, type, typeName);
        this.subType = zonetype;
        this.zonestatus = zonestatus;
    }

    /**
     * Returns the zonetype given to the longer constructor, or 0 after the shorter one.
     */
    public int getSubType() {
        return subType;
    }
}
