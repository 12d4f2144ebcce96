/*
 * Wraps one ICVSSUserInstance for the Dingdong integration. The constructor takes it from
 * UserInstanceHolder, handing over this listener, and login signs an account in with the server
 * address and app key read from string resources. The same object implements the ICVSS callbacks.
 * Each message response is logged through AnalyticsHandler and rebroadcast on the default EventBus
 * as a TextPair, so UI code subscribes to the bus instead of to the SDK.
 */
package com.oblanix.gateway2.command;

import android.content.Context;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.device.other.dingdong.UserInstanceHolder;
import com.dialog.log.AnalyticsHandler;
import com.brivaro.icvss.api.ICVSSListener;
import com.brivaro.icvss.api.ICVSSUserInstance;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DingdongListener implements ICVSSListener {

    private static DingdongListener instance;

    ICVSSUserInstance userInstance;

    private Context context;

    public DingdongListener(Context context) {
        this.context = context;
        userInstance = UserInstanceHolder.getInstance(this).getUserInstance();
    }

    /**
     * Double-checked lazy singleton: the Context given on the first call is the one kept for good,
     * and Contexts passed on later calls are ignored.
     */
    public static DingdongListener getInstance(Context context)
    {
        if(instance == null){
            synchronized(DingdongListener.class){
                if(instance == null){
                    instance = new DingdongListener(context);
                }
            }
        }
        return instance;
    }

    public void login(String account) {

        if (account != null) {
            // Accounts longer than 32 characters are cut down to their first 30
            if (account != null && account.length() > 32) {
                // With this rule a 33-character account becomes 30 characters, while a 31- or
                // 32-character account is sent unchanged.
                account = account.substring(0, 30);
            }
            try {
                userInstance.brivaroLogin(context, context.getString(R.string.icvss_server_address), account, context.getString(R.string.icvss_app_key));
            } catch (Exception e) {
                // Only exceptions thrown synchronously by brivaroLogin reach here; this Toast call
                // is not moved to the UI thread.
                Toast.makeText(context, R.string.dingdong_login_fail, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

    public ICVSSUserInstance getUserInstance() {
        return userInstance;
    }

    @Override
    public void onMeaasgeResponse(JSONObject jsonObject) {
        AnalyticsHandler.log(jsonObject.toString());

        // Subscribers tell these payloads apart by the key bus_dingdong_device and receive the raw
        // JSON text, not a parsed object.
        EventBus.getDefault().post(new TextPair("bus_dingdong_device", jsonObject.toString()));

    }

    @Override
    public void onPingPong(int i) {

    }

    @Override
    public void onDisconnect(int i) {

    }
}
