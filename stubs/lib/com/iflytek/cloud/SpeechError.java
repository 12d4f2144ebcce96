// Stand-in for iFlytek's SpeechError (com.iflytek.cloud, not served): an error of the platform's
// speech recognizer or text-to-speech engine that stands in for iFlytek's.
package com.iflytek.cloud;

import android.speech.SpeechRecognizer;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }

    /** The error of android.speech.SpeechRecognizer with this code. */
    public static SpeechError ofRecognizer(int code) {
        switch (code) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return new SpeechError(code, "No speech was recognised");
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return new SpeechError(code, "The microphone may not be used");
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return new SpeechError(code, "The speech service can't be reached");
            default:
                return new SpeechError(code, "Speech recognition failed");
        }
    }
}
