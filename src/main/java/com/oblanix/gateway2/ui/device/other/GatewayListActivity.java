/*
 * Lists the gateways App holds and opens a device list for the one tapped. The adapter works
 * directly on App's gateway list and shows each gateway by its name rather than its toString text.
 * The "devices_type" extra is read once while the views are set up and fixes which screen every
 * tap opens. The chosen screen gets the tapped gateway's id under "gatewayId".
 */
package com.oblanix.gateway2.ui.device.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.activity.CameraListActivity;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.device.other.dingdong.DingdongListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every gateway App knows. A tap opens the doorbell list, or the camera list when the extra
 * "devices_type" is the camera zone type, for that gateway.
 */
public class GatewayListActivity extends BaseActivity {
    private ListView gatewayList;
    private ArrayAdapter<Gateway> gatewayAdapter;
    List<Gateway> gateways = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_other_dingdonggetway);
        setupToolbarTitle(getString(R.string.choose_getway));
        // Runs after setContentView because initViews looks up the list in that layout.
        initViews();
    }

    private void initViews() {
        gatewayList = (ListView) findViewById(R.id.lv_homepage_dingdonggateway);

        gatewayAdapter = new ArrayAdapter<Gateway>(this, R.layout.item_gateway_select, App.getInstance()
                .getGateways()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates item_gateway_select and fills it with toString; the text
                // is then replaced by the name, which needs that layout's root to be a TextView or
                // the cast fails.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        gatewayList.setAdapter(gatewayAdapter);
        // With no extra the doorbell type is used, so taps open the doorbell list.
        final int type = getIntent().getIntExtra("devices_type", AlarmZoneType.DingDong.getValue());
        gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the camera zone type opens the camera list; every other value opens the
                // doorbell list.
                Class<?> screen = type == AlarmZoneType.Camera.getValue() ? CameraListActivity.class : DingdongListActivity.class;
                startActivity(new Intent(GatewayListActivity.this, screen)
                        .putExtra("gatewayId", gatewayAdapter.getItem(position).getGateway()));
            }
        });
    }

}
