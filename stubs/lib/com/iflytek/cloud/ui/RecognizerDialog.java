// Stand-in for iFlytek's RecognizerDialog (com.iflytek.cloud.ui, a speech cloud service that can't
// be had), over the platform's SpeechRecognizer (it needs the RECORD_AUDIO permission). It shows a
// "listening" dialog and hands back {"rc":0,"text":...}: iFlytek's semantic parsing is part of its
// cloud and has no stand-in, so the recognised text is the whole result and the gateway reads it.
// Nothing recognised gives rc 4 (no semantics).
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

    private final TextView status;
    private RecognizerDialogListener listener;
    private SpeechRecognizer recognizer;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        status = new TextView(context);
        status.setGravity(Gravity.CENTER);
        status.setPadding(48, 48, 48, 48);
        setContentView(status);
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
    }

    /** The parameters are iFlytek cloud settings (e.g. asr_sch, nlp_version); the platform recognizer has none. */
    public void setParameter(String key, String value) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // With no recognizer on the device, the error goes to the listener at once and the dialog
        // is never shown.
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            listener.onError(new SpeechError(SpeechRecognizer.ERROR_CLIENT, "No speech recognizer on this device"));
            return;
        }
        status.setText("…");
        super.show();
        recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        recognizer.setRecognitionListener(new Listener());
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
    }

    @Override
    public void dismiss() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.dismiss();
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
            dismiss();
            try {
                // Only one result is handed on, always with isLast true, whereas iFlytek's dialog
                // can deliver dictation in several pieces before the last one.
                listener.onResult(new RecognizerResult(new JSONObject().put("rc", text.isEmpty() ? 4 : 0).put("text", text).toString()), true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onError(int error) {
            dismiss();
            listener.onError(SpeechError.ofRecognizer(error));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty()) {
                status.setText(texts.get(0));
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
