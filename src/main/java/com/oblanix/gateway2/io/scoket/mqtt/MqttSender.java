/*
 * Wraps MqttServiceDelegate calls that send text payloads as bytes. sendMessage first checks the
 * App link flag and only shows a toast when unlinked. Otherwise it subscribes to the given topic
 * and then publishes to a fixed topic. The other methods publish without checking the flag.
 */
package com.oblanix.gateway2.io.scoket.mqtt;

import android.content.Context;

import com.dialog.log.AnalyticsHandler;
import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.command.ToastHelper;

public class MqttSender {

    public void sendMessage(Context context, String message, String subscribeToTopic) {

        // When unlinked, nothing is subscribed or sent, and only the toast shows.
        if (!App.getInstance().getLinked()){
            ToastHelper.getInstance().showToast(context, context.getString(R.string.link_mistake));
        }else {
                // The subscribe intent is started before the publish intent.
                MqttServiceDelegate.subscribeToTopic(context, context.getString(R.string.mqtt_server_url), subscribeToTopic);
                MqttServiceDelegate.sendMessage(context, context.getString(R.string.mqtt_server_url), "YOUR_MQTT_TOPIC_ID", message.getBytes());
                AnalyticsHandler.log("sendMessage() called with: context = [" + context + "], message = [" + message + "], subscribeToTopic = [" + subscribeToTopic + "]");
        }

    }

    /**
     * Unlike sendMessage, this sends even when the link flag is false.
     */
    public void sendCommand(Context context, String message) {

        MqttServiceDelegate.sendMessage(context, context.getString(R.string.mqtt_server_url), "YOUR_MQTT_TOPIC_ID", message.getBytes());
        AnalyticsHandler.log(message);


    }
    /**
     * Publishes to a topic the caller chooses, with no link check. publishToTopicAgain has the
     * same body.
     */
    public void publishToTopic(Context context, String message,String topic) {
        MqttServiceDelegate.sendMessage(context, context.getString(R.string.mqtt_server_url), topic, message.getBytes());
    }


    public void publishToTopicAgain(Context context, String message,String topic) {
        MqttServiceDelegate.sendMessage(context, context.getString(R.string.mqtt_server_url), topic, message.getBytes());
    }

}
