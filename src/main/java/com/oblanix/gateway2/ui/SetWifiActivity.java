/*
 * Shows the name of a Wi-Fi network handed in by the caller, takes a password, and passes the
 * network to GatewayScanner.bridgeWifi. On submit the trimmed password is stored on the
 * WifiNetwork, sendTask is posted to a new background thread with a 5 second delay, and the screen
 * returns RESULT_OK and finishes at once, before the send runs.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.util.GatewayScanner;
import com.oblanix.gateway2.process.model.WifiNetwork;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class SetWifiActivity extends BaseActivity {

    private Button submitButton;
    private EditText wifiNameInput;
    private EditText passwordInput;
    private WifiNetwork wifiConfig;

    private Runnable sendTask = new Runnable() {

        @Override
        public void run() {
            // Runs on the background thread and reads wifiConfig as it stands when the delay ends.
            GatewayScanner.getInstance(SetWifiActivity.this.currentActivity).bridgeWifi(wifiConfig);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set);
        setupToolbarTitle(getResources().getString(R.string.wifi_password));
        // initViews must run before loadWifiConfig, which writes the network name into the name
        // field.
        initViews();
        initListeners();
        loadWifiConfig();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initViews() {
        wifiNameInput = (EditText) findViewById(R.id.et_wifiName);
        passwordInput = (EditText) findViewById(R.id.et_password);
        submitButton = (Button) findViewById(R.id.btn_sumbmit);
    }

    private void initListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name field is only displayed; just the password is copied onto wifiConfig,
                // the object sendTask later reads.
                wifiConfig.setKey(passwordInput.getText().toString().trim());
                sendWifiConfig();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Reads the Wi-Fi network passed in and shows its name
    private void loadWifiConfig() {
        wifiConfig = (WifiNetwork) getIntent().getSerializableExtra("wifiinfo");
        wifiNameInput.setText(wifiConfig.getEssid());
    }

    // Sends the Wi-Fi settings on a background thread after a 5 second delay
    protected void sendWifiConfig() {
        HandlerThread thread = new HandlerThread("doTask");
        thread.start();
        new Handler(thread.getLooper()).postDelayed(sendTask, 5000L);


    }

}
