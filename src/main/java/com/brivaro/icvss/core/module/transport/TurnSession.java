/*
 * Holds the natives of one relayed path: a P2P gatherer, and a TURN peer on the sending side or a
 * TURN client on the allocating side, plus this side's and the buddy's server-reflexive addresses
 * set by the manager. getChannel and close work on whichever natives were set.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.jni.TransportP2P;
import com.brivaro.icvss.jni.TransportTurnClient;
import com.brivaro.icvss.jni.TransportTurnPeer;

/**
 * A path through the TURN relay: the client side sends to the relay address the device allocated
 * (TransportTurnPeer); the device side allocates it (TransportTurnClient).
 */
public class TurnSession extends TransportSession {
    private String srflx;
    private String peerSrflx;
    private TransportP2P gatherer;
    private TransportTurnClient turnClient;
    private TransportTurnPeer turnPeer;

    public TurnSession(ICVSSEngineImpl engine, TransportManager owner, String sid) {
        this.engine = engine;
        this.owner = owner;
        this.sid = sid;
        init();
    }

    public String getSrflx() {
        return srflx;
    }

    public void setSrflx(String srflx) {
        this.srflx = srflx;
    }

    public void setPeerSrflx(String peerSrflx) {
        this.peerSrflx = peerSrflx;
    }

    public void setGatherer(TransportP2P gatherer) {
        this.gatherer = gatherer;
    }

    public void setTurnClient(TransportTurnClient turnClient) {
        this.turnClient = turnClient;
    }

    public void setTurnPeer(TransportTurnPeer turnPeer) {
        this.turnPeer = turnPeer;
    }

    /**
     * Needs setTurnClient first, since the relay address is read from the client.
     */
    public String getRelayHost() {
        return turnClient.getRelayHost();
    }

    public int getRelayPort() {
        return turnClient.getRelayPort();
    }

    @Override
    public long getChannel() {
        // The peer's channel wins when both are set, and 0 means no channel yet.
        if (turnPeer != null) {
            return turnPeer.getChannel();
        }
        return turnClient == null ? 0 : turnClient.getChannel();
    }

    @Override
    public String getTypeName() {
        return "turn";
    }

    @Override
    public void close() {
        // Closing twice does nothing; the owner is told first, then each native that was set is
        // closed.
        if (state != State.CLOSED) {
            release();
            state = State.CLOSED;
            owner.closeTurn(this);
            if (gatherer != null) {
                gatherer.close();
            }
            if (turnClient != null) {
                turnClient.close();
            }
            if (turnPeer != null) {
                turnPeer.close();
            }
        }
    }
}
