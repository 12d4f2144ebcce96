/*
 * Lets the user choose the devices and alarm groups in a scene's result list, and set each chosen
 * group to armed or disarmed. The scene arrives in the intent, selectedItems is pointed at its
 * result list, and two lists are bound: pickable devices from App and App's alarm groups. Ticks
 * add or remove entries in that shared list, and row taps on alarm groups flip their armed value.
 * On exit each device entry is replaced by App's current device with its command stored as JSON,
 * and the scene goes back to the caller with RESULT_OK.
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

import java.util.ArrayList;
import java.util.List;

public class SetRunTaskActivity extends BaseActivity {
    /**
     * Filled once in initViews with the devices that pass the type filter.
     */
    private List<Device> deviceList;
    private Bundle resultBundle = new Bundle();
    /**
     * The caller's scene; its result list is changed in place and the same object is returned.
     */
    private Scene request;
    private com.classic.adapter.CommonAdapter<Device> deviceAdapter;
    private com.classic.adapter.CommonAdapter<AlarmAction> defenseAdapter;
    private AddWeatherListView deviceListView;
    private AddWeatherListView defenseListView;
    /**
     * Normally the same list object as request.getResults(), so adding or removing here edits the
     * scene; rows cast each entry to Condition.
     */
    private List<Action> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_run_task);
        readRequest();
        initViews();
    }

    @Override
    public void onResume() {
        // Runs on every resume, the first included, giving the adapter deviceList again so rows
        // bind anew after a detail screen closes.
        deviceAdapter.replaceAll(deviceList);
        super.onResume();
    }

    /**
     * Takes the scene from "request_bundle" and aliases selectedItems to its result list; if no
     * scene came, selectedItems is left null.
     */
    private void readRequest() {
        request = (Scene) getIntent().getSerializableExtra("request_bundle");
        if (request != null) {
            selectedItems = request.getResults();
            // When getResults() is null, selectedItems becomes a fresh list that the scene does
            // not hold, and the picks made here are lost.
            if (request != null && request.getResults() != null) {
                selectedItems = request.getResults();
            } else {
                selectedItems = new ArrayList<Action>();
            }
            if (request != null && request.getResults() != null) {
                selectedItems = request.getResults();
            } else {
                selectedItems = new ArrayList<Action>();
            }
        }
    }

    private void initViews() {
        setupToolbarTitle(getString(R.string.set_run_task_toolbar_title));
        deviceListView = (AddWeatherListView) findViewById(R.id.lv_devices_condition);
        defenseListView = (AddWeatherListView) findViewById(R.id.lv_defense_condition);
        deviceListView.setFocusable(false);
        defenseListView.setFocusable(false);
        deviceList = new ArrayList<Device>();
        for (Device device : App.getInstance().getAllDevices()) {
            // A device is listed only when it is none of these seven types.
            if (!(device instanceof AlertZone) && !(device instanceof PM25Device) && !(device instanceof HumitureDevice) && !(device instanceof RemoteDevice) && !(device instanceof BridgeDevice) && !(device instanceof ZoneDevice) && !(device instanceof DeviceMember)) {
                deviceList.add(device);
            }
        }

        deviceAdapter = new com.classic.adapter.CommonAdapter<Device>(this, R.layout.item_list_often_devices, deviceList) {

            @Override
            public void onUpdate(com.classic.adapter.BaseAdapterHelper holder, final Device device, int viewType) {
                holder.setText(R.id.tv_device_name, device.getName());
                // Gateway name and status are filled only when App can resolve the device's
                // gateway.
                holder.setImageResource(R.id.img_devices_icon, DeviceIcons.getIcon(device));
                // 显示设备所属网关名与状态
                if (App.getInstance().getGateway(device) != null) {
                    holder.setText(R.id.tv_gateway, App.getInstance().getGateway(device).getGatewayName());
                    holder.setText(R.id.tv_status, DeviceHelper.getStatusText(device));
                }
                final ImageView stateIcon = (ImageView) holder.getItemView().findViewById(R.id.img_state);

                // A row shows ticked when some entry is a Device with the same id and an equal
                // gateway id; that entry becomes the tag, so unticking removes exactly it.
                // Example: an entry for device 9 on gateway "g2" ticks only the row for device 9
                // on "g2".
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
                        // Untick drops the tagged entry, matched by equals in List.remove; tick
                        // appends the row's device and makes it the tag.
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
                        // Tapping the row body opens the device's detail screen with the device
                        // under "device", or does nothing when DeviceHelper returns no intent.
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
        // Rows are App's own alarm-group objects, so every setAlarm here alters App's copies.
        defenseAdapter = new com.classic.adapter.CommonAdapter<AlarmAction>(currentActivity, R.layout.item_list_choice_defense, App.getInstance().getDefenses()) {

            @Override
            public void onUpdate(com.classic.adapter.BaseAdapterHelper holder, final AlarmAction defense, int viewType) {
                // Unless the group itself is ticked, every bind resets it to armed (1) before any
                // saved selection is applied.
                boolean ticked = selectedItems != null && selectedItems.contains(defense);
                if (!ticked) {
                    defense.setAlarm(1);
                }

                final RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_security);
                final TextView disarmText = (TextView) holder.getView(R.id.tv_security_disarm);
                final TextView antithiefText = (TextView) holder.getView(R.id.tv_security_antithief);
                final ImageView runState = (ImageView) holder.getView(R.id.img_security_run_state);
                holder.setText(R.id.tv_security_name, defense.getName());

                final ImageView stateIcon = (ImageView) holder.getView(R.id.img_state);
                // The first AlarmAction with the same group id wins: the row shows ticked and
                // takes that entry's alarm, then the loop stops; every other entry seen first
                // resets the row to unticked and armed. Example: entries [group 5 with alarm 1]
                // leave group 5 ticked and armed, and group 6 unticked and armed.
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        Condition condition = (Condition) selectedItems.get(i);
                        if (condition instanceof AlarmAction && ((AlarmAction) condition).getAlarm_group_id() == defense.getAlarm_group_id()) {
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            // Alarm 1 is armed and shows the anti-theft label green; any other
                            // value is disarmed and shows the disarm label green.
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
                            if (!ticked) {
                                defense.setAlarm(1);
                            }
                            runState.setSelected(true);
                            disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                        }
                    }
                    // An empty list skips the loop, so only this block sets the armed look.
                    if (selectedItems.size() == 0) {
                        defense.setAlarm(1);
                        runState.setSelected(true);
                        disarmText.setTextColor(currentActivity.getResources().getColor(R.color.black));
                        antithiefText.setTextColor(currentActivity.getResources().getColor(R.color.green));
                    }
                }

                // A row tap flips armed and disarmed; when ticked the new value goes into the
                // tagged entry held in the scene's list, otherwise only into the App group object.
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

                // Ticking adds the group object itself, carrying its current alarm value into the
                // scene; unticking removes the tagged entry.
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
    protected void onNavigateBack() {
        // Rebuilds the result list: every Device entry is replaced by App's current device with
        // the same id and gateway id, with its command written as JSON into its value; devices App
        // no longer has are dropped, and non-device actions pass through. Example: [device 2 on
        // "g1", group 4] becomes [App's device 2 with its JSON value, group 4], or [group 4] if
        // device 2 is not found.
        List<Action> results = request.getResults();
        List<Action> lists = new ArrayList<Action>();
        for (int i = 0; i < results.size(); i++) {
            Action action = results.get(i);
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
        // Refilling in place keeps the list object the scene already holds.
        results.clear();
        results.addAll(lists);

        resultBundle.putSerializable("scenes", request);
        // The result bundle is stored under "result_set_run_task_bundle" and holds the scene under
        // "scenes".
        setResult(RESULT_OK, new Intent().putExtra("result_set_run_task_bundle", resultBundle));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back ends in onNavigateBack, so the edited scene is returned with RESULT_OK.
        onNavigateBack();
    }
}
