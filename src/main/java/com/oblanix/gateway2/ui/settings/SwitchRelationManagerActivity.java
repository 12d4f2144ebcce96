/*
 * Lets the user pick the devices of a switch binding and save it to the gateway, either creating a
 * new binding or editing one passed in through the intent. onCreate seeds selectableDevices and
 * bindRequest.devices from the intent's existing members. The list adapter then draws each row as
 * selected when its gateway and id appear in bindRequest.devices, and row clicks add or remove
 * entries there, up to two. Device rows from a 3061 reply are merged in after the seeded ones.
 * Saving asks for a name in a dialog and sends an add or an update depending on isEditMode; a
 * 3062, 3064 or 3065 reply then closes the screen with RESULT_OK or reports an error.
 */
package com.oblanix.gateway2.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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
import com.oblanix.gateway2.process.bean.M3060;
import com.oblanix.gateway2.process.bean.M3061;
import com.oblanix.gateway2.process.bean.M3062;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.AddWeatherListView;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增编辑绑定
 */
public class SwitchRelationManagerActivity extends BaseActivity {

    /**
     * The first positions in selectableDevices are the devices already in the binding
     * being edited. Rows from the 3061 reply are appended after them.
     */
    private Button saveButton;
    private AddWeatherListView listView;
    /**
     * Backs the adapter directly: the 3061 merge appends to it, and click positions index into it.
     */
    private List<M3061.DevicesBean> selectableDevices = new ArrayList<>();
    private CommonAdapter<M3061.DevicesBean> adapter;
    /**
     * Name and id of the binding being edited, read from the "bindsName" and "bindsId" extras; in
     * add mode bindName stays null and bindId stays 0.
     */
    private String bindName;
    private int bindId;
    /**
     * Scratch flag shared by every onUpdate call; it is reset before each row's scan, so its value
     * only matters inside that method.
     */
    private boolean hasSelection = false;
    /**
     * Request sent on save: devices holds the selected gateway and id pairs, and name is filled in
     * from the dialog just before sending.
     */
    private M3062 bindRequest = new M3062();
    /**
     * Set only when the "devices" extra is a non-null list; it makes the dialog call
     * updateDeviceGroup instead of addDeviceGroup.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchrelation_manager_layout);

        // Edit mode is signalled by the "devices" extra alone, and bindsName and bindsId are read
        // only in that case.
        if (getIntent().getSerializableExtra("devices") != null) {
            bindName = getIntent().getStringExtra("bindsName");
            bindId = getIntent().getExtras().getInt("bindsId");
            // Unchecked cast that relies on the caller putting a list of
            // M3060.BindsBean.DevicesBean under "devices".
            List<M3060.BindsBean.DevicesBean> modifyDevicesBean = (List<M3060.BindsBean.DevicesBean>) getIntent().getSerializableExtra("devices");
            if (modifyDevicesBean != null) {
                for (int i = 0; i < modifyDevicesBean.size(); i++) {
                    M3060.BindsBean.DevicesBean member = modifyDevicesBean.get(i);
                    // Each member is copied field by field into the M3061 row type so that
                    // existing members and gateway devices share one list and one adapter; any
                    // field not copied keeps its default.
                    M3061.DevicesBean copy = new M3061.DevicesBean();
                    copy.zonetype = member.zonetype;
                    copy.gateway = member.gateway;
                    copy.id = member.id;
                    copy.type = member.type;
                    copy.gname = member.gname;
                    copy.name = member.name;
                    copy.gatewayname = member.gatewayname;
                    selectableDevices.add(copy);
                    // Each existing device starts out selected, once; binding its row later does
                    // not add it again.
                    M3062.DevicesBean requested = new M3062.DevicesBean(member.gateway, member.id);
                    if (!bindRequest.devices.contains(requested)) {
                        bindRequest.devices.add(requested);
                    }
                }
                isEditMode = true;
            }
        }
        // initViews must find the views before setupListeners attaches the adapter and listeners
        // to them.
        initViews();
        setupListeners();
        setupToolbarTitle(getString(R.string.home_addnew_switch_relation));

        // Sent on every creation, in both add and edit mode, after the views are set up.
        GatewayCommandSender.getInstance(this).stopPairing();
    }

    private void initViews() {
        listView = (AddWeatherListView) findViewById(R.id.switch_relation_listview);
        listView.setEmptyView(findViewById(R.id.img_empty));
        saveButton = (Button) findViewById(R.id.btn_save_switch_relation);
    }

    private void setupListeners() {
        listView.setCacheColorHint(0);
        // Selection is read only from bindRequest.devices, so a row's checked state survives view
        // recycling and the list refill done on a 3061 reply.
        adapter = new CommonAdapter<M3061.DevicesBean>(currentActivity, R.layout.switch_relation_add_item, selectableDevices) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, M3061.DevicesBean devicesBean, int position) {
                holder.setText(R.id.tv_switch_name, devicesBean.gname + "-" + devicesBean.name);
                holder.setText(R.id.tv_switch_gateway_state, devicesBean.gatewayname);
                final ImageView stateView = (ImageView) holder.getView(R.id.img_state);
                //编辑模式数据回显
                hasSelection = false;
                // A row also shows as selected when its id and gateway are in the request.
                for (M3062.DevicesBean selected : bindRequest.devices) {
                    // Matches id with == and gateway with equals, so a requested entry with a null
                    // gateway would throw here.
                    if (selected.id == devicesBean.id && selected.gateway.equals(devicesBean.gateway)) {
                        hasSelection = true;
                    }
                }
                stateView.setSelected(hasSelection);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's own image state decides whether this click deselects or selects;
                // onUpdate set it from bindRequest.devices, so the two agree.
                ImageView stateView = (ImageView) view.findViewById(R.id.img_state);
                if (stateView.isSelected()) {
                    stateView.setSelected(stateView.isSelected() ? false : true);
                    M3061.DevicesBean bean = selectableDevices.get(position);
                    M3062.DevicesBean requested = new M3062.DevicesBean(bean.gateway, bean.id);
                    // Removal relies on M3062.DevicesBean equality so that a freshly built pair
                    // finds the stored entry.
                    bindRequest.devices.remove(requested);
                } else {
                    // At most two devices may be chosen: with A and B selected, tapping C only
                    // shows the notice, while tapping B first drops the count to 1 so that C can
                    // then be added.
                    if(bindRequest.devices.size() >= 2){
                        showToast(getResources().getString(R.string.switch_over_notice));
                    } else {
                        stateView.setSelected(stateView.isSelected() ? false : true);
                        M3061.DevicesBean bean = selectableDevices.get(position);
                        M3062.DevicesBean requested = new M3062.DevicesBean(bean.gateway, bean.id);
                        bindRequest.devices.add(requested);
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least two devices; with the cap above this is normally exactly
                // two, though edit mode can start with more taken from the intent.
                if (bindRequest.devices.size() > 1) {
                    showAddGroupDialog();
                } else {
                    showToast(getString(R.string.error_switch_relation_select));
                }
            }
        });
    }

    @Override
    protected void onResponse(String bodyString) {
        // A body that does not parse gives a null container and is ignored, as is any method code
        // not listed below.
        EntityContainer entityContainer = GatewayParser.parseGateway(bodyString);
        if (entityContainer != null) {
            switch (entityContainer.getHead().getMethod()) {
                case "3061":
                    if (entityContainer.getHead().getStatus() == 0) {
                        JSONObject jsonObject = GatewayParser.parseBody(bodyString);
                        // The fastjson body is turned back into text and parsed again with Gson
                        // into M3061.
                        M3061 reply = new Gson().fromJson(jsonObject.toString(), M3061.class);
                        // Gateway devices not already listed are added after the edit-mode
                        // devices, so the existing members keep the lowest positions.
                        for (M3061.DevicesBean device : reply.devices) {
                            boolean listed = false;
                            for (M3061.DevicesBean shown : selectableDevices) {
                                // A device counts as already listed when both its id and its
                                // gateway match a shown row; the |= keeps scanning, but any one
                                // match is enough.
                                listed |= shown.id == device.id && shown.gateway.equals(device.gateway);
                            }
                            if (!listed) selectableDevices.add(device);
                        }
                        adapter.replaceAll(selectableDevices);
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
                // 3062, 3064 and 3065 are handled the same way: status 0 finishes with RESULT_OK,
                // status 516 shows the error but still finishes with RESULT_OK, and any other
                // status shows the error and keeps the screen open for another try.
                case "3062":
                    if (entityContainer.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (entityContainer.getHead().getStatus() == 516) {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
                case "3064":
                    if (entityContainer.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (entityContainer.getHead().getStatus() == 516) {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
                case "3065":
                    if (entityContainer.getHead().getStatus() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (entityContainer.getHead().getStatus() == 516) {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastHelper.showError(this, entityContainer.getHead().getStatus());
                    }
                    break;
            }
        }
    }

    private CustomDialog showAddGroupDialog() {
        // The dialog takes the full display width and wraps its height.
        int width = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        final CustomDialog dialog = new CustomDialog(currentActivity, width, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_group, R.style.dialog);
        TextView switch_group_title = (TextView) dialog.findViewById(R.id.tv_device_group);
        final EditText switch_group_name = (EditText) dialog.findViewById(R.id.et_device_group);
        // Prefilled with the current name in edit mode; in add mode bindName is null and the field
        // starts empty.
        switch_group_name.setText(bindName);
        switch_group_title.setText(getResources().getString(R.string.switch_add_group));
        switch_group_name.setHint(getResources().getString(R.string.switch_input_groupname));
        View cancelButton = dialog.findViewById(R.id.btn_backup_cancel);
        View submitButton = dialog.findViewById(R.id.btn_sumbmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length name is refused, so a name made only of spaces passes.
                if (switch_group_name.getText().toString().length() == 0) {
                    showToast(getString(R.string.error_device_group_required));
                } else {
                    bindRequest.name = switch_group_name.getText().toString();
                    if (isEditMode) {
                        // The activity does not close here; it finishes only when a 3062, 3064 or
                        // 3065 reply arrives with status 0 or 516.
                        GatewayCommandSender.getInstance(currentActivity).updateDeviceGroup(bindId, bindRequest);
                    } else {
                        GatewayCommandSender.getInstance(currentActivity).addDeviceGroup(bindRequest);
                    }
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
