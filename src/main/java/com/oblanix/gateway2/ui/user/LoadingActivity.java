/*
 * Splash screen. On creation it initialises RemoteDBHelper data, shows the loading image through
 * Glide without its memory cache, points MQTT at the server address from string resources and
 * starts the MQTT service. After 2 seconds it opens LoginActivity and finishes itself.
 */
package com.oblanix.gateway2.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.io.database.RemoteDBHelper;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

public class LoadingActivity extends BaseActivity {


    /**
     * Forwarded to LoginActivity as the "isInternet" extra.
     */
    boolean internetAvailable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        RemoteDBHelper.getInstance().initData();
        ImageView imageView = (ImageView) findViewById(R.id.img_loading);
        // Skipping the memory cache makes Glide reload the image rather than reuse a cached copy.
        Glide.with(this).load(R.mipmap.loading_1).skipMemoryCache(true).into(imageView);
        startServices();

    }





    private void navigateToLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("isInternet", internetAvailable);
        startActivity(loginIntent);
        // Finishing means back from the login screen does not return to the splash.
        finish();
    }

    void startServices() {

        // The server address is set before the service starts, so the service starts with this
        // address.
        MqttServiceDelegate.updateServerIp(LoadingActivity.this, getString(R.string.mqtt_server_url));
        MqttServiceDelegate.startMqttService(currentActivity);

        // The 2000 ms delay is fixed; the jump to login does not wait for MQTT to connect.
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                navigateToLogin();
            }
        }, 2000);


    }


}
