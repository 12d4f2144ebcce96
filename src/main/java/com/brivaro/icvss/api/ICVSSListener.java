package com.brivaro.icvss.api;

import org.json.JSONObject;

/**
 * What the SDK tells the app: each reply or push (a JSON object with its "method"), a lost
 * connection, and the keep-alive result (4000 pong, 4002 no pong in time).
 */
public interface ICVSSListener {
    /**
     * The spelling stands as written, and every listener must override this exact name.
     */
    void onMeaasgeResponse(JSONObject json);

    void onDisconnect(int code);

    void onPingPong(int code);
}
