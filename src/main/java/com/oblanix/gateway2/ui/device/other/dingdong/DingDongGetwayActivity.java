package com.oblanix.gateway2.ui.device.other.dingdong;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Device;
import com.oblanix.gateway2.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every gateway App knows, with no scan and no selection handling.
 */
public class DingDongGetwayActivity extends BaseActivity {
    private ListView gatewayList;
    private ArrayAdapter<Device> gatewayAdapter;
    List<Device> gateways = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_other_dingdonggetway);
        setupToolbarTitle(getString(R.string.choose_getway));
        registerMessageReceiver();
    }

    private void registerMessageReceiver() {
        gatewayList = (ListView) findViewById(R.id.lv_homepage_dingdonggateway);

        // The adapter wraps App's gateway list directly, so rows show whatever that list holds
        // when the screen draws.
        gatewayAdapter = new ArrayAdapter<Device>(this, R.layout.item_gateway_select, App.getInstance()
                .getGateways()) {
        };
        gatewayList.setAdapter(gatewayAdapter);
    }

}
