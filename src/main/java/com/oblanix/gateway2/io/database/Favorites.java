/*
 * Defines a LitePal entity that marks a device as a favorite, keyed by device id plus gateway id.
 * equals and hashCode compare only those two fields and ignore the row id, so a lookup needs no
 * stored id.
 */
package com.oblanix.gateway2.io.database;

import org.litepal.crud.DataSupport;

public class Favorites extends DataSupport {
    private int id;
    private int deviceId;
    private String gatewayId;

    public Favorites(int deviceId, String gatewayId) {
        this.deviceId = deviceId;
        this.gatewayId = gatewayId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Favorites favorites = (Favorites) o;

        if (deviceId != favorites.deviceId) return false;
        // A null gateway id matches only a null gateway id.
        return gatewayId != null ? gatewayId.equals(favorites.gatewayId) : favorites.gatewayId == null;

    }

    @Override
    public int hashCode() {
        int result = deviceId;
        result = 31 * result + (gatewayId != null ? gatewayId.hashCode() : 0);
        return result;
    }
}
