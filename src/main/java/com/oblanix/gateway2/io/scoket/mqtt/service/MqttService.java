/*
 * Runs one Paho MqttAsyncClient from onStartCommand calls. A changed broker URL tears the old
 * client down, and a missing client is built and connected, falling back to the mqtt_server_url
 * string resource. Subscribed topics are kept in a set and outgoing messages in a queue, so
 * onConnected can replay both once the broker accepts the connection. Paho callbacks arrive on
 * their own threads and take the service's monitor before they touch client, topics or pending.
 * deliveryComplete first hops to the main looper.
 */
package com.oblanix.gateway2.io.scoket.mqtt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.oblanix.gateway2.R;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the app's one MQTT connection (Paho) and is driven by intents: UPDATE_IP_MSG sets the broker
 * URL and connects, TOPIC subscribes, SENDMSG publishes (held until connected). Messages that
 * arrive are broadcast as MSGRECVD, every status change and every start command as STATUS.
 */
public class MqttService extends Service {
    /**
     * Every intent action and extra name the service reads or broadcasts starts with this prefix,
     * so receivers must build the same strings.
     */
    private static final String PREFIX = "com.qonect.services.mqtt.";

    /**
     * Sent across as the ordinal, so the order is part of the contract.
     */
    public enum ConnectionStatus {
        INITIAL,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT,
        NOTCONNECTED_DATADISABLED,
        NOTCONNECTED_UNKNOWNREASON
    }

    /**
     * Volatile because connectionLost writes it through broadcastStatus from a Paho thread without
     * taking the monitor.
     */
    private volatile ConnectionStatus status = ConnectionStatus.INITIAL;
    private String serverUrl;
    private MqttAsyncClient client;
    /**
     * Topics to subscribe again after every connect. The set drops a repeated TOPIC request and
     * keeps the first-seen order.
     */
    private final Set<String> topics = new LinkedHashSet<>();
    /**
     * Each entry is {topic, payload}. An entry leaves the head only after publish returns, so a
     * failed publish leaves it queued for the next flush.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // Only a URL different from the current one drops the client, so the block below
        // reconnects to it. Sending the same URL again leaves a live connection alone.
        String url = intent == null ? null : intent.getStringExtra(PREFIX + "UPDATE_IP_MSG");
        if (url != null && !url.equals(serverUrl)) {
            serverUrl = url;
            disconnect();
        }
        // Also reached after a failed attempt has set client to null, so any later start command
        // retries the connection.
        if (client == null) {
            connect(serverUrl != null ? serverUrl : getString(R.string.mqtt_server_url));
        }
        String action = intent == null ? null : intent.getAction();
        String topic = intent == null ? null : intent.getStringExtra(PREFIX + "SENDMSG_TOPIC");
        // Subscribes at once only while connected; otherwise onConnected picks the topic up from
        // the set.
        if ((PREFIX + "TOPIC").equals(action) && topic != null) {
            topics.add(topic);
            if (status == ConnectionStatus.CONNECTED) {
                subscribe(topic);
            }
        } else if ((PREFIX + "SENDMSG").equals(action) && topic != null) {
            // Queued in every case, behind any messages already held, so publish order matches
            // request order.
            pending.add(new Object[]{topic, intent.getByteArrayExtra(PREFIX + "SENDMSG_MSG")});
            if (status == ConnectionStatus.CONNECTED) {
                flush();
            }
        }
        // Every start command echoes the current status, so a new receiver learns the state
        // without waiting for a change.
        broadcastStatus(status, "");
        // With START_STICKY the system may restart the service with a null intent, which the null
        // checks above allow for.
        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        disconnect();
        broadcastStatus(ConnectionStatus.NOTCONNECTED_USERDISCONNECT, "");
        super.onDestroy();
    }

    private void connect(String url) {
        try {
            // System.nanoTime gives each attempt its own client id. MemoryPersistence keeps
            // in-flight QoS 1 state only in memory.
            client = new MqttAsyncClient(url, "gateway2-" + System.nanoTime(), new MemoryPersistence());
            // Captured so that a late failure of this attempt can tell whether client has been
            // replaced since.
            final MqttAsyncClient attempt = client;
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    onConnected();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    broadcastStatus(ConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET, String.valueOf(cause));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    Intent intent = new Intent(PREFIX + "MSGRECVD");
                    intent.putExtra(PREFIX + "MSGRECVD_TOPIC", topic);
                    intent.putExtra(PREFIX + "MSGRECVD_MSG", message.getPayload());
                    sendBroadcast(intent);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // Posted to the main looper instead of running on the Paho thread;
                    // flushIfConnected then takes the monitor itself.
                    handler.post(MqttService.this::flushIfConnected);
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // Automatic reconnect with a clean session makes the broker forget subscriptions,
            // which is why connectComplete leads to a full resubscribe.
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            // Broadcast before connect is issued, so a CONNECTED or failure status from the
            // callbacks comes after it.
            broadcastStatus(ConnectionStatus.CONNECTING, url);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    synchronized (MqttService.this) {
                        // A stale attempt, replaced after a URL change, must neither clear the
                        // newer client nor report its own failure.
                        if (client != attempt) {
                            return;
                        }
                        broadcastStatus(ConnectionStatus.NOTCONNECTED_UNKNOWNREASON, String.valueOf(exception));
                        // Cleared so that the next start command builds a new client.
                        client = null;
                    }
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            // The constructor throws IllegalArgumentException for a malformed URL, for example.
            // Clearing client lets a later start command try again.
            client = null;
            broadcastStatus(ConnectionStatus.NOTCONNECTED_UNKNOWNREASON, String.valueOf(e));
        }
    }

    /**
     * Also runs after an automatic reconnect, which starts a clean session: the topics are
     * subscribed again.
     */
    private synchronized void onConnected() {
        broadcastStatus(ConnectionStatus.CONNECTED, "");
        for (String topic : topics) {
            subscribe(topic);
        }
        // Sends the messages queued while disconnected, oldest first.
        flush();
    }

    private void subscribe(String topic) {
        try {
            // QoS 1. A failure is only printed, and the topic stays in the set for the next
            // connect.
            client.subscribe(topic, 1);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /** Sends what a full in-flight window held back, once a delivery has made room. */
    private synchronized void flushIfConnected() {
        if (status == ConnectionStatus.CONNECTED) {
            flush();
        }
    }

    private void flush() {
        try {
            // Stops at the first MqttException, such as a full in-flight window. The head entry
            // stays queued for a later flush.
            while (!pending.isEmpty()) {
                Object[] message = pending.get(0);
                // QoS 1, not retained.
                client.publish((String) message[0], (byte[]) message[1], 1, false);
                pending.remove(0);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void disconnect() {
        if (client != null) {
            try {
                // Quiesce time 0 ms, then wait up to 1000 ms for the disconnect. client is set to
                // null even if either call throws.
                client.disconnectForcibly(0, 1000);
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            client = null;
        }
    }

    private void broadcastStatus(ConnectionStatus newStatus, String msg) {
        // Only this method assigns status after start, so status always matches the last STATUS
        // broadcast.
        status = newStatus;
        Intent intent = new Intent(PREFIX + "STATUS");
        // Receivers get the ordinal, for example 2 for CONNECTED, so reordering the enum changes
        // what they decode.
        intent.putExtra(PREFIX + "STATUS_CODE", newStatus.ordinal());
        intent.putExtra(PREFIX + "STATUS_MSG", msg);
        sendBroadcast(intent);
    }
}
