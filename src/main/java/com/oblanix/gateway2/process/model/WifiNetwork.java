/*
 * Serializable description of one wireless network: BSSID, ESSID, channel, encryption name and
 * key. All of these are fixed at construction except the key.
 */
package com.oblanix.gateway2.process.model;

import java.io.Serializable;

public class WifiNetwork implements Serializable {

    String Bssid;
    String Essid;
    int Channel;
    String Encryption;
    String key;
    String ip;

    /**
     * Arguments arrive in the order ip, Bssid, Essid, Channel, Encryption, key.
     */
    public WifiNetwork(String ip, String Bssid, String Essid, int Channel, String Encryption, String key) {
        this.Bssid = Bssid;
        this.Essid = Essid;
        this.Channel = Channel;
        this.Encryption = Encryption;
        this.key = key;
    }

    public String getBssid() {
        return Bssid;
    }

    public String getEssid() {
        return Essid;
    }

    public int getChannel() {
        return Channel;
    }

    public String getEncryption() {
        return Encryption;
    }

    public String getKey() {
        return key;
    }

    /**
     * The key is the only field with a setter.
     */
    public void setKey(String key) {
        this.key = key;
    }


}
