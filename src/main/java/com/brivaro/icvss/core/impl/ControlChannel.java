package com.brivaro.icvss.core.impl;

import com.brivaro.icvss.core.module.transport.TransportManager;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.core.module.user.UserManager;
import com.brivaro.icvss.utils.MessageChannel;
import com.brivaro.icvss.websocket.WSClient;

import java.io.IOException;
import java.util.Map;

/**
 * How the modules reach a buddy: over its LAN socket when there is one (addressed by nids), else
 * through the cloud's WebSocket (addressed by uid). Messages without a buddy go to the cloud.
 */
public class ControlChannel {
    private UserManager users;
    private TransportManager transports;

    /**
     * The engine calls this right after building the transport manager, before the other modules
     * get the channel.
     */
    void setModules(UserManager users, TransportManager transports) {
        this.users = users;
        this.transports = transports;
    }

    /**
     * A LAN socket wins and is addressed node id to node id. Otherwise the message goes through
     * the cloud, addressed by uid. A new channel is made on every call, and buddy must not be
     * null.
     */
    public MessageChannel getChannel(Buddy buddy) {
        if (buddy.getLanSocket() != null) {
            return new MessageChannel(getLocalNid(), buddy.getNid(), buddy.getLanSocket());
        }
        return new MessageChannel(getLocalId(), buddy.getUid(), users.getWsClient());
    }

    public MessageChannel getSender(Buddy buddy) {
        return getChannel(buddy);
    }

    /**
     * Throws instead of dropping the message when the user manager holds no WSClient.
     */
    public void sendMessage(String message) throws IOException {
        WSClient client = users.getWsClient();
        if (client == null) {
            throw new IOException("not logged in");
        }
        client.sendMessage(message);
    }

    public void send(String message) throws IOException {
        sendMessage(message);
    }

    /**
     * Both local ids are the node id, so the LAN and cloud paths name this side alike.
     */
    public String getLocalId() {
        return users.getNodeId();
    }

    public String getLocalNid() {
        return users.getNodeId();
    }

    /** The ice server is the STUN server, "host:port". */
    public void setServers(String iceServer, String fileServer) {
        // The string is split at the last ':', so for "s:3478" the server is "s" and the port is
        // 3478. Without a ':' nothing changes. A non-numeric port throws NumberFormatException.
        if (iceServer != null && iceServer.contains(":")) {
            transports.setStunServer(iceServer.substring(0, iceServer.lastIndexOf(':')));
            transports.setStunPort(Integer.parseInt(iceServer.substring(iceServer.lastIndexOf(':') + 1)));
        }
    }

    /** The public addresses the server sees; nothing in the SDK uses them. */
    public void setPublicAddresses(String mediaIp, int mediaPort, String messageIp, int messagePort, int mediaLocalPort) {
    }

    public Map<String, Buddy> getBuddies() {
        return users.getBuddies();
    }

    public Buddy getBuddyByUid(String uid) {
        return users.getBuddyByUid(uid);
    }

    public Buddy getBuddyByNid(String nid) {
        return users.getBuddyByNid(nid);
    }

    public String getBuddyNidByUid(String uid) {
        return users.getNidByUid(uid);
    }
}
