// Stand-in for iFlytek's SpeechSynthesizer (com.iflytek.cloud, a speech cloud service that can't be
// had), over the platform's TextToSpeech. Listener calls come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class SpeechSynthesizer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private SynthesizerListener listener;
    private String text = "";

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (initListener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            initListener.onInit(status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : status);
                        }
                    });
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener current = listener;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Buffering is reported as complete at once with no info, unlike iFlytek,
                        // which reports a rising percent as audio is synthesized.
                        current.onBufferProgress(100, 0, text.length(), null);
                        current.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onRangeStart(String utteranceId, final int start, final int end, int frame) {
                final SynthesizerListener current = listener;
                final int percent = text.isEmpty() ? 100 : end * 100 / text.length();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onSpeakProgress(percent, start, end);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                finish(null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(new SpeechError(TextToSpeech.ERROR, "Text-to-speech failed"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    /** Speaks text, replacing whatever is being spoken; returns ErrorCode.SUCCESS or TextToSpeech.ERROR. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
        if (result != TextToSpeech.SUCCESS) {
            finish(new SpeechError(result, "Text-to-speech is not ready"));
        }
        return result == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : result;
    }

    private void finish(final SpeechError error) {
        final SynthesizerListener current = listener;
        if (current != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    current.onCompleted(error);
                }
            });
        }
    }
}
