/*
 * Checks that speech recognised from the Home voice button reaches the gateway as a B001 message
 * and that the gateway's answer takes effect. A recognition service is registered with the package
 * manager, recognizer results are faked through its shadow, and the outgoing MQTT payload is read
 * from the service intent the app starts.
 */
package com.oblanix.gateway2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.oblanix.gateway2.AppDriver;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.server.CloudServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Home voice button: the recognised text goes to the gateway as B001; the gateway acts on it or its refusal is shown. */
@RunWith(RobolectricTestRunner.class)
public class HomeVoiceTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void spokenCommandGoesToTheGatewayAsB001() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // With a service answering RecognitionService.SERVICE_INTERFACE registered, the platform
        // reports speech recognition as available.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        driver.startCloud();
        MainActivity main = driver.signIn();

        say(main, "打开Ceiling light");
        // Outgoing messages are started as a service intent whose byte-array extra carries the
        // JSON payload.
        Intent sent = shadowOf(app).peekNextStartedService();
        String message = new String(sent.getByteArrayExtra("com.qonect.services.mqtt.SENDMSG_MSG"));
        assertTrue(message, message.contains("\"method\":\"B001\"") && message.contains("\"text\":\"打开Ceiling light\""));
        // The gateway's first device is switched on, onoff 1, once the command is acted on.
        driver.waitUntil(() -> CloudServer.state().getJSONArray("gateways").getJSONObject(0).getJSONArray("devices")
                .getJSONObject(0).getJSONObject("status").getIntValue("onoff") == 1);

        say(main, "打开 the garage");
        // Text naming no known device comes back as the device_is_not_existed toast.
        driver.waitUntil(() -> main.getString(R.string.device_is_not_existed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void say(MainActivity main, String text) {
        // The click comes first so a recognizer exists for getLatestSpeechRecognizer; the bundle
        // holds the text as its only candidate.
        main.findViewById(R.id.fab_voice).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }
}
