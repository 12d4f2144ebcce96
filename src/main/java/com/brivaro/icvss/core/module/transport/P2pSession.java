/*
 * Wraps one TransportP2P for a call session: the manager hands it the native transport, marks when
 * local candidates are gathered, and forwards the buddy's candidates and the punch to it.
 * setTransport must come before setRemoteCandidates or punch, which use the transport without a
 * null check.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.jni.TransportP2P;

/**
 * A direct UDP path to the buddy, found by punching between both sides' host and server-reflexive
 * candidates.
 */
public class P2pSession extends TransportSession {
    private TransportP2P p2p;
    private boolean gathered = false;

    public P2pSession(ICVSSEngineImpl engine, TransportManager owner, String sid) {
        this.engine = engine;
        this.owner = owner;
        this.sid = sid;
        init();
    }

    public void setTransport(TransportP2P p2p) {
        this.p2p = p2p;
    }

    public boolean isGathered() {
        return gathered;
    }

    public void setLocalCandidates(String host, int hostPort, String srflx, int srflxPort) {
        // Only this flag is kept here, and isGathered reads it.
        gathered = true;
    }

    public void setRemoteCandidates(String host, int hostPort, String srflx, int srflxPort) {
        p2p.setRemoteCandidates(host, hostPort, srflx, srflxPort);
    }

    public void punch() {
        p2p.punch();
    }

    @Override
    public long getChannel() {
        // 0 stands for no channel until a transport has been set.
        return p2p == null ? 0 : p2p.getChannel();
    }

    @Override
    public String getTypeName() {
        return "p2p";
    }

    @Override
    public void close() {
        // The CLOSED check makes a second close do nothing, and the owner is told before the
        // native transport is closed.
        if (state != State.CLOSED) {
            release();
            state = State.CLOSED;
            owner.closePunch(this);
            if (p2p != null) {
                p2p.close();
            }
        }
    }
}
