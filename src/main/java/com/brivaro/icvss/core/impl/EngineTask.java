package com.brivaro.icvss.core.impl;

/**
 * A piece of work for the engine's task thread; the name is logged when it fails.
 */
public interface EngineTask extends Runnable {
    @Override
    void run();

    /**
     * Used only in log lines, so keep it short and distinct.
     */
    String getName();
}
