/*
 * Lets the user add one device to the common keys list, then closes with RESULT_OK. Devices are
 * offered from the app's device list, leaving out alert zones and any device whose SharedPrefs
 * flag (keyed by id joined with gateway id) is already true. A tap sets that flag and stores a
 * matching Favorites row through LitePal.
 */
package com.oblanix.gateway2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Favorites;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.ui.adapter.OftenDeviceListAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class AddDevicesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<Device> devices;
    private OftenDeviceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_often_devices);

        loadDevices();
        initViews();
        bindListeners();
    }

    private void loadDevices() {
        List<Device> all_devices = new ArrayList<>();
        for (Device device : App.getInstance().getAllDevices()) {
            if (device instanceof AlertZone) continue;
            all_devices.add(device);
        }

        devices = new ArrayList<>();

        // The key is the id concatenated with the gateway id, defaulting to false, so devices
        // already pinned are not offered again.
        for (Device device : all_devices) {
            boolean onTop = SharedPrefs.getBoolean(getApplicationContext(),
                    device.getId() + device.getGatewayId(), false);

            if (!onTop) devices.add(device);
        }
    }

    private void initViews() {
        setupToolbarTitle(getString(R.string.add_common_keys));
        listView = (ListView) findViewById(R.id.lv_often_devices);
        adapter = new OftenDeviceListAdapter(this, devices);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Row positions index devices, the same list the adapter was built from.
        Device device = devices.get(i);
        SharedPrefs.put(getApplicationContext(),
                device.getId() + device.getGatewayId(), Boolean.valueOf(true));

        List<Favorites> favoritesList = DataSupport.findAll(Favorites.class);
        Favorites fav = new Favorites(device.getId(), device.getGatewayId());
        // Saving is skipped when the stored Favorites already contain an entry equal to fav.
        if (!favoritesList.contains(fav)) fav.save();

        setResult(RESULT_OK, new Intent());
        finish();
    }
}
