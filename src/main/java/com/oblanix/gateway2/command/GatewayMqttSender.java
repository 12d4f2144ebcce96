/*
 * Builds the gateway-bind request and sends it over MQTT. The eight arguments go into a fastjson
 * body, and a head carries the current App session with command code 3050. MessageBuilder joins
 * head and body into one JSON string, which MqttSender.sendCommand publishes.
 */
package com.oblanix.gateway2.command;

import android.content.Context;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttSender;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;

public class GatewayMqttSender {

    Context context;

    MqttSender mqttClient = null;

	private static volatile GatewayMqttSender instance;

	public GatewayMqttSender(Context context) {
		super();

		mqttClient = new MqttSender();
        this.context = context;
	}
	
	/**
	 * Lazy singleton: the Context from the first call is kept exactly as given and reused by every
	 * later send.
	 */
	public static GatewayMqttSender getInstance(Context context)
    {
        if(instance == null){
            synchronized(GatewayMqttSender.class){
                if(instance == null){
                    instance = new GatewayMqttSender(context);
                }
            }
        }
        return instance;
    }

    public void sendBindGateway(String gateway, String uniqueId, int type, int zonetype, int gid, String name, String account, String passwd) {

        JSONObject body = new JSONObject();
        body.put("gateway", gateway);
        body.put("uniqueId", uniqueId);
        body.put("type", type);
        body.put("zonetype", zonetype);
        body.put("gid", gid);
        body.put("name", name);
        body.put("account", account);
        body.put("passwd", passwd);

        MessageBuilder messageBuilder = new MessageBuilder();

        // The session is read from App on each call, so the head reflects whatever session App
        // holds at the moment of sending.
        MessageHead head = new MessageHead(App.getInstance().getSession(), "3050");
        messageBuilder.setHead(head);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendCommand(context, message);
    }
}
