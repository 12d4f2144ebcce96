/*
 * Serializable record of one gateway: its identifier, display name, authority, firmware and
 * software strings, device and scene counts, status, alarm value, network address and model. The
 * four constructors fill different subsets of these fields. Any field a constructor skips keeps
 * its default, null for strings and 0 for ints, until a setter assigns it.
 */
package com.oblanix.gateway2.process.model;

import java.io.Serializable;

public class Gateway implements Serializable {

    private String name;
    private String gateway;
    /**
     * Starts at 0 and changes only through the eight- or nine-argument constructor or setStatus.
     */
    private int status = 0;
    private int authority;
    private String firewire;
    private String software;
    private int deviceNumber;
    private int sceneNumber;
    private int mAlarm;
    private String ip;
    private String model;

    public Gateway() {
    }

    /**
     * Takes the gateway identifier before the name, so two swapped string arguments still compile
     * but land in the wrong fields.
     */
    public Gateway(String gateway, String name, int authority) {
        this.name = name;
        this.gateway = gateway;
        this.authority = authority;
    }

    /**
     * Same argument order as the three-argument form, followed by firmware, software, the two
     * counts and status.
     */
    public Gateway(String gateway, String name, int authority, String firewire, String software, int deviceNumber, int sceneNumber, int status) {
        this.name = name;
        this.gateway = gateway;
        this.authority = authority;
        this.firewire = firewire;
        this.software = software;
        this.deviceNumber = deviceNumber;
        this.sceneNumber = sceneNumber;
        this.status = status;
    }

    public Gateway(String gateway, String name, int authority, String firewire, String software, int deviceNumber, int sceneNumber, int status, int mAlarm) {
        this.name = name;
        this.gateway = gateway;
        this.authority = authority;
        this.firewire = firewire;
        this.software = software;
        this.deviceNumber = deviceNumber;
        this.sceneNumber = sceneNumber;
        this.status = status;
        this.mAlarm = mAlarm;
    }

    /**
     * Fills only address, model, firmware, software and identifier; name stays null, so toString
     * returns null for a gateway built this way.
     */
    public Gateway(String ip, String model, String firewire, String software, String gateway) {
        this.ip = ip;
        this.model = model;
        this.firewire = firewire;
        this.software = software;
        this.gateway = gateway;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirewire() {
        return firewire;
    }

    public void setFirewire(String firewire) {
        this.firewire = firewire;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Returns the display name alone, which is what string concatenation or any toString-based
     * display shows for this object.
     */
    @Override
    public String toString() {
        return name;
    }
}
