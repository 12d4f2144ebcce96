// Stand-in for iFlytek's RecognizerDialogListener (com.iflytek.cloud.ui, not served).
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    /** isLast is true for the final result of an utterance. */
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
