/*
 * Lists the user's frequently used devices and lets one be removed with a tap. The list has pinned
 * devices first, whose SharedPrefs flag under id plus gateway id is true, then any device with a
 * positive LitePal Counter, in descending count order. Tapping clears both the pin flag and the
 * counters, returns RESULT_OK and closes, so the caller can rebuild its list.
 */
package com.oblanix.gateway2.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Counter;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.ui.adapter.OftenDeviceListAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DeleteDevicesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Device> deviceList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_devices);
        loadDevices();
        initViews();
        initListeners();
    }

    private void loadDevices() {
        deviceList = new ArrayList<Device>();
        // Pinned devices come first, as on Home.
        for (Device device : App.getInstance().getAllDevices()) {
            // The key joins id and gateway id, so id 12 on gateway "G1" uses "12G1".
            if (SharedPrefs.getBoolean(getApplicationContext(), device.getId() + device.getGatewayId(), false)) {
                deviceList.add(device);
            }
        }
        // Counters are read highest first, so the most used devices come right after the pinned
        // ones.
        List<Counter> counters = DataSupport.order("operationCount desc").find(Counter.class);
        for (int i = 0; i < counters.size(); i++) {
            Counter counter = counters.get(i);
            if (counter.getOperationCount() > 0) {
                Device one = App.getInstance().findDevice(counter.getDeviceId(), counter.getGatewayId());
                if (one != null) {
                    // Skips devices already added as pinned, going by Device.equals.
                    if (!deviceList.contains(one)) {
                        deviceList.add(one);
                    }
                }
            }
        }
    }

    private void initViews() {
        setupToolbarTitle(getString(R.string.delete_common_keys));
        listView = (ListView) findViewById(R.id.lv_delete_devices);
        OftenDeviceListAdapter adapter = new OftenDeviceListAdapter(this, deviceList);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        // listView is set in initViews, so this must run after it.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from deviceList, so the position indexes it directly.
        Device myDevice = deviceList.get(position);
        SharedPrefs.put(getApplicationContext(), myDevice.getId() + myDevice.getGatewayId(), false);
        //从数据库中清除该设备的计数
        DataSupport.deleteAll(Counter.class, "deviceId = ? and gatewayId = ?", myDevice.getId() + "", myDevice.getGatewayId());
        setResult(RESULT_OK);
        finish();
    }
}
