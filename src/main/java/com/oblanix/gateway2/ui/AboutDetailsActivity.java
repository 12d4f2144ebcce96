/*
 * Shows device, system, app version, build and server details and lets the user toggle two boolean
 * preferences. onCreate inflates the layout, then bindViews looks up the views, attaches the
 * switch listeners and fills in the values. The preference keys "offline_control" and
 * "doorlock_unwanted_pwd" are shared between the listeners that write them and populateInfo, which
 * reads them.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.util.AppInfoUtil;
import com.oblanix.gateway2.util.DeviceInfo;
import com.oblanix.gateway2.util.SharedPrefs;

public class AboutDetailsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_details);

        bindViews();
    }

    private TextView deviceInfoView;
    private TextView systemInfoView;
    private TextView appVersionView;
    private TextView serverView;
    private Switch offlineControlSwitch;
    private Switch doorlockUnwantedPwdSwitch;
    private TextView buildTypeView;
    private TextView buildTimeView;

    /**
     * Views must be looked up before setupSwitchListeners and populateInfo run, since both
     * dereference these fields; setContentView in onCreate must come first, or findViewById
     * returns null.
     */
    private void bindViews(){
        deviceInfoView = (TextView) findViewById(R.id.tv_device_info);
        systemInfoView = (TextView) findViewById(R.id.tv_system_info);
        appVersionView = (TextView) findViewById(R.id.tv_app_version);
        serverView = (TextView) findViewById(R.id.tv_server);
        offlineControlSwitch = (Switch) findViewById(R.id.switch_offline_control);
        doorlockUnwantedPwdSwitch = (Switch) findViewById(R.id.switch_doorlock_unwanted_pwd);
        buildTypeView = (TextView) findViewById(R.id.tv_build_type);
        buildTimeView = (TextView) findViewById(R.id.tv_build_time);

        // Listeners are attached before populateInfo sets the switches, so a setChecked that
        // changes a switch fires its listener, which stores the value just read and leaves the
        // preference as it was.
        setupSwitchListeners();
        populateInfo();
    }

    private void setupSwitchListeners(){
        offlineControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new state is read from the field rather than the b argument; both hold the
                // same value inside this callback.
                SharedPrefs.put(AboutDetailsActivity.this, "offline_control", offlineControlSwitch.isChecked());
            }
        });

        doorlockUnwantedPwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPrefs.put(AboutDetailsActivity.this, "doorlock_unwanted_pwd", doorlockUnwantedPwdSwitch.isChecked());
            }
        });
    }

    private void populateInfo(){
        String brand  =DeviceInfo.getInstance(this).getBrand();
        String model = DeviceInfo.getInstance(this).getModel();
        // append adds after any text the layout already puts in the view, so layout text "Device:
        // " with brand B and model M gives "Device: B M".
        deviceInfoView.append(brand + " " + model);

        String version = DeviceInfo.getInstance(this).getReleaseVersion();
        DeviceInfo.getInstance(this).getSdkVersion();
        systemInfoView.append(version);

        String appVersion =  AppInfoUtil.getVersionName(this);
        AppInfoUtil.getVersionCode(this);
        appVersionView.append(appVersion);

        // Build type and build time are fixed literals, not values read at runtime.
        buildTypeView.append("release");
        buildTimeView.append("2018\u5e745\u670810\u65e5 10:04:20");

        // The server line shows the mqtt_server_url string resource.
        serverView.append(getString(R.string.mqtt_server_url));

        // Both preferences default to false when never stored, so on a fresh install both switches
        // start off and no listener fires.
        boolean isOfflineEnabled = SharedPrefs.getBoolean(this, "offline_control", false);
        boolean doorlockUnwantedPwd = SharedPrefs.getBoolean(this, "doorlock_unwanted_pwd", false);
        offlineControlSwitch.setChecked(isOfflineEnabled);
        doorlockUnwantedPwdSwitch.setChecked(doorlockUnwantedPwd);
    }

}
