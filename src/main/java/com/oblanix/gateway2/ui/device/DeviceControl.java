/*
 * Runs a screen with three buttons, each sending a fixed message through the inherited
 * sendMqttMessage. Two buttons send an on/off command built with MessageHead and MessageBuilder,
 * and the third sends a ready-made password-change message. Responses are only passed on to the
 * base class.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oblanix.gateway2.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.MessageBuilder;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

public class DeviceControl extends BaseDeviceActivity {
    Button sendButton;
    Button sendButton2;
    Button sendButtonS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        setupToolbarTitle(getString(R.string.device_control));
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton2 = (Button) findViewById(R.id.btnSend2);
        sendButtonS= (Button) findViewById(R.id.btnsendS);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 as onOff, which sendOnOff maps to onoff 0, because only 255 maps to 1.
                sendOnOff("DEVICE_ID_PLACEHOLDER_1", "203.0.113.1",2);
            }
        });
        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnOff("DEVICE_ID_PLACEHOLDER_2", "203.0.113.2",2);
            }
        });
        sendButtonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChangePassword("DEVICE_ID_PLACEHOLDER_3", "ssl://203.0.113.3", 2);
            }
        });

    }

    @Override
    protected void onResponse(String response) {
        super.onResponse(response);


    }

    /**
     * Sends a fixed JSON string whose head names method 1004. The session string given as the last
     * argument is the same one written in the head.
     */
    private void sendChangePassword(String did, String host, int onOff) {

        String message = "{\"body\":{\"username\":\"10000000000\",\"password\":\"PASSWORD_PLACEHOLDER\",\"newPassword\":\"PASSWORD_PLACEHOLDER\"},\"head\":{\"method\":\"1004\",\"ts\":\"201510130202\",\"ukey\":\"1111111111111111111\",\"proto_version\":\"V1.0\",\"session\":\"session123\"}}";
        sendMqttMessage(did,host, message, "session123");
    }

    private void sendOnOff(String did, String host, int onOff) {
        // Method 3003 is the on/off command sent by this screen.
        MessageHead head = new MessageHead("UKEY_PLACEHOLDER", "3003");

        JSONArray endpoints = new JSONArray();
        JSONObject endpoint = new JSONObject();
        endpoint.put("endpoint", 1);
        // Only 255 gives onoff 1. Any other value, such as the 2 used by the buttons, gives 0.
        if (onOff == 255) {
            endpoint.put("onoff", 1);
        } else {
            endpoint.put("onoff", 0);
        }
        endpoints.add(endpoint);

        JSONObject device = new JSONObject();
        // The device id inside the body is always 1. did and host are used only to address the
        // message through sendMqttMessage.
        device.put("id", 1);
        device.put("endpoints", endpoints);

        JSONObject bodyObj = new JSONObject();
        bodyObj.put("device", device);

        MessageBuilder builder = new MessageBuilder();
        builder.setHead(head);
        // The builder joins the head and this body into one JSON string.
        String message = builder.toJsonWithBody(bodyObj);

        sendMqttMessage(did,host,message,"UKEY_PLACEHOLDER");
    }


}
