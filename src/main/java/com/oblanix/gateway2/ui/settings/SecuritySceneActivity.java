/*
 * Lets the user choose which gateway devices belong to an alarm group, for both creating a group
 * and editing one. When opened with a stored device list, it copies those members into devices
 * (the shown rows) and into selectedGroup (the M7004 request being built), and switches to edit
 * mode. A 7003 reply then appends any gateway devices not already shown. Row taps add or remove
 * entries in selectedGroup.devices, and saving asks for a name in a dialog before sending either
 * an update or an add. A 7004 or 7008 reply closes the screen with RESULT_OK on success or on
 * status 0x204.
 */
package com.oblanix.gateway2.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.bean.M7003;
import com.oblanix.gateway2.process.bean.M7004;
import com.oblanix.gateway2.process.bean.M7005;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.AddWeatherListView;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SecuritySceneActivity extends BaseActivity {

    private AddWeatherListView sceneListView;
    private CommonAdapter<M7003.DevicesBean> adapter;
    private Button saveButton;
    /**
     * Rows shown by the adapter: stored group members first, then gateway devices that are not
     * already present.
     */
    private List<M7003.DevicesBean> devices = new ArrayList<>();
    /**
     * The request being built; its devices list holds the current selection, and alarm_group_name
     * is filled in on save.
     */
    private M7004 selectedGroup = new M7004();
    private int deviceCount, groupId;
    private String groupName;
    /**
     * True only when the screen is launched with the alarm_group_device extra; it decides between
     * update and add and sets the dialog title.
     */
    private boolean isEditing = false;
    private boolean hasSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitysence);

        // Edit mode depends on the device-list extra alone; the name and id extras are read
        // alongside it, and getInt yields 0 if the id is absent.
        if (getIntent().getSerializableExtra("alarm_group_device") != null) {
            groupName = getIntent().getStringExtra("alarm_group_name");
            groupId = getIntent().getExtras().getInt("alarm_group_id");
            List<M7005.AlarmGroups.DevicesBean> devicesBeen = (List<M7005.AlarmGroups.DevicesBean>) getIntent().getSerializableExtra("alarm_group_device");
            deviceCount = devicesBeen.size();
            if (devicesBeen != null) {
                for (int i = 0; i < devicesBeen.size(); i++) {
                    M7005.AlarmGroups.DevicesBean stored = devicesBeen.get(i);

                    M7003.DevicesBean member = new M7003.DevicesBean();
                    member.zonetype = stored.zonetype;
                    member.gateway = stored.gateway;
                    member.id = stored.id;
                    member.type = stored.type;
                    member.gname = stored.gname;
                    member.name = stored.name;
                    member.gatewayname = stored.gatewayname;
                    devices.add(member);
                    // Each stored member is also preselected. contains compares through
                    // M7004.DevicesBean.equals, so a repeated stored member is added to the
                    // request only once.
                    M7004.DevicesBean selectedDevices = new M7004.DevicesBean(member.gateway, member.id, member.zonetype);
                    if (!selectedGroup.devices.contains(selectedDevices))
                        selectedGroup.devices.add(selectedDevices);
                }
                isEditing = true;
            }
        }

        initViews();
        setupListeners();
        setupToolbarTitle(getString(R.string.home_setting_security));

        // Sent after the views and adapter exist, so a reply handled in onResponse can call
        // adapter.replaceAll.
        GatewayCommandSender.getInstance(this).syncAlarms();
    }

    private void initViews() {
        sceneListView = (AddWeatherListView) findViewById(R.id.securitysence_listview);
        sceneListView.setEmptyView(findViewById(R.id.img_empty));
        saveButton = (Button) findViewById(R.id.btn_save_securitysence);
    }

    private void setupListeners() {
        sceneListView.setCacheColorHint(0);
        adapter = new CommonAdapter<M7003.DevicesBean>(currentActivity, R.layout.item_list_securityscene, devices) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, M7003.DevicesBean device, final int position) {
                // Row text joins the group name and device name with a dash, and the gateway name
                // goes into the state field.
                holder.setText(R.id.tv_scene_name, device.gname + "-" + device.name);
                holder.setText(R.id.tv_scene_run_state, device.gatewayname);
                final ImageView imageView = holder.getView(R.id.img_state);
                // Stored members are copied into selectedGroup once in onCreate, so binding only
                // reflects the current selection.
                hasSelection = false;

                // Any row whose id and gateway are already selected is shown selected.
                for (M7004.DevicesBean selectedDevice : selectedGroup.devices) {
                    if (selectedDevice.id == device.id && selectedDevice.gateway.equals(device.gateway))
                        hasSelection = true;
                }
                imageView.setSelected(hasSelection);
            }
        };
        sceneListView.setAdapter(adapter);
        sceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's selected state is toggled first and the model follows it:
                // selecting adds a new M7004.DevicesBean, and deselecting removes one that
                // compares equal through equals.
                ImageView imageView = (ImageView) view.findViewById(R.id.img_state);
                imageView.setSelected(!imageView.isSelected());
                M7003.DevicesBean deviceList = devices.get(position);
                if (imageView.isSelected()) {
                    selectedGroup.devices.add(new M7004.DevicesBean(deviceList.gateway, deviceList.id, deviceList.zonetype));
                } else {
                    selectedGroup.devices.remove(new M7004.DevicesBean(deviceList.gateway, deviceList.id, deviceList.zonetype));
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one selected device; with none, a toast is shown and no
                // dialog opens.
                if (selectedGroup.devices.size() > 0) {
                    showSaveDialog();
                } else {
                    showToast(getString(R.string.error_security_select));
                }

            }
        });
    }

    @Override
    protected void onResponse(String response) {
        EntityContainer container = GatewayParser.parseGateway(response);
        if (null != container) {
            switch (container.getHead().getMethod()) {
                case "7003":
                    if (container.getHead().getStatus() == 0) {
                        JSONObject body = GatewayParser.parseBody(response);
                        M7003 reply = (new Gson()).fromJson(body.toString(), M7003.class);
                        // The gateway's devices are appended after the stored group members,
                        // skipping those already listed.
                        for (M7003.DevicesBean device : reply.devices) {
                            boolean listed = false;
                            for (M7003.DevicesBean shown : devices) {
                                // Rows match only when both id and gateway agree; the |= keeps
                                // listed true once any row has matched.
                                listed |= shown.id == device.id && shown.gateway.equals(device.gateway);
                            }
                            if (!listed) devices.add(device);
                        }

                        // replaceAll receives the same devices list the adapter already holds, now
                        // with the new entries appended.
                        adapter.replaceAll(devices);
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }


                    break;
                case "7004":
                    if (container.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (container.getHead().getStatus() == 0x204) {

                        ToastHelper.showError(this, container.getHead().getStatus());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
                // 7008 replies are handled the same way as 7004.
                case "7008":
                    if (container.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (container.getHead().getStatus() == 0x204) {
                        ToastHelper.showError(this, container.getHead().getStatus());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
            }
        }
    }

    private CustomDialog showSaveDialog() {
        // The dialog is made as wide as the default display.
        int selectWidth = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(currentActivity, selectWidth, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_group, R.style.dialog);
        TextView tab = (TextView) dialog.findViewById(R.id.tv_device_group);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_device_group);
        // In create mode groupName is null, so the field starts empty and the hint below is shown.
        editText.setText(groupName);
        if (isEditing) {
            tab.setText(getString(R.string.switch_modifiy_security));
        } else {
            tab.setText(getString(R.string.switch_add_security));
        }
        editText.setHint(getString(R.string.switch_input_security));
        dialog.findViewById(R.id.btn_sumbmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected; the text is not trimmed, so a name made only of
                // spaces is accepted.
                if (editText.getText().toString().length() == 0) {
                    showToast(getString(R.string.error_security_required));
                } else {
                    selectedGroup.alarm_group_name = editText.getText().toString();
                    if (isEditing) {
                        // groupId comes from the launching extras; the add path sends
                        // selectedGroup without any id.
                        GatewayCommandSender.getInstance(SecuritySceneActivity.this).updateAlarmGroup(selectedGroup, groupId);
                    } else {
                        GatewayCommandSender.getInstance(SecuritySceneActivity.this).addAlarmGroup(selectedGroup);
                    }
                    // A list request follows the save at once; the screen stays open until
                    // onResponse receives a 7004 or 7008 reply.
                    GatewayCommandSender.getInstance(SecuritySceneActivity.this).requestAlarmList();
                    // The dialog closes right after sending, so if the gateway reports an error
                    // the selection is still in place and the user can save again.
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_backup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
