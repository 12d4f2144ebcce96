/*
 * Lets the user pick weather devices, grouped by the gateway they belong to, and send the chosen
 * ones to the gateway. onCreate asks for the device list, and onResponse turns the 900B reply into
 * one group per distinct gateway value. The outer adapter shows one row per group, and each row
 * holds an inner list of that group's devices. Tapping an inner row toggles its state image and
 * adds the device to selectedDevices or takes it out. The save button sends that list, and a 9008
 * reply with status 0 returns RESULT_OK and finishes.
 */
package com.oblanix.gateway2.ui.environment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.WeatherDevice;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.adapter.WeatherDeviceAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.AddWeatherListView;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddWeatherDeviceActivity extends BaseActivity {

    /**
     * One inner list per distinct gateway value. The outer adapter is built over this same list,
     * and onResponse clears and refills it.
     */
    private List<List<WeatherDevice.DevicesBean>> groups = new ArrayList<>();
    private CommonAdapter<List<WeatherDevice.DevicesBean>> adapter;
    private ListView deviceList;
    /**
     * Devices in the order they were tapped on; untapping takes a device out again.
     */
    public List<WeatherDevice.DevicesBean> selectedDevices = new ArrayList<>();

    private ImageView exitButton;
    private TextView saveButton;


    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_weather_device);
        // This call asks the gateway for the device list and the next one finds
        // the views and wires the listeners. The request goes out before the adapter exists, so
        // the reply must not be handled until onCreate has returned.
        requestWeatherDevices();
        initViews();

    }

    private void initViews() {
        deviceList = (ListView)findViewById(R.id.all_list);
        deviceList.setEmptyView(findViewById(R.id.img_empty));
        saveButton = (TextView) findViewById(R.id.tv_enviroment_device_save);
        exitButton = (ImageView) findViewById(R.id.iv_add_device_exit);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigateBack();
            }
        });

        //保存添加的设备
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while no device is selected; the user gets a toast instead.
                if(selectedDevices.size()>0){
                    GatewayCommandSender.getInstance(AddWeatherDeviceActivity.this).sendWeatherDevices(selectedDevices);
                }else {
                    showToast((Object) getString(R.string.no_device));
                }

            }
        });

        adapter = new CommonAdapter<List<WeatherDevice.DevicesBean>>(this, R.layout.item_add_device_gwname, groups) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, List<WeatherDevice.DevicesBean> list, int position) {
                // Every group holds at least one device, because it is built from a gateway value
                // taken from the devices themselves, so list.get(0) below has an element to read
                // the name from.
                final List<WeatherDevice.DevicesBean> devicesList = groups.get(position);
                holder.setText(R.id.tv_add_device, list.get(0).gwname);
                AddWeatherListView listView = (AddWeatherListView) holder.getView(R.id.add_listview);
                listView.setAdapter(new WeatherDeviceAdapter(AddWeatherDeviceActivity.this, devicesList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        ImageView imgState = (ImageView) view.findViewById(R.id.img_state);
                        // Selection state lives only on the row's image view. It is flipped first
                        // and then read back to decide between adding and removing.
                        imgState.setSelected(!imgState.isSelected());
                        final WeatherDevice.DevicesBean weatherDevice = devicesList.get(position);
                        if(imgState.isSelected()) {
                            selectedDevices.add(weatherDevice);
                        }else {
                            // List.remove(Object) takes out the first element that equals this
                            // device.
                            selectedDevices.remove(weatherDevice);
                        }
                    }
                });
            }
        };
        deviceList.setAdapter(adapter);

    }

    @Override
    protected void onResponse(String response) {
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            switch (container.getHead().getMethod()) {
                // A status of 0 returns RESULT_OK; EnvironmentMonitoringActivity treats that as
                // the cue to fetch its list again.
                case "9008":
                    if (container.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;

                case "900B":
                    if (container.getHead().getStatus() == 0) {
                        JSONObject body = GatewayParser.parseBody(response);
                        JSONObject bodyjsonObject = GatewayParser.parseBody(response);
                        if (bodyjsonObject != null) {
                            // Cleared first, so a repeated reply replaces the groups instead of
                            // adding to them.
                            groups.clear();
                            Gson gson = new Gson();
                            WeatherDevice weatherDeviceList = gson.fromJson(body.toString(), WeatherDevice.class);
                            List<WeatherDevice.DevicesBean> devices = weatherDeviceList.devices;
                            // Distinct gateway values come from a HashSet, so group order follows
                            // set iteration, not reply order. Example: devices on gateways A, B, A
                            // give two groups, one with both A devices and one with the B device.
                            Set<String> deviceGws = new HashSet<>();
                            for (WeatherDevice.DevicesBean devices1 : devices) {
                                deviceGws.add(devices1.gateway);
                            }
                            for (String deviceGw : deviceGws) {
                                List<WeatherDevice.DevicesBean> devicesList = new ArrayList<>();
                                for (WeatherDevice.DevicesBean devices1 : devices) {
                                    if (devices1.gateway.equals(deviceGw))
                                        devicesList.add(devices1);
                                }
                                groups.add(devicesList);
                            }
                                // Hands the rebuilt groups to the outer adapter so the list
                                // redraws.
                                adapter.replaceAll(groups);
                        }
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Only sends the request; the reply is handled in onResponse.
     */
    public void requestWeatherDevices() {
        GatewayCommandSender.getInstance(this).requestWeatherData();

    }
}
