/*
 * A LAN transport session whose data channel comes from either a peer object or a server object,
 * which are set from outside through their setters. getChannel asks the peer first, then asks the
 * server by this session's id, and returns 0 when neither is set. close tears the session down
 * only once: it releases it, tells the owning TransportManager, marks it CLOSED, then closes and
 * drops the server and the peer.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.iface.Session;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.jni.TransportLanPeer;
import com.brivaro.icvss.jni.TransportLanServer;
import com.brivaro.icvss.utils.ELog;

/**
 * lan session
 */
public class LanSession extends TransportSession {
	private static final String TAG = "LanSe";

    private TransportLanPeer peer;
    private TransportLanServer server;
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setServer(TransportLanServer server) {
        this.server = server;
    }

    public void setPeer(TransportLanPeer peer) {
        this.peer = peer;
    }

    public LanSession(ICVSSEngineImpl engine, TransportManager owner, String sid) {
        this.engine = engine;
        this.owner = owner;
        this.sid = sid;
        // init runs after engine, owner and sid are assigned.
        init();
    }

    @Override
    public void close() {
        ELog.d(TAG, " lan session close");

        // Once the state is CLOSED, repeated calls skip everything.
        if (state != Session.State.CLOSED) {
            release();

            if (owner != null) {
                owner.closeLan(this);
            }

            state = Session.State.CLOSED;
            if (server != null) {
                server.close();
                server = null;
            }

            if (peer != null) {
                peer.close();
                peer = null;
            }
        }
    }

    @Override
    public long getChannel() {
        if (peer != null) {
            return peer.getChannel();
        } else if (server != null) {
            // The server can hold several sessions, so the channel is looked up by this session's
            // sid.
            return server.getChannel(sid);
        } else {
            ELog.e(TAG, "get channel failed");
            return 0;
        }
    }

    @Override
    public String getTypeName() {
        return "lan";
    }
}
