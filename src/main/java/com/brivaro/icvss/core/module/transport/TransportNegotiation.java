/*
 * Sets up a call's transport by starting candidate sessions (LAN, P2P, TURN), chosen by CallPolicy
 * flags and the buddy, and reports the outcome through NegotiationCallback. Each session gets a
 * listener built from the inner classes. On success, the listener calls onNegotiated at most once,
 * guarded by notified. On error, it calls onFailed only when every started session has finished.
 * waitingP2p lets TURN success be held back for up to 3 seconds while P2P is still trying.
 * selectSession then picks the session to use, in the order default, P2P, TURN, LAN.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;
import com.brivaro.icvss.core.module.call.CallPolicy;
import com.brivaro.icvss.core.module.call.CallSession;
import com.brivaro.icvss.core.module.call.Result;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.utils.ELog;

import org.apache.commons.lang3.StringUtils;

/**
 * session nego
 */
public class TransportNegotiation {
    private static final String TAG = "TransportNe";

    public NegotiationCallback callback;
    public CallPolicy callRequest;
    public CallSession callInfo;
    public ICVSSEngineImpl engine;
    /**
     * Becomes true when punching starts. While it is true, a TURN success does not notify. It is
     * cleared by the delayed task or by any P2P outcome.
     */
    public boolean waitingP2p = false;

    public long lastTime = 0;

    public TransportManager sessionFactory;
    public P2pSession p2pSession;
    public TurnSession turnSession;
    public LanSession lanSession;
    public TransportSession defaultSession;
    /**
     * Makes sure onNegotiated fires only once, whichever session succeeds first.
     */
    private boolean notified = false;

    /**
     * A null session counts as closed, so this returns true when no session was ever started.
     */
    public boolean allClosed() {
        return (defaultSession == null || defaultSession.isFinished())
                && (p2pSession == null || p2pSession.isFinished())
                && (turnSession == null || turnSession.isFinished())
                && (lanSession == null || lanSession.isFinished());
    }

    /**
     * Collects error codes in the order default, TURN, P2P, LAN, skipping sessions that are null.
     */
    public Result collectResults() {
        Result result = new Result();
        if (defaultSession != null) {
            result.add(defaultSession.getErrorCode());
        }
        if (turnSession != null) {
            result.add(turnSession.getErrorCode());
        }
        if (p2pSession != null) {
            result.add(p2pSession.getErrorCode());
        }
        if (lanSession != null) {
            result.add(lanSession.getErrorCode());
        }
        return result;
    }

    /**
     * Each field is set to null after closing, so afterwards selectSession returns null and
     * allClosed returns true.
     */
    public void closeAll() {
        ELog.i(TAG, "transport negotiation close");
        if (defaultSession != null) {
            ELog.i(TAG, "close default session");
            defaultSession.close();
            defaultSession = null;
        }
        if (turnSession != null) {
            ELog.i(TAG, "close turn session");
            turnSession.close();
            turnSession = null;
        }
        if (p2pSession != null) {
            ELog.i(TAG, "close p2p session");
            p2pSession.close();
            p2pSession = null;
        }
        if (lanSession != null) {
            ELog.i(TAG, "close lan session");
            lanSession.close();
            lanSession = null;
        }
    }

    /**
     * defaultSession is returned whatever its state. When P2P is active, TURN is closed but its
     * field is kept. For example, with P2P in OK and TURN in RUNNING, TURN is closed and P2P is
     * returned.
     */
    public TransportSession selectSession() {
        ELog.i(TAG, "default: ", defaultSession, " p2p: ", p2pSession,
                " turn: ", turnSession, "lan: ", lanSession);
        if (lanSession != null) {
            ELog.i(TAG, "lan session state: ", lanSession.getState());
        }
        if (defaultSession != null) {
            return defaultSession;
        }
        if (p2pSession != null && p2pSession.isActive()) {
            if (turnSession != null) {
                turnSession.close();
            }
            return p2pSession;
        }
        if (turnSession != null && turnSession.isActive()) {
            return turnSession;
        }
        if (lanSession != null && lanSession.isActive()) {
            ELog.i(TAG, "use lan session");
            return lanSession;
        }
        return null;
    }

    /**
     * start transport.
     */
    public void negotiate(CallPolicy callRequest, Buddy buddy) {
        this.callRequest = callRequest;
        if (callRequest.hardwareCodecEnabled && buddy.isWLan()) {
            lanSession = sessionFactory.startLan(buddy, new LanListener());
        } else {
            if (callRequest.autoGainEnabled) {
                waitingP2p = true;
                p2pSession = sessionFactory.startPunch(buddy, new P2pListener());
                // After 3000 ms, this task stops the wait for P2P. For example, if TURN succeeds
                // at 1 s and P2P has not succeeded by 3 s, this task is what calls onNegotiated.
                engine.executeDelayed(new EngineTask() {
                    @Override
                    public void run() {
                        waitingP2p = false;
                        ELog.d(TAG, "waiting p2p prepare complete");
                        if (turnSession != null && turnSession.isActive() && !notified) {
                            notified = true;
                            callback.onNegotiated();
                        }
                    }

                    @Override
                    public String getName() {
                        return "TransportNegotiation_waitingP2P";
                    }
                }, 3 * 1000);
            }
            if (callRequest.noiseSuppressEnabled) {
                turnSession = sessionFactory.startTurn(buddy, new TurnListener());
            }
        }
    }

    /**
     * Attaches to a session that already exists in the factory, instead of starting one, and
     * installs the matching listener. Blank ids are ignored, as is a result that is null or of any
     * other type.
     */
    public void createSession(String deviceId, String sessionId) {
        if (StringUtils.isBlank(deviceId) || StringUtils.isBlank(sessionId)) {
            return;
        }
        TransportSession session = sessionFactory.getSession(deviceId, sessionId);
        if (session instanceof TurnSession) {
            this.turnSession = ((TurnSession)session);
            this.turnSession.setListener(new TurnListener());
        } else if (session instanceof P2pSession) {
            this.p2pSession = ((P2pSession)session);
            this.p2pSession.setListener(new P2pListener());
        } else if (session instanceof LanSession) {
            this.lanSession = ((LanSession)session);
            this.lanSession.setListener(new LanListener());
        }
    }

    public void setCallback(NegotiationCallback callback) {
        this.callback = callback;
    }

    private class TurnListener implements TransportListener {
        @Override
        public void onSuccess() {
            ELog.i(TAG, "turn negotiate success");

            if (waitingP2p) {
                ELog.i(TAG, "turn completed, but still waiting p2p");
            } else {
                if (!notified) {
                    notified = true;
                    callback.onNegotiated();
                }
            }
        }

        @Override
        public void onError(int error, String errorTip) {
            // An error from one session is only logged while others are still pending. Failure is
            // reported once all sessions have finished.
            ELog.e(TAG, " turn listener onError: ", error, ", failed: ", allClosed());
            if (allClosed()) {
                ELog.e(TAG, "turn listener, all transport failed, notify the call");
                callback.onFailed(collectResults());
            }
        }
    }

    private class P2pListener implements TransportListener {
        @Override
        public void onSuccess() {
            ELog.i(TAG, "p2p negotiate success");
            // Cleared so the delayed task does not act on a wait that has already ended.
            waitingP2p = false;
            if (!notified) {
                notified = true;
                callback.onNegotiated();
            }
        }

        @Override
        public void onError(int error, String errorTip) {
            // Cleared so a TURN success that arrives later notifies at once, instead of waiting
            // for the delayed task.
            waitingP2p = false;
            ELog.e(TAG, "p2p listener onError: ", error);
            if (allClosed()) {
                ELog.e(TAG, "p2p listener, all transport failed, notify the call");
                callback.onFailed(collectResults());
            }
        }
    }

    private class LanListener implements TransportListener {
        @Override
        public void onSuccess() {
            ELog.i(TAG, "lan negotiate success");
            if (!notified) {
                notified = true;
                callback.onNegotiated();
            }
        }

        @Override
        public void onError(int error, String errorTip) {
            // Also clears the P2P wait, so a TURN success that follows is not held back.
            waitingP2p = false;
            ELog.e(TAG, "lan listener onError: ", error);
            if (allClosed()) {
                ELog.e(TAG, "lan listener, all transport failed, notify the call");
                callback.onFailed(collectResults());
            }
        }
    }
}
