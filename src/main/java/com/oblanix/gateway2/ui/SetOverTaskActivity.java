/*
 * Lets the user pick which devices and alarm groups a scene's recover list holds, and whether each
 * picked group is armed or disarmed. onCreate reads the Scene from the intent and points
 * selectedItems at its recover list, then binds two lists: devices from App minus seven excluded
 * types, and App's alarm groups. Ticking a row adds or removes an entry in that shared list, and
 * tapping an alarm row flips its armed state. Leaving by back or navigation refreshes each device
 * entry from App, writes its command as JSON into its value, and returns the scene as the result.
 */
package com.oblanix.gateway2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.util.DeviceHelper;
import com.oblanix.gateway2.util.DeviceIcons;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.AlertZone;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.model2.BridgeDevice;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.model.Action;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.AddWeatherListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetOverTaskActivity extends BaseActivity {
    /**
     * Devices offered for picking, filled once in initViews and passed to the adapter again on
     * each resume.
     */
    private List<Device> deviceList;
    /**
     * Holds the edited scene under "scenes" and is wrapped into the result intent on exit.
     */
    private Bundle resultBundle = new Bundle();
    /**
     * Scene received from the caller; its recover list is edited in place and the same object is
     * sent back.
     */
    private Scene request;
    private com.classic.adapter.CommonAdapter<Device> deviceAdapter;
    private com.classic.adapter.CommonAdapter<AlarmAction> defenseAdapter;
    private AddWeatherListView deviceListView;
    private AddWeatherListView defenseListView;
    /**
     * Usually the very list object returned by request.getRecovers(), so ticks and unticks change
     * the scene directly; every entry is cast to Condition when rows bind.
     */
    private List<Action> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_over_task);
        // The scene and selection are read before the lists are built, so selectedItems is set by
        // the time any row binds.
        readRequest();
        initViews();
    }

    @Override
    public void onResume() {
        // Each resume, including the first, hands deviceList to the adapter again, so rows bind
        // afresh after returning from a detail screen opened by a row tap.
        deviceAdapter.replaceAll(deviceList);
        super.onResume();
    }

    /**
     * Reads the scene sent under "request_bundle" and aliases selectedItems to its recover list;
     * with no scene, selectedItems stays null.
     */
    private void readRequest() {
        request = (Scene) getIntent().getSerializableExtra("request_bundle");
        if (request != null) {
            selectedItems = request.getRecovers();
            // When getRecovers() is null, selectedItems becomes a fresh empty list that the scene
            // does not hold, and ticks made on this screen never reach the returned scene.
            if (request != null && request.getRecovers() != null) {
                selectedItems = request.getRecovers();
            } else {
                selectedItems = new ArrayList();
            }
            if (request != null && request.getRecovers() != null) {
                selectedItems = request.getRecovers();
            } else {
                selectedItems = new ArrayList();
            }
        }
    }

    private void initViews() {
        setupToolbarTitle(getString(R.string.set_over_task_toolbar_title));
        deviceListView = (AddWeatherListView) findViewById(R.id.lv_devices_condition);
        defenseListView = (AddWeatherListView) findViewById(R.id.lv_defense_condition);
        deviceListView.setFocusable(false);
        defenseListView.setFocusable(false);
        deviceList = new ArrayList<>();
        for (Device device : App.getInstance().getAllDevices()) {
            // Only devices that are none of these seven types become pickable rows.
            if (!(device instanceof AlertZone) && !(device instanceof PM25Device) && !(device instanceof RemoteDevice) && !(device instanceof HumitureDevice) && !(device instanceof BridgeDevice) && !(device instanceof ZoneDevice) && !(device instanceof DeviceMember)) {
                deviceList.add(device);
            }
        }

        deviceAdapter = new com.classic.adapter.CommonAdapter<Device>(SetOverTaskActivity.this, R.layout.item_list_often_devices, deviceList) {

            @Override
            public void onUpdate(com.classic.adapter.BaseAdapterHelper holder, final Device device, int viewType) {
                holder.setText(R.id.tv_device_name, device.getName());
                List<Condition> lists = new ArrayList<Condition>();
                Intent intent = new Intent();
                intent.putExtra("", (Serializable) lists);
                // The icon comes from the device; gateway name and status are set only when App
                // knows the device's gateway.
                holder.setImageResource(R.id.img_devices_icon, DeviceIcons.getIcon(device));
                // 显示设备所属网关名与状态
                if (App.getInstance().getGateway(device) != null) {
                    holder.setText(R.id.tv_gateway, App.getInstance().getGateway(device).getGatewayName());
                    holder.setText(R.id.tv_status, DeviceHelper.getStatusText(device));
                }
                final ImageView stateIcon = (ImageView) holder.getItemView().findViewById(R.id.img_state);

                // An entry counts as this row's device when it is a Device with the same id and an
                // equal gateway id; the tag keeps that exact entry so a later untick removes it
                // rather than the row's own object. Example: an entry for device 4 on gateway "g1"
                // ticks the row for device 4 on "g1" but not device 4 on "g2".
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        Condition condition = (Condition) selectedItems.get(i);
                        if (condition instanceof Device && condition.getId() == device.getId() && (((Device) condition).getGatewayId().equals(device.getGatewayId()))) {
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            break;
                        } else {
                            stateIcon.setSelected(false);
                        }
                    }
                }

                LinearLayout layout = (LinearLayout) holder.getItemView().findViewById(R.id.ll_device);
                stateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Untick removes the tagged entry through List.remove, which matches by
                        // equals; tick appends this row's device and tags it, so this icon cannot
                        // add the same device twice while it shows ticked.
                        if (stateIcon.isSelected()) {
                            stateIcon.setSelected(false);
                            selectedItems.remove(stateIcon.getTag());
                        } else {
                            stateIcon.setSelected(true);
                            selectedItems.add(device);
                            stateIcon.setTag(device);
                        }
                    }
                });
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Devices for which DeviceHelper gives no detail intent do nothing on tap;
                        // otherwise the device goes along under "device".
                        Intent intent = DeviceHelper.getDetailIntent(device, currentActivity);
                        if (intent != null) {
                            intent.putExtra("device", device);
                            currentActivity.startActivity(intent);
                        }
                    }
                });
            }
        };
        deviceListView.setAdapter(deviceAdapter);
        // Rows are the alarm-group objects App returns, so setAlarm calls in this adapter change
        // those shared objects.
        defenseAdapter = new com.classic.adapter.CommonAdapter<AlarmAction>(currentActivity, R.layout.item_list_choice_defense, App.getInstance().getDefenses()) {

            @Override
            public void onUpdate(com.classic.adapter.BaseAdapterHelper holder, final AlarmAction defense, int viewType) {
                // Every bind resets the group to armed (1) unless the group itself is a selected
                // entry; only a matching selected entry below can change it to 0.
                boolean held = selectedItems != null && selectedItems.contains(defense);
                if (!held) {
                    defense.setAlarm(1);
                }

                final RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_security);
                final TextView disarmText = (TextView) holder.getView(R.id.tv_security_disarm);
                final TextView antithiefText = (TextView) holder.getView(R.id.tv_security_antithief);
                final ImageView runState = (ImageView) holder.getView(R.id.img_security_run_state);
                holder.setText(R.id.tv_security_name, defense.getName());

                final ImageView stateIcon = (ImageView) holder.getView(R.id.img_state);
                // The loop stops at the first AlarmAction with this row's group id and copies its
                // alarm into the row; each entry met before that resets the row to unticked and
                // armed. Example: entries [a Device, group 3 with alarm 0] bind group 3 first as
                // armed, then as ticked and disarmed with the disarm label green; group 4 ends
                // unticked and armed.
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        Condition condition = (Condition) selectedItems.get(i);
                        if (condition instanceof AlarmAction && ((AlarmAction) condition).getAlarm_group_id() == defense.getAlarm_group_id()) {
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            // 1 means armed: an armed row shows the anti-theft label green, a
                            // disarmed row shows the disarm label green.
                            runState.setSelected(((AlarmAction) condition).getAlarm() == 1 ? true : false);
                            if (runState.isSelected()) {
                                defense.setAlarm(1);
                                disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                                antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            } else {
                                defense.setAlarm(0);
                                disarmText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                                antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            }
                            break;
                        } else {
                            stateIcon.setSelected(false);
                            if (!held) {
                                defense.setAlarm(1);
                            }
                            runState.setSelected(true);
                            disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                        }
                    }
                    // With no entries the loop never runs, so this block alone gives the row its
                    // armed look.
                    if (selectedItems.size() == 0) {
                        defense.setAlarm(1);
                        runState.setSelected(true);
                        disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                        antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                    }
                }

                // Tapping the row flips armed and disarmed; a ticked row writes the new value into
                // its tagged entry, which sits in the scene's list, while an unticked row only
                // changes the App group object.
                layout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (runState.isSelected()) {
                            runState.setSelected(false);
                            // 撤防
                            disarmText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            if (stateIcon.isSelected()) {
                                ((AlarmAction) stateIcon.getTag()).setAlarm(0);
                            } else {
                                defense.setAlarm(0);
                            }

                        } else {
                            runState.setSelected(true);
                            // 布防
                            disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            if (stateIcon.isSelected()) {
                                ((AlarmAction) stateIcon.getTag()).setAlarm(1);
                            } else {
                                defense.setAlarm(1);
                            }
                        }
                    }
                });

                // Ticking appends the group object itself, so whatever alarm value row taps gave
                // it goes into the scene; unticking removes the tagged entry by equals.
                stateIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (stateIcon.isSelected()) {
                            stateIcon.setSelected(false);
                            selectedItems.remove(stateIcon.getTag());
                        } else {
                            stateIcon.setSelected(true);
                            selectedItems.add(defense);
                            stateIcon.setTag(defense);
                        }
                    }
                });
            }
        };
        defenseListView.setAdapter(defenseAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back goes through onNavigateBack, so leaving this way returns the scene with RESULT_OK
        // rather than a cancel.
        onNavigateBack();
    }

    @Override
    protected void onNavigateBack() {
        // Rebuilds the recover list: each Device entry is swapped for App's current device with
        // the same id and gateway id, storing that device's command as JSON in its value; entries
        // App cannot find are dropped, and other actions stay as they are. Example: [device 7 on
        // "g1", group 2] becomes [App's device 7 with its JSON value, group 2], or just [group 2]
        // if App has no device 7 on "g1".
        List<Action> recovers = request.getRecovers();
        List<Action> lists = new ArrayList<Action>();
        for (int i = 0; i < recovers.size(); i++) {
            Action action = recovers.get(i);
            if (action instanceof Device) {
                if (App.getInstance().findDevice(action.getId(), action.getGatewayId()) != null) {
                    Device device = App.getInstance().findDevice(action.getId(), action.getGatewayId());
                    if (device.toCommand() != null) {
                        device.setValue(device.toCommand().toJSONString());
                    }
                    lists.add(device);
                }
            } else {
                lists.add(action);
            }
        }
        // Clearing and refilling keeps the same list object that the scene and selectedItems hold.
        recovers.clear();
        recovers.addAll(lists);

        resultBundle.putSerializable("scenes", request);
        // The caller reads the bundle under "result_set_over_task_bundle" and the scene inside it
        // under "scenes".
        setResult(RESULT_OK, new Intent().putExtra("result_set_over_task_bundle", resultBundle));
        finish();
    }
}
