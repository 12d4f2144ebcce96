package com.brivaro.icvss.jni;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native media library (capture, codecs, playback over a transport channel) that
 * VideoCall's native methods call, which cannot be had and which Robolectric could not load. Each
 * create gives a new handle and start succeeds (0); no media flows, so the rest do nothing and no
 * picture is captured.
 */
final class NativeVideo {
    private static final AtomicLong HANDLES = new AtomicLong();

    static long create() {
        return HANDLES.incrementAndGet();
    }

    static int start(long handle) {
        return 0;
    }

    static byte[] testSurface() {
        return new byte[0];
    }

    static void none(Object... arguments) {
    }
}
