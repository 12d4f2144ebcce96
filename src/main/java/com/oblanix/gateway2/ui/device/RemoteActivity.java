/*
 * Entry screen for an infrared remote sub-device, from which the user opens a TV, air-conditioner
 * or set-top-box remote or the key-learning screen. onCreate loads the device from the "device"
 * extra and seeds five air-conditioner state strings from RemoteDBHelper, looked up by the device
 * id. The air-conditioner button passes these strings to RemoteControlActivity. onActivityResult
 * copies back any non-empty values the child screen returns, so the next air-conditioner launch
 * starts from the last returned state.
 */
package com.oblanix.gateway2.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.io.database.Remote;
import com.oblanix.gateway2.io.database.RemoteDBHelper;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import org.apache.commons.lang3.StringUtils;

/**
 * 网关子设备-红外遥控器界面
 */
public class RemoteActivity extends BaseDeviceActivity {
    /**
     * Last known air-conditioner state. These are set in onCreate from the database record and
     * updated in onActivityResult.
     */
    String remoteState, remoteMode, airVolume, windDirection, temperature;
    RemoteDevice remoteDevice;
    /**
     * Remote kind sent as the "number" extra: 1 for TV, 2 for air conditioner, 0 for set-top box,
     * as the inline comments below state.
     */
    int number;
    String deviceId;
    Remote remote;
    private ImageView tvButton, acButton, stbButton, learnButton;
    String TAG = "RemoteActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and result code as long as an intent came back. Each field is
        // replaced only when the returned value is non-empty, so a child that leaves out a key
        // keeps the previous value.
        if (data != null) {
            String winddirection = data.getStringExtra("remote_winddirection");
            String mode = data.getStringExtra("remote_mode");
            String airvolume = data.getStringExtra("remote_airvolume");
            // Only the first two characters of the returned temperature are kept, so "26.5" is
            // stored as "26".
            String temperature = data.getStringExtra("remote_temperature").substring(0, 2);
            String state = data.getStringExtra("remote_state");
            if (StringUtils.isNotEmpty(state)) {
                remoteState = state;
            }
            if (StringUtils.isNotEmpty(mode)) {
                remoteMode = mode;
            }
            if (StringUtils.isNotEmpty(airvolume)) {
                airVolume = airvolume;
            }
            if (StringUtils.isNotEmpty(winddirection)) {
                windDirection = winddirection;
            }
            if (StringUtils.isNotEmpty(temperature)) {
                this.temperature = temperature;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_remote);
        remoteDevice = (RemoteDevice) this.getIntent().getSerializableExtra("device");
        setupToolbarTitle(remoteDevice.getName());
        device = remoteDevice;
        //获取空调温度
        deviceId = new String(String.valueOf(remoteDevice.getId()));
        remote = RemoteDBHelper.getInstance().getACInfo(deviceId);
        remoteState = remote.getRemote_state();
        remoteMode = remote.getRemote_mode();
        airVolume = remote.getRemote_airvolume();
        windDirection = remote.getRemote_winddirection();
        temperature = remote.getRemote_temperature();
        tvButton = (ImageView) findViewById(R.id.tv);
        acButton = (ImageView) findViewById(R.id.ac);
        stbButton = (ImageView) findViewById(R.id.stb);
        learnButton = (ImageView) findViewById(R.id.learn);

        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TV and set-top-box launches carry only number and device; only the
                // air-conditioner launch also carries the five state extras.
                Intent intent = new Intent(RemoteActivity.this, RemoteControlActivity.class);
                number = 1;
                intent.putExtra("number", number);//告知遥控器的界面为电视
                intent.putExtra("device", remoteDevice);
                startActivityForResult(intent, 1);
            }
        });

        acButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RemoteActivity.this, RemoteControlActivity.class);
                number = 2;
                // These keys match the ones read back in onActivityResult, so the values travel to
                // the child screen and back.
                intent.putExtra("remote_winddirection", windDirection);//风向
                intent.putExtra("remote_mode", remoteMode);//模式
                intent.putExtra("remote_airvolume", airVolume);//风量
                intent.putExtra("remote_temperature", temperature);//温度
                intent.putExtra("remote_state", remoteState);//空调配对后的状态
                intent.putExtra("number", number);//告知遥控器的界面为空调
                intent.putExtra("device", remoteDevice);
                // Each button uses its own request code, 1 to 4, but onActivityResult does not
                // check them.
                startActivityForResult(intent, 2);
            }
        });
        stbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RemoteActivity.this, RemoteControlActivity.class);
                number = 0;
                intent.putExtra("number", number);//告知遥控器的界面为机顶盒
                intent.putExtra("device", remoteDevice);
                startActivityForResult(intent, 3);
            }
        });
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The learning screen gets only the device; any intent it returns goes through the
                // same onActivityResult as the remotes.
                Intent intent = new Intent(RemoteActivity.this, RemoteLearnActivity.class);
                intent.putExtra("device", remoteDevice);
                startActivityForResult(intent, 4);
            }
        });
    }
}
