/*
 * Builds account requests for the server and sends each one over MQTT. Every method follows the
 * same steps: a MessageHead with a command code, a fastjson body, MessageBuilder.toJsonWithBody to
 * merge the two, then MqttSender. Requests made without a login use sendMessage with an explicit
 * key, taken from a caller-supplied token or from the head's own ukey. changePassword instead uses
 * the stored App session and sendCommand. All calls go through the singleton, so they share one
 * MqttSender and the application Context.
 */
package com.oblanix.gateway2.command;

import android.content.Context;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttSender;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;

public class ServerRequester {

    Context context;

    MqttSender mqttClient = null;

	private static volatile ServerRequester instance;

	public ServerRequester(Context context) {
		super();
        // Keeping the application Context rather than the caller's lets the singleton outlive any
        // Activity that first requested it.
        this.context = context.getApplicationContext();
		mqttClient = new MqttSender();
	}
	
	/**
	 * Lazy, double-checked singleton: only the first caller's Context is used, and the constructor
	 * reduces it to its application Context.
	 */
	public static ServerRequester getInstance(Context context)
    {
        if(instance == null){
            synchronized(ServerRequester.class){
                if(instance == null){
                    instance = new ServerRequester(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the caller-supplied token both in the head and as the sendMessage key, instead of the
     * stored session.
     */
    public void registerAccount(String account, String password, String pushid, int type, String token) {

        MessageHead messageHead = new MessageHead(token, "1002");

        JSONObject body = new JSONObject();
        body.put("username", account);
        body.put("password", password);
        body.put("pushid", pushid);
        body.put("type", type);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, token);
    }

    /**
     * Follows the registerAccount pattern: the caller's token serves both as the head value and as
     * the sendMessage key.
     */
    public void resetPassword(String account, String newPassword, String token) {

        MessageHead head = new MessageHead(token, "1009");

        JSONObject body = new JSONObject();
        body.put("username", account);
        // The key is newPassword here but newpassword in changePassword. JSON keys are matched
        // case-sensitively, so each must stay exactly as written.
        body.put("newPassword", newPassword);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(head);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, token);
    }
    
    public void requestVCode(String phonenum) {

        // The one-argument head holds no session. The key passed to sendMessage is read back from
        // this head with getUkey, so the head must exist before sending.
        MessageHead messageHead = new MessageHead("1000");

        JSONObject body = new JSONObject();
        body.put("phonenum", phonenum);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, messageHead.getUkey());
    }

    public void verifyVCode(String phonenum, String vcode) {

        // Uses the same phonenum key as requestVCode and adds vcode. The request is keyed by this
        // new head's getUkey, not by requestVCode's head.
        MessageHead messageHead = new MessageHead("1001");

        JSONObject body = new JSONObject();
        body.put("phonenum", phonenum);
        body.put("vcode", vcode);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, messageHead.getUkey());
    }

    public void queryUser(String username) {

        MessageHead messageHead = new MessageHead("1007");

        JSONObject body = new JSONObject();
        body.put("username", username);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, messageHead.getUkey());
    }

    public void verifyUserVCode(String username, String vcode) {
        // Same shape as verifyVCode, but the body identifies the user by username instead of
        // phonenum.
        MessageHead messageHead = new MessageHead("1008");

        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("vcode", vcode);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, messageHead.getUkey());
    }

    public void signIn(String username, String password) {
        MessageHead messageHead = new MessageHead("100A");

        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        // The type is fixed at 1 here, whereas registerAccount takes it from its caller.
        body.put("type", 1);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendMessage(context, message, messageHead.getUkey());
    }

    public void changePassword(String username, String password, String newpassword) {
        // Unlike the pre-login requests, this needs an existing session and goes through
        // sendCommand instead of sendMessage.
        MessageHead messageHead = new MessageHead(App.getInstance().getSession(), "1005");

        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("password", password);
        body.put("newpassword", newpassword);

        MessageBuilder messageBuilder = new MessageBuilder();
        messageBuilder.setHead(messageHead);

        String message = messageBuilder.toJsonWithBody(body);

        mqttClient.sendCommand(context, message);
    }
}
