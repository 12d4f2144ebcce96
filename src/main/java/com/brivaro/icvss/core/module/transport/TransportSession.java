/*
 * The base class for transport sessions. It holds the owning manager, the buddy, the listener and
 * the last error code, and turns Session lifecycle events into listener calls. onOpened sets OK
 * and calls onSuccess. stop records the error and releases the session, then either marks it
 * STOPPED and calls onError, or closes it at once when there is no listener. isActive and
 * isFinished are the state checks that negotiation uses to pick a session and to detect overall
 * failure.
 */
package com.brivaro.icvss.core.module.transport;

import com.brivaro.icvss.core.iface.Session;
import com.brivaro.icvss.core.module.user.Buddy;
import com.brivaro.icvss.utils.ELog;

/**
 * transport session
 */
public abstract class TransportSession extends Session {

    private static final String TAG = "TransportSe";

    protected TransportManager owner;
    protected Buddy buddy;
    protected TransportListener listener;
    /**
     * Stays 2001 until stop records another code.
     */
    protected int errorCode = 2001;

    public final void setBuddy(Buddy buddy) {
        this.buddy = buddy;
    }

    public final Buddy getBuddy() {
        return buddy;
    }

    public final void setListener(TransportListener listener) {
        this.listener = listener;
    }

    public abstract long getChannel();

    public abstract String getTypeName();

    public abstract void close();

    public final String getSessionId() {
        return sid;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Any state other than RUNNING, CLOSED or STOPPED is stopped with 4002, including OK.
     */
    @Override
    public final void checkTimeout() {
        if (state != Session.State.RUNNING
                && state != Session.State.CLOSED && state != State.STOPPED) {
            ELog.e(TAG, "turn session is timeout, try to close, state: ", state);
            stop(4002);
        }
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public final void onOpened() {
        state = Session.State.OK;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * With a listener, the session is left STOPPED and is not closed here. Without one, close runs
     * at once.
     */
    @Override
    public final void stop(int error) {
        if (isEnded()) {
            ELog.e(TAG, "this session already closed");
        } else {
            this.errorCode = error;
            release();

            if (listener != null) {
                state = State.STOPPED;
                listener.onError(error, "TODO");
            } else {
                close();
            }
        }
    }

    @Override
    public final boolean isClosed() {
        return state == Session.State.CLOSED;
    }

    public final boolean isActive() {
        return state == Session.State.OK || state == Session.State.RUNNING;
    }

    /**
     * A session can be neither active nor finished, for example while it is still connecting.
     */
    public final boolean isFinished() {
        return state == Session.State.CLOSED
                || state == State.STOPPED;
    }
}
