/*
 * Combines what the server, the LAN and the local lists learn about one buddy into a single
 * record: merge copies only the fields another record has set, clone gives a copy for another
 * list, and the sockets it holds decide whether it is reached over the LAN.
 */
package com.brivaro.icvss.core.module.user;

import com.brivaro.icvss.core.iface.ICVSSRoleType;
import com.brivaro.icvss.nio.base.SimpleWebSocket;

/**
 * A device bound to the user (or a user, on a device): its ids on the cloud (uid, bid) and on the
 * LAN (nid), its names, its presence and the sockets it is reached on.
 */
public class Buddy implements Cloneable {
    private String nid;
    private String uid;
    private String bid;
    private String name;
    private String nickname;
    private int dupg;
    private int type;
    private int remoteupg;
    /**
     * Starts UNKNOWN, which merge reads as not set, so a partial record never overwrites a known
     * presence.
     */
    private BuddyStatus status = BuddyStatus.UNKNOWN;
    private SimpleWebSocket webSocket;
    private SimpleWebSocket lanSocket;
    private String lanIP;
    private int lanPort;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDupg(int dupg) {
        this.dupg = dupg;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRemoteupg() {
        return remoteupg;
    }

    public void setRemoteupg(int remoteupg) {
        this.remoteupg = remoteupg;
    }

    public BuddyStatus getStatus() {
        return status;
    }

    public void setStatus(BuddyStatus status) {
        this.status = status;
    }

    public SimpleWebSocket getWebSocket() {
        return webSocket;
    }

    public void setWebSocket(SimpleWebSocket webSocket) {
        this.webSocket = webSocket;
    }

    public SimpleWebSocket getLanSocket() {
        return lanSocket;
    }

    public void setLanSocket(SimpleWebSocket lanSocket) {
        this.lanSocket = lanSocket;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public int getLanPort() {
        return lanPort;
    }

    public void setLanPort(int lanPort) {
        this.lanPort = lanPort;
    }

    /** Reached over the LAN. */
    public boolean isWLan() {
        // Only the LAN socket counts here; lanIP and lanPort alone do not make a buddy
        // LAN-reachable.
        return lanSocket != null;
    }

    /** A copy, for the given role's lists. */
    public Buddy clone(ICVSSRoleType roleType) {
        try {
            // Object.clone copies the fields one level deep, so the copy shares this buddy's
            // sockets.
            return (Buddy) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since Buddy implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** Takes the other's set fields (non-null, non-zero) and returns this. */
    public Buddy merge(Buddy other) {
        // Null strings, zero numbers and UNKNOWN mean "not set", so merge can only fill or replace
        // fields, never clear one or set a number back to 0. For example, this {name "Door",
        // status OFFLINE} merged with {name null, status ONLINE, lanPort 0} keeps "Door", turns
        // ONLINE and keeps its own lanPort.
        nid = other.nid != null ? other.nid : nid;
        uid = other.uid != null ? other.uid : uid;
        bid = other.bid != null ? other.bid : bid;
        name = other.name != null ? other.name : name;
        nickname = other.nickname != null ? other.nickname : nickname;
        dupg = other.dupg != 0 ? other.dupg : dupg;
        type = other.type != 0 ? other.type : type;
        remoteupg = other.remoteupg != 0 ? other.remoteupg : remoteupg;
        status = other.status != BuddyStatus.UNKNOWN ? other.status : status;
        webSocket = other.webSocket != null ? other.webSocket : webSocket;
        lanSocket = other.lanSocket != null ? other.lanSocket : lanSocket;
        lanIP = other.lanIP != null ? other.lanIP : lanIP;
        lanPort = other.lanPort != 0 ? other.lanPort : lanPort;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out dupg, type, remoteupg and the sockets.
        return "Buddy [nid=" + nid + ", uid=" + uid + ", bid=" + bid + ", name=" + name + ", nickname=" + nickname
                + ", status=" + status + ", lan=" + lanIP + ":" + lanPort + "]";
    }
}
