/*
 * Runs MqttService against a real Moquette broker on a free local port, with a paho client on the
 * cloud side. A request the app sends on YOUR_MQTT_TOPIC_ID must reach that client. A message the
 * client publishes on the app's subscribed topic must come back to a MessageReceiver through the
 * app's broadcast. startBroker runs before each test and stopBroker after it.
 */
package com.oblanix.gateway2.io.scoket.mqtt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {
    private final Server broker = new Server();
    private String url;
    private MqttClient cloud;

    @Before
    public void startBroker() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed again so the
        // broker can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // With no persistence and anonymous access allowed, the broker needs no store and the
        // clients need no credentials.
        config.setProperty("persistence_enabled", "false");
        config.setProperty("allow_anonymous", "true");
        broker.startServer(config);
        url = "tcp://127.0.0.1:" + port;
        cloud = new MqttClient(url, "cloud", new MemoryPersistence());
        cloud.connect();
    }

    @After
    public void stopBroker() throws Exception {
        cloud.disconnect();
        broker.stopServer();
    }

    @Test
    public void publishesRequestsAndBroadcastsReplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Capacity one, as the test expects a single request.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        cloud.subscribe("YOUR_MQTT_TOPIC_ID", (topic, message) -> requests.add(new String(message.getPayload())));
        // The listener writes into an array because a lambda can capture only effectively final
        // locals; index 0 holds the topic and index 1 the payload.
        final String[] reply = new String[2];
        MqttServiceDelegate.MessageReceiver receiver = new MqttServiceDelegate.MessageReceiver();
        receiver.addListener((topic, message) -> {
            reply[0] = topic;
            reply[1] = new String(message);
        });
        app.registerReceiver(receiver, new IntentFilter("com.qonect.services.mqtt.MSGRECVD"));

        ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create();
        MqttServiceDelegate.updateServerIp(app, url);
        MqttServiceDelegate.subscribeTopic(app, "ukey-topic");
        String request = new MessageBuilder().setHead(new MessageHead("100A")).toJsonWithBody(new JSONObject());
        MqttServiceDelegate.sendMessage(app, url, "YOUR_MQTT_TOPIC_ID", request.getBytes());
        // The delegate calls queue service intents on the application, which Robolectric records
        // without running. Each one is handed to the service's startCommand in order until none
        // are left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }

        // Waits up to 10 s for the request to pass through the broker to the cloud client.
        String received = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        assertEquals("100A", JSON.parseObject(received).getJSONObject("head").getString("method"));

        // Published with QoS 1 and not retained.
        cloud.publish("ukey-topic", "{\"head\":{\"method\":\"100A\",\"status\":0}}".getBytes(), 1, false);
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so the
        // broadcast reaches the receiver.
        for (int i = 0; i < 100 && reply[1] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ukey-topic", reply[0]);
        assertEquals(0, JSON.parseObject(reply[1]).getJSONObject("head").getIntValue("status"));
        service.destroy();
    }
}
