/*
 * Lets the user speak a command. Tapping the floating button opens the recognizer dialog
 * configured in onCreate. Each result string is shown as JSON in jsonText. When its rc field is 0,
 * the whole result is passed to GatewayCommandSender as semantics. When rc is 4, the synthesizer
 * speaks a fixed reply. Init failures and recognizer errors are reported as toasts.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.ui.widget.JsonTextView;
import com.oblanix.gateway2.command.ToastHelper;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceActivity extends AppCompatActivity {

    private RecognizerDialog recognizerDialog;
    private SpeechSynthesizer synthesizer;
    private FloatingActionButton fab;
    private JsonTextView jsonText;

    /**
     * The first two counters take the first progress argument from the synthesizer's buffer and
     * speak callbacks.
     */
    private int bufferPercent = 0;
    private int speakProgress = 0;
    private int pendingCount = 0;

    private InitListener recognizerInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
            // A non-zero code means the recognizer failed to start, and the code is shown in a
            // toast.
            if (i != 0) {
                ToastHelper.getInstance().showToast(VoiceActivity.this, "初始化失败,错误码：" +i);
            }
        }
    };

    private InitListener synthesizerInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
            // Same check for the synthesizer's init result.
            if (i != 0) {
                ToastHelper.getInstance().showToast(VoiceActivity.this,"初始化失败,错误码：" +i);
            }
        }
    };

    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            String text = recognizerResult.getResultString();
            try {
                // rc is read with org.json first. A missing or non-integer rc throws
                // JSONException, which skips the switch but still shows the text below.
                int rc = new JSONObject(text).getInt("rc");
                // Any other rc value only displays the text.
                switch (rc) {
                    // 解析语义
                    case 0:
                        // The whole result string is parsed again as a com.alibaba.fastjson.JSONObject and handed to
                        // the command sender only when rc is 0.
                        com.alibaba.fastjson.JSONObject result = JSON.parseObject(text);
                        GatewayCommandSender.getInstance(VoiceActivity.this).setSemantics(result);
                        break;
                    case 4:
                        // Speaks through the synthesizer created in onCreate, reporting to
                        // synthesizerListener.
                        synthesizer.startSpeaking("我好像不太明白", synthesizerListener);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for every result, whether rc was parsed or not.
            jsonText.setJson(text);
        }

        @Override
        public void onError(SpeechError speechError) {
            ToastHelper.getInstance().showToast(VoiceActivity.this, speechError.getPlainDescription(true));
        }
    };

    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
            bufferPercent = i;
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
            speakProgress = i;
        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        // The listener receives the init code later. A failure is only reported, and the dialog is
        // still configured.
        recognizerDialog = new RecognizerDialog(this, recognizerInitListener);
        // 打开语义理解
        recognizerDialog.setParameter("asr_sch", "1");
        recognizerDialog.setParameter("nlp_version", "2.0");
        recognizerDialog.setListener(recognizerListener);
        // A synthesizer init failure is reported the same way through synthesizerInitListener.
        synthesizer = SpeechSynthesizer.createSynthesizer(this, synthesizerInitListener);

        fab = findViewById(R.id.fab_voice);
        jsonText = findViewById(R.id.json_text);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens the dialog, and its results arrive in recognizerListener.
                recognizerDialog.show();
            }
        });
    }
}
