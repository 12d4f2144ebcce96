/*
 * Wraps one native media call session. Settings and a surface are collected in fields, start()
 * creates the native session, sends every setting to it in a fixed order and then starts it, and
 * close() stops and destroys it. The handle in nativePtr is the shared state: pause, resume and
 * capture calls do nothing while it is zero, that is before a successful start() and after
 * close(). The setters only change fields, so a change made after start() reaches the native side
 * only on the next start().
 */
package com.brivaro.icvss.jni;

import com.brivaro.icvss.core.module.call.CallPolicy;
import com.brivaro.icvss.utils.ELog;

/**
 * Java side of a native call session; every native method takes the handle held in nativePtr, and
 * zero means no native session exists. The native methods go to NativeVideo, the stand-in for the
 * native media library (stubs/lib).
 */
public class VideoCall {

    protected static final String TAG = "VideoCall";

    private boolean enableVideoRecord = false;
    private boolean enableVideoPlay = false;
    private boolean enableAudioRecord = false;
    private boolean enableAudioPlay = false;
    /**
     * Both defaultPause flags are used once in start(), after the enable flags and before
     * nativeStart. Later pausing goes through the pause and resume methods, which act only while a
     * session exists.
     */
    private boolean defaultPauseAudioPlay = false;
    private boolean defaultPauseAudioRecord = false;
    /**
     * Zero unless setChannel is called; it is sent to the native session on every start().
     */
    private long channel;
    /**
     * When this is null, start() skips nativeSetSurface and only logs that fact.
     */
    private Object surface;
    private long nativePtr;

    private boolean useVoiceCall = false;

    public VideoCall() { }

    /**
     * Copies seven CallPolicy flags into the fields, each into the field on its own line. start()
     * then passes each field to its native call, and the two defaultPause fields take effect only
     * there.
     */
    public VideoCall(CallPolicy policy) {
        enableAudioPlay = policy.audioEnabled;
        enableAudioRecord = policy.videoEnabled;
        enableVideoPlay = policy.clientAccepted;
        enableVideoRecord = policy.deviceAccepted;

        defaultPauseAudioPlay = policy.speakerEnabled;
        defaultPauseAudioRecord = policy.echoCancelEnabled;
        useVoiceCall = policy.deviceRole;
    }

    /**
     * Static and not tied to any session, so it can run without start() and never reads nativePtr.
     */
    public static byte[] testSurface() { return NativeVideo.testSurface(); }

    /**
     * Like the other pause and resume methods, this does nothing while nativePtr is zero. A call
     * made before start() or after close() has no effect and is not remembered for the next
     * start().
     */
    public void pauseAudioRecord() {
        if (nativePtr != 0) {
            nativePauseAudioRecord(nativePtr);
        }
    }

    public void resumeAudioRecord() {
        if (nativePtr != 0) {
            nativeResumeAudioRecord(nativePtr);
        }
    }

    public void pauseAudioPlay() {
        if (nativePtr != 0) {
            nativePauseAudioPlay(nativePtr);
        }
    }

    public void resumeAudioPlay() {
        if (nativePtr != 0) {
            nativeResumeAudioPlay(nativePtr);
        }
    }

    public void setChannel(long channel) {
        this.channel = channel;
    }

    public void setEnableVideoRecord(boolean record) {
        enableVideoRecord = record;
    }

    public void setEnableVideoPlay(boolean play) {
        enableVideoPlay = play;
    }

    public void setEnableAudioRecord(boolean record) {
        enableAudioRecord = record;
    }

    public void setEnableAudioPlay(boolean play) {
        enableAudioPlay = play;
    }

    public void setSurface(Object surface) {
        this.surface = surface;
    }

    public void setUseVoiceCall(boolean enableVoice) {
        this.useVoiceCall = enableVoice;
    }

    /**
     * Returns false only when nativeCreate yields a zero handle. In that case nothing else is sent
     * and nativePtr stays zero, so later pause or capture calls are skipped.
     */
    public boolean start() {
        nativePtr = nativeCreate();
        if (nativePtr == 0) {
            return false;
        }
        if (surface == null) {
            ELog.i(TAG, "surface is null");
        } else {
            ELog.i(TAG, "surface is not null");
            nativeSetSurface(nativePtr, surface);
        }
        ELog.i(TAG, "enableVideoRecord: ", enableVideoRecord,
                "\t enableVideoPlay: ", enableVideoPlay,
                "\t enableAudioRecord: ", enableAudioRecord,
                "\t enableAudioPlay", enableAudioPlay);

        // All settings and default pauses are sent before nativeStart, so the session gets its
        // configuration before it starts. For example, with defaultPauseAudioPlay true the order
        // is channel, the four enable calls, useVoiceCall, pauseAudioPlay, then start.
        nativeSetChannel(nativePtr, channel);
        nativeEnableVideoRecord(nativePtr, enableVideoRecord);
        nativeEnableVideoPlay(nativePtr, enableVideoPlay);
        nativeEnableAudioRecord(nativePtr, enableAudioRecord);
        nativeEnableAudioPlay(nativePtr, enableAudioPlay);
        nativeUseVoiceCall(nativePtr, useVoiceCall);

        if (defaultPauseAudioPlay) {
            nativePauseAudioPlay(nativePtr);
        }

        if (defaultPauseAudioRecord) {
            nativePauseAudioRecord(nativePtr);
        }

        nativeStart(nativePtr);

        return true;
    }

    public void stop() {
        nativeStop(nativePtr);
    }

    /**
     * Zeroing nativePtr after destroy makes a second close() do nothing and keeps later calls from
     * passing the destroyed handle to the native side.
     */
    public void close() {
        if (nativePtr != 0) {
            nativeStop(nativePtr);
            nativeDestroy(nativePtr);
            nativePtr = 0;
        }
    }

    public void capture(String path, int width, int height) {
        if (nativePtr != 0) {
            nativeCapture(path, width, height, nativePtr);
        }
    }

    /**
     * Static, and it takes the handle as its last argument, while the instance wrappers below take
     * it first.
     */
    private static void nativeCapture(String path, int width, int height, long nativePtr) { NativeVideo.none(path, width, height, nativePtr); }

    /**
     * Each wrapper forwards its handle and arguments unchanged. Only create and start return a
     * value, and the handle returned by create becomes nativePtr.
     */
    private long nativeCreate() { return NativeVideo.create(); }
    private int nativeStart(long nativePtr) { return NativeVideo.start(nativePtr); }
    private void nativeStop(long nativePtr) { NativeVideo.none(nativePtr); }
    private void nativeDestroy(long nativePtr) { NativeVideo.none(nativePtr); }
    private void nativeSetChannel(long nativePtr, long channel) { NativeVideo.none(nativePtr, channel); }
    private void nativeSetSurface(long nativePtr, Object surface) { NativeVideo.none(nativePtr, surface); }
    private void nativeEnableVideoRecord(long nativePtr, boolean enable) { NativeVideo.none(nativePtr, enable); }
    private void nativeEnableVideoPlay(long nativePtr, boolean enable) { NativeVideo.none(nativePtr, enable); }
    private void nativeEnableAudioRecord(long nativePtr, boolean enable) { NativeVideo.none(nativePtr, enable); }
    private void nativeEnableAudioPlay(long nativePtr, boolean enable) { NativeVideo.none(nativePtr, enable); }
    private void nativeUseVoiceCall(long nativePtr, boolean enableVoice) { NativeVideo.none(nativePtr, enableVoice); }
    private void nativePauseAudioPlay(long nativePtr) { NativeVideo.none(nativePtr); }
    private void nativeResumeAudioPlay(long nativePtr) { NativeVideo.none(nativePtr); }
    private void nativePauseAudioRecord(long nativePtr) { NativeVideo.none(nativePtr); }
    private void nativeResumeAudioRecord(long nativePtr) { NativeVideo.none(nativePtr); }

}
