/*
 * Keeps a session's sid, its state and up to three one-shot timers, and leaves the actual
 * behaviour to subclasses through empty hooks. Subclasses move the state with the setters, call
 * init() to start the transport timer and release() to cancel every timer. Each timer is scheduled
 * on the engine's timer, and its callback runs on the engine's task thread, so a timeout hook
 * never runs at the same time as other module work. The engine field must be set before any timer
 * starts.
 */
package com.brivaro.icvss.core.iface;

import com.brivaro.icvss.core.impl.EngineTask;
import com.brivaro.icvss.core.impl.ICVSSEngineImpl;

import java.util.TimerTask;

/**
 * A call or transport session: its sid, state and timers. The timers run on the engine: the call
 * timer (60 s) and the open timer (10 s) of a call, and the transport timer (30 s) that init()
 * starts and that calls checkTimeout().
 */
public abstract class Session {
    /**
     * Nothing here enforces an order between states; each setter simply overwrites the state.
     */
    public enum State {
        IDLE, TRYING, TRYOK, OPENING, OK, RUNNING, STOPPED, CLOSED
    }

    /**
     * Delays in milliseconds: 60 000 is one minute for the call timer, 10 000 for the open timer
     * and 30 000 for the transport timer.
     */
    private static final long CALL_TIMEOUT = 60000;
    private static final long OPEN_TIMEOUT = 10000;
    private static final long TRANSPORT_TIMEOUT = 30000;

    /**
     * Set by the subclass; schedule() dereferences it, so it must not be null when a timer starts.
     */
    protected ICVSSEngineImpl engine;
    protected String sid;
    protected State state = State.IDLE;
    /**
     * Starts false, so a session counts as initiating until setIncoming() is called, and the flag
     * is never cleared again.
     */
    private boolean incoming = false;
    private TimerTask callTimer;
    private TimerTask openTimer;
    private TimerTask transportTimer;

    public String getSid() {
        return sid;
    }

    public State getState() {
        return state;
    }

    public boolean isClosed() {
        return state == State.CLOSED;
    }

    /**
     * Same test as isEnded(): a STOPPED session counts as dead even though it is not CLOSED.
     */
    public boolean isDead() {
        return isEnded();
    }

    public boolean isEnded() {
        return state == State.STOPPED || state == State.CLOSED;
    }

    public void setTrying() {
        state = State.TRYING;
    }

    public void setTryOk() {
        state = State.TRYOK;
    }

    public void setOk() {
        state = State.OK;
    }

    public void markOpening() {
        state = State.OPENING;
    }

    /** Marks a session the remote side opened. */
    public void setIncoming() {
        incoming = true;
    }

    public boolean isInitiating() {
        return !incoming;
    }

    public boolean isResponding() {
        return incoming;
    }

    /** The session is chosen to carry the call. */
    public void prepare() {
        state = State.RUNNING;
    }

    /**
     * Routes the connect event to the onOpened() hook, so subclasses only need to override that
     * one.
     */
    public void onConnected() {
        onOpened();
    }

    /**
     * The transport timer fires once after 30 s and calls checkTimeout(); it does not repeat on
     * its own.
     */
    protected void init() {
        transportTimer = schedule("checkTimeout", TRANSPORT_TIMEOUT, this::checkTimeout);
    }

    /**
     * Cancels all three timers whether or not they were started, since cancel() skips nulls; a
     * timer that has already fired is unaffected.
     */
    protected void release() {
        cancel(transportTimer);
        stopCallTimer();
        stopOpenTimer();
    }

    /**
     * Each start stores the new task in the field, and the matching stop cancels only the task
     * stored there.
     */
    public void startCallTimer() {
        callTimer = schedule("callTimeout", CALL_TIMEOUT, this::onCallTimeout);
    }

    public void stopCallTimer() {
        cancel(callTimer);
    }

    public void startOpenTimer() {
        openTimer = schedule("openTimeout", OPEN_TIMEOUT, this::onOpenTimeout);
    }

    public void stopOpenTimer() {
        cancel(openTimer);
    }

    /**
     * Wraps the callback in an EngineTask so that, when it fails, the name appears in the engine's
     * log; the returned TimerTask is what cancel() stops.
     */
    private TimerTask schedule(final String name, long delay, final Runnable timeout) {
        return engine.postDelayed(new EngineTask() {
            @Override
            public void run() {
                timeout.run();
            }

            @Override
            public String getName() {
                return name;
            }
        }, delay);
    }

    /**
     * A null task means the timer was never started, so there is nothing to cancel.
     */
    private static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Empty hooks: the base class reacts to no timeout, progress or stop, and a subclass overrides
     * those it needs.
     */
    public void onCallTimeout() {
    }

    public void onOpenTimeout() {
    }

    public void onProgress(int progress) {
    }

    public void checkTimeout() {
    }

    public void onTimeout() {
    }

    public void onOpened() {
    }

    public void stop(int error) {
    }
}
