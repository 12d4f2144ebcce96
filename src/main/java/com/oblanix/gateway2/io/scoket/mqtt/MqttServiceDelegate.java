/*
 * Turns each MQTT operation into an Intent sent to MqttService through startService. An action
 * string and extras say what to do, and the service carries out the work after the call returns.
 * Two BroadcastReceiver classes reverse the flow. They unpack received-message and
 * connection-status broadcasts from their extras and pass each one to every registered listener in
 * the order it was added.
 */
package com.oblanix.gateway2.io.scoket.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dialog.log.AnalyticsHandler;
import com.oblanix.gateway2.io.scoket.mqtt.service.MqttService;

import java.util.ArrayList;
import java.util.List;

public class MqttServiceDelegate {

    public interface MessageListener {
        void onMessageReceived(String topic, byte[] message);
    }

    public static class MessageReceiver extends BroadcastReceiver {
        private List<MessageListener> messageListeners = new ArrayList<>();

        /**
         * Listeners are deduplicated by equals, so adding the same listener twice registers it
         * once.
         */
        public void addListener(MessageListener l) {
            if (!messageListeners.contains(l)) {
                messageListeners.add(l);
            }
        }

        public void removeListener(MessageListener l) {
            if (messageListeners.contains(l)) {
                messageListeners.remove(l);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle notificationData = intent.getExtras();
            // An intent without extras makes getExtras return null, and the next line throws.
            String topic = notificationData.getString("com.qonect.services.mqtt.MSGRECVD_TOPIC");
            byte[] message = notificationData
                    .getByteArray("com.qonect.services.mqtt.MSGRECVD_MSG");
            // Every listener gets the same byte array, so changes one listener makes are seen by
            // later ones. A listener removing itself during this loop throws
            // ConcurrentModificationException.
            for (MessageListener l : messageListeners) {
                String str = new String(message);
                l.onMessageReceived(topic, message);
            }
        }
    }


    /**
     * Starts the service with no action or extras.
     */
    public static void startMqttService(Context context) {
        Intent svc = new Intent(context, MqttService.class);
        context.startService(svc);
    }

    /**
     * Sends the new server IP as an extra on an intent with no action.
     */
    public static void updateServerIp(Context context, String serverIp) {
        Intent svc = new Intent(context, MqttService.class);
        svc.putExtra("com.qonect.services.mqtt.UPDATE_IP_MSG", serverIp);
        context.startService(svc);
    }

    public static void stopMqttService(Context context) {
        Intent svc = new Intent(context, MqttService.class);
        context.stopService(svc);
    }

    /**
     * The topic and payload travel as extras under the SENDMSG action.
     */
    public static void sendMessage(Context context, String url, String topic, byte[] payload) {
        Intent svc = new Intent(context, MqttService.class);
        svc.setAction("com.qonect.services.mqtt.SENDMSG");
        svc.putExtra("com.qonect.services.mqtt.SENDMSG_TOPIC", topic);
        svc.putExtra("com.qonect.services.mqtt.SENDMSG_MSG", payload);
        context.startService(svc);
    }

    /**
     * Builds the same TOPIC intent as subscribeToTopic, but without the log call.
     */
    public static void subscribeTopic(Context context, String topic) {
        Intent svc = new Intent(context, MqttService.class);
        svc.setAction("com.qonect.services.mqtt.TOPIC");
        svc.putExtra("com.qonect.services.mqtt.SENDMSG_TOPIC", topic);
        context.startService(svc);
    }


    public static void subscribeToTopic(Context context, String url, String topic) {
        AnalyticsHandler.log("subscribeToTopic() called with: context = [" + context + "], ip = [" + url + "], topic = [" + topic + "]");
        Intent svc = new Intent(context, MqttService.class);
        svc.setAction("com.qonect.services.mqtt.TOPIC");
        svc.putExtra("com.qonect.services.mqtt.SENDMSG_TOPIC", topic);
        context.startService(svc);
    }


    public static class StatusReceiver extends BroadcastReceiver {
        private List<StatusListener> statusListeners = new ArrayList<>();

        public void addListener(StatusListener l) {
            if (!statusListeners.contains(l)) {
                statusListeners.add(l);
            }
        }

        public void removeListener(StatusListener l) {
            if (statusListeners.contains(l)) {
                statusListeners.remove(l);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle notificationData = intent.getExtras();
            int code = notificationData.getInt("com.qonect.services.mqtt.STATUS_CODE");
            // The status code is used as an ordinal into the enum's declared constants. Code 0
            // maps to the first constant, and a code outside the range throws
            // ArrayIndexOutOfBoundsException.
            MqttService.ConnectionStatus status = MqttService.ConnectionStatus.class.getEnumConstants()[code];
            String msg = notificationData.getString("com.qonect.services.mqtt.STATUS_MSG");
            // Listeners are called in the order they were added.
            for (StatusListener l : statusListeners) {
                l.onStatusChanged(status, msg);
            }
        }

    }

    public interface StatusListener {
        void onStatusChanged(MqttService.ConnectionStatus status, String msg);
    }
}
