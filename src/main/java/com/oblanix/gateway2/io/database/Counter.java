/*
 * Defines a LitePal entity that stores an operation count for one device, which is keyed by its
 * device id together with its gateway id. Equality and hashing ignore the row id and the count.
 * Two Counter objects for the same device are therefore equal whatever their counts.
 */
package com.oblanix.gateway2.io.database;

import org.litepal.crud.DataSupport;

public class Counter extends DataSupport {
    private int id;
    private int deviceId;
    private String gatewayId;
    private int operationCount;

    public Counter() {
    }

    public Counter(int deviceId, String gatewayId, int operationCount) {
        this.deviceId = deviceId;
        this.gatewayId = gatewayId;
        this.operationCount = operationCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getOperationCount() {
        return operationCount;
    }

    public void setOperationCount(int operationCount) {
        this.operationCount = operationCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Counter counter = (Counter) o;

        if (deviceId != counter.deviceId) return false;
        // A null gateway id equals only another null gateway id.
        return gatewayId != null ? gatewayId.equals(counter.gatewayId) : counter.gatewayId == null;

    }

    @Override
    public int hashCode() {
        // Hash is 31 × deviceId plus the gateway id hash, with 0 for null. For example, deviceId 2
        // with a null gateway gives 62.
        int result = deviceId;
        result = 31 * result + (gatewayId != null ? gatewayId.hashCode() : 0);
        return result;
    }
}
