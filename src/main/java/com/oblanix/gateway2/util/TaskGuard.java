/*
 * A busy flag that lock sets and a delayed task clears 5000 ms later on a short-lived
 * HandlerThread; callers poll isBusy.
 */
package com.oblanix.gateway2.util;

import android.os.Handler;
import android.os.HandlerThread;

public class TaskGuard {
    private boolean busy = false;
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };

    public TaskGuard() {
    }

    /**
     * Each call starts its own thread and timer, so locking at 0 s and again at 3 s still clears
     * the flag at 5 s, only 2 s after the second lock.
     */
    public void lock() {
        busy = true;

        final HandlerThread handlerThread = new HandlerThread("doTask");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetTask.run();
                handlerThread.quit();
            }
        }, 5000);
    }

    public boolean isBusy() {
        return busy;
    }
}
