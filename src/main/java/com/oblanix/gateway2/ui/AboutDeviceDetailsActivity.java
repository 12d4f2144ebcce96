/*
 * Shows version details reported by a gateway device. initViews reads the device id and gateway id
 * from the launching intent and passes them to the shared GatewayCommandSender. onResponse,
 * overridden from BaseActivity, parses each reply it is given. For a successful method "3016"
 * reply, it appends the gateway, app, stack, hardware, firmware and software versions to their
 * views on the UI thread.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;

public class AboutDeviceDetailsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_device_details);
        initViews();
    }

    private String gatewayId;
    private TextView gatewayIdView;
    private TextView gatewayFirmwareView, gatewaySoftwareView;
    private TextView appVersionView;
    private TextView stackVersionView;
    private TextView hardwareVersionView;

    private int deviceId;

    private void initViews() {
        gatewayIdView = (TextView) findViewById(R.id.tv_gateway_id);
        gatewayFirmwareView = (TextView) findViewById(R.id.tv_gateway_firmware);
        gatewaySoftwareView = (TextView) findViewById(R.id.tv_gateway_software);
        appVersionView = (TextView) findViewById(R.id.tv_app_version);
        stackVersionView = (TextView) findViewById(R.id.tv_stack_version);
        hardwareVersionView = (TextView) findViewById(R.id.tv_hardware_version);

        // If the extras are missing, deviceId is 0 and gatewayId is null, and both are passed on
        // unchanged.
        deviceId = getIntent().getIntExtra("deviceid", 0);
        gatewayId = getIntent().getStringExtra("gatewayid");
        GatewayCommandSender.getInstance(getApplicationContext()).setDeviceGateway(deviceId,gatewayId);

    }


    @Override
    protected void onResponse(String json) {
        super.onResponse(json);

        // When parseGateway returns null, the response is ignored.
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container!=null)
        {
            // Only status 0 with method "3016" fills the views. Status 0 with any other method is
            // ignored, and a nonzero status, such as 5, goes to ToastHelper.showError instead.
            if (container.getHead().getStatus() == 0 && container.getHead().getMethod().equals("3016")) {
                JSON.parseObject(json).getJSONObject("body").getJSONObject("status");
                JSON.parseObject(json).getJSONObject("body").getInteger("id").intValue();
                // Each value is read from the "body" object, and final locals let the Runnable
                // below capture it.
                final String gateway = JSON.parseObject(json).getJSONObject("body").getString("gateway");
                final String appVersion = JSON.parseObject(json).getJSONObject("body").getString("app_version");
                final String stackVersion = JSON.parseObject(json).getJSONObject("body").getString("stack_version");
                final String hardware = JSON.parseObject(json).getJSONObject("body").getString("hardware");
                final String gwFirmware = JSON.parseObject(json).getJSONObject("body").getString("gw_firmware");
                final String gwSoftware = JSON.parseObject(json).getJSONObject("body").getString("gw_software");
                // View changes are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivered the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // append keeps existing text, so each successful 3016 reply adds its
                        // values again after what is already shown.
                        gatewayIdView.append(gateway);
                        appVersionView.append(appVersion);
                        stackVersionView.append(stackVersion);
                        hardwareVersionView.append(hardware);
                        gatewayFirmwareView.append(gwFirmware);
                        gatewaySoftwareView.append(gwSoftware);
                    }
                });
            }
            else if (container.getHead().getStatus() != 0)
                ToastHelper.showError(currentActivity,container.getHead().getStatus());
        }

    }
}
