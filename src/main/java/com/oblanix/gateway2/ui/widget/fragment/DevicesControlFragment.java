/*
 * Shows the user's devices in a swipeable list, lets the user bring the devices of one group or
 * one gateway to the top, and opens, edits or deletes a device. A device list request is sent on
 * first load, on pull-to-refresh and on an "update_device_view" event. handleDeviceListResponse
 * parses the reply, rebuilds the app-wide group list and the local devices list, then on the UI
 * thread trims the tab's group list and calls filterByGroup for the first group. The tab buttons
 * fill one shared popup list, and tapping a row calls filterByGroup or filterByGateway. Those
 * methods reorder the single devices list in place and push it to both the adapter and the
 * sticky-header decoration. After a pull-to-refresh, an 8 second timer shows a disconnect toast
 * unless a device list reply sets serverResponded first.
 */
package com.oblanix.gateway2.ui.widget.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.model.Entity;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.util.DeviceHelper;
import com.oblanix.gateway2.util.DeviceIcons;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Counter;
import com.oblanix.gateway2.ui.AboutDeviceDetailsActivity;
import com.oblanix.gateway2.ui.base.BaseFragment;
import com.oblanix.gateway2.ui.widget.view.CustomPopWindow;
import com.oblanix.gateway2.ui.widget.view.suspension.SuspensionDecoration;
import com.classic.adapter.CommonRecyclerAdapter;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

public class DevicesControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Runs 8000 ms and ignores its 1000 ms ticks. onRefresh starts it, and the 3004 reply cancels
     * it after setting serverResponded, so onFinish only reports when no device list arrived in
     * time.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(8000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The flag check also covers a reply that arrives in the same moment the timer ends:
            // the toast is shown and the spinner stopped only if serverResponded is still false.
            if (!serverResponded){
                Toast.makeText(activity,R.string.disconnect_from_the_server,Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * 列表显示分为按区域和按网关分
     */
    private Button groupTabButton;
    private Button gatewayTabButton;
    private View groupIndicator;
    private View gatewayIndicator;
    /**
     * This one list is the fragment's data, the adapter's data (passed in onActivityCreated) and
     * the decoration's data. The filters remove and re-insert items in it, so all three see each
     * reorder.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    /**
     * Set by openDevice just before a control screen is launched. onActivityResult swaps this
     * object in the adapter for a fresh lookup from App.
     */
    private Device pendingDevice;
    private RecyclerView recyclerView;
    private App app;
    private View popupContentView;
    private CustomPopWindow popWindow;
    /**
     * Cleared at the start of each pull-to-refresh and set true only in the UI runnable of a 3004
     * reply.
     */
    private boolean serverResponded = false;
    /**
     * A copy of App's groups without empty groups and without the group with id 0. The popup rows
     * and selectedGroupIndex refer to positions in this list.
     */
    private List<DeviceGroup> groups = new ArrayList<>();
    /**
     * Replaced by App's gateway list in the 3004 UI runnable. Until then it is empty, so
     * gatewayNames yields no rows.
     */
    private List<Gateway> gateways = new ArrayList<>();
    /**
     * Position in groups of the group tab's selection. filterByGateway sets it to -1, so no group
     * row shows as checked.
     */
    private int selectedGroupIndex;
    /**
     * -1 means no gateway is selected and no gateway row is checked. filterByGroup sets it back to
     * -1.
     */
    private int selectedGatewayIndex = -1;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Registers for EventBus events so onEventMainThread receives TextPair posts. The popup
     * content is inflated once here and reused by both tab lists.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_devices_control, null)
                ;
        popupContentView = inflater.inflate(R.layout.layout_list, null);

        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View view) {



        recyclerView = (RecyclerView) view.findViewById(R.id.rv_devices);
        groupTabButton = (Button) view.findViewById(R.id.btn_tab_group);
        gatewayTabButton = (Button) view.findViewById(R.id.btn_tab_gateway);
        groupIndicator = view.findViewById(R.id.indicator_tab_group);
        gatewayIndicator = view.findViewById(R.id.indicator_tab_gateway);
        bindTabListeners();

        // Tapping the empty-state image offers to add a gateway when App has none. It offers to
        // add a device when gateways exist but the list is empty, and does nothing otherwise.
        view.findViewById(R.id.img_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().getGateways().size() == 0) {
                    AppDialogs.showAddGatewayDialog(getActivity());
                } else if (devices.size() == 0) {
                    AppDialogs.showAddDeviceDialog(getActivity());
                }
            }
        });


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.bule,
                R.color.colorPrimary);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The flag is reset before the requests are sent, so an earlier reply
                        // cannot keep the timeout toast from showing. A user info request goes out
                        // with the device list request.
                        serverResponded = false;
                        requestDeviceRefresh();
                        GatewayCommandSender.getInstance(activity).requestUserInfo();
                        timeoutTimer.start();

                    }
                });
    }

    private SuspensionDecoration suspensionDecoration;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = App.getInstance();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration and the adapter both hold this same devices list. Every reorder must be
        // pushed to both through setmDatas and replaceAll.
        suspensionDecoration = new SuspensionDecoration(activity, devices);
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // The adapter gets the same devices list object and no copy, so later in-place reorders
        // become visible through replaceAll.
        deviceAdapter = new DeviceAdapter(activity, R.layout.item_devices, devices);
        recyclerView.setAdapter(deviceAdapter);
    }

    private void bindTabListeners() {
        groupTabButton.setOnClickListener(this);
        gatewayTabButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (groups.size() == 0) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_tab_group:
                showGroupList(groupNames());
                break;
            case R.id.btn_tab_gateway:
                showGatewayList(gatewayNames());
                break;
        }
        showPopup(v);
    }

    /**
     * Moves the devices whose group id equals the selected group's id to the front, keeping their
     * relative order. Every device gets suspension type 0. For example, [A(g1), B(g2), C(g1)] with
     * g1 selected becomes [A, C, B].
     */
    private void filterByGroup() {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
        // With no groups or no devices, the list is pushed unchanged. The tab buttons, indicators
        // and selectedGatewayIndex are left as they were.
        if (groups.size() == 0||devices.size()==0){
            deviceAdapter.replaceAll(devices);
            suspensionDecoration.setmDatas(devices);
            return;
        }

        DeviceGroup group = groups.get(selectedGroupIndex);
        ListIterator<Device> iterator = devices.listIterator();
        List<Device> tempDevices = new ArrayList<>();
        // Matches are removed through the iterator while walking, so after the loop devices holds
        // only the non-matching remainder.
        while (iterator.hasNext()) {
            Device deviceBean = iterator.next();
            deviceBean.setSuspensionType(0);
            DeviceGroup temp = app.findGroupOfDevice(deviceBean.getId(), deviceBean.getGatewayId());
            if (temp.getId() == group.getId()) {
                tempDevices.add(deviceBean);
                iterator.remove();
            }
        }

        /**
         * 当有多个网关拥有相同名字的分组时，过滤没用，直接通过群组的名字去匹配区域，ps:为罕见type
         */
        if (devices.size()!=0 ){
            // This branch needs a non-empty remainder, a repeated name in groups, and a first
            // remaining device whose group carries the selected group's name. Only then are the
            // remaining devices with that group name moved to the end of the remainder.
            Device devicebean = devices.get(0);
            if (hasDuplicateGroupNames(groups)){
                if (app.findGroupOfDevice(devicebean.getId(),devicebean.getGatewayId()).getName().equals(group.getName())){
                    ListIterator<Device> iteratore = devices.listIterator();
                    List<Device> tempDevicese = new ArrayList<>();
                    while (iteratore.hasNext()){
                        devicebean = iteratore.next();
                        devicebean.setSuspensionType(0);
                        if (app.findGroupOfDevice(devicebean.getId(),devicebean.getGatewayId()).getName().equals(group.getName())){
                            tempDevicese.add(devicebean);
                            iteratore.remove();
                        }
                    }
                    devices.addAll(tempDevicese);
                }
            }

        }


        // The id matches are put back at index 0, ahead of everything else, and only after the
        // remainder has been rearranged.
        devices.addAll(0, tempDevices);
        deviceAdapter.replaceAll(devices);
        suspensionDecoration.setmDatas(devices);
        recyclerView.scrollToPosition(0);
        // The group tab is marked as the active one and the gateway selection is cleared.
        groupTabButton.setSelected(true);
        gatewayTabButton.setSelected(false);
        groupIndicator.setVisibility(View.VISIBLE);
        gatewayIndicator.setVisibility(View.INVISIBLE);
        selectedGatewayIndex = -1;
    }



    /**
     * Moves the devices whose gateway id equals the selected gateway's id string to the front, in
     * their original order. Every device gets suspension type 1. It assumes selectedGatewayIndex
     * points into gateways, which holds when it is called from a popup row.
     */
    private void filterByGateway() {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
        Gateway gateway = gateways.get(selectedGatewayIndex);
        ListIterator<Device> iterator = devices.listIterator();
        List<Device> tempDevices = new ArrayList<>();
        while (iterator.hasNext()) {
            Device deviceBean = iterator.next();
            deviceBean.setSuspensionType(1);
            if (gateway.getGateway().equals(deviceBean.getGatewayId())) {
                tempDevices.add(deviceBean);
                iterator.remove();
            }
        }
        // When two gateways share a name, the remainder is reversed before the matches are
        // prepended. For example, [A(gw1), B(gw2), C(gw1), D(gw3)] with gw1 selected gives [A, C,
        // D, B] in that case and [A, C, B, D] otherwise.
        if (hasDuplicateGatewayNames(gateways)){
            Collections.reverse(devices);
        }
        devices.addAll(0, tempDevices);
        deviceAdapter.replaceAll(devices);
        suspensionDecoration.setmDatas(devices);
        recyclerView.scrollToPosition(0);
        gatewayTabButton.setSelected(true);
        groupTabButton.setSelected(false);
        gatewayIndicator.setVisibility(View.VISIBLE);
        groupIndicator.setVisibility(View.INVISIBLE);
        selectedGroupIndex = -1;

    }


    /**
     * Compares each pair of names once (i < j) and returns true at the first equal pair. A list of
     * zero or one group skips the loop and gives false.
     */
    public boolean hasDuplicateGroupNames(List<DeviceGroup> groups){
        for (int i = 0; i < groups.size()-1; i++) {
            DeviceGroup group0 = groups.get(i);
            for (int j = i+1 ; j < groups.size();j++) {
              DeviceGroup group1 = groups.get(j);
                if (group0.getName().equals(group1.getName())){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the same pairwise name check as hasDuplicateGroupNames, applied to gateways. An empty
     * or single-item list gives false.
     */
    public boolean hasDuplicateGatewayNames(List<Gateway> gateways){
        for (int i = 0; i < gateways.size()-1; i++) {
            Gateway gateway0 = gateways.get(i);
            for (int j = i+1 ; j < gateways.size();j++) {
                Gateway gateway1 = gateways.get(j);
                if (gateway0.getName().equals(gateway1.getName())){
                    return true;
                }
            }
        }
        return false;
    }








    /**
     * Any open popup is dismissed before a new one is built around the shared popupContentView.
     * The new popup is full width and content height, dims the background, and drops down below
     * the tab.
     */
    private void showPopup(View anchor) {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
        //显示在正下方，宽度全屏，弹出背景变暗
        popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(popupContentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .enableBackgroundDark(true)
                .create();

        popWindow.showAsDropDown(anchor);
    }


    /**
     * The names follow the order of gateways, so a popup row position is the gateway's index.
     */
    private List<String> gatewayNames() {
        List<String> titles = new ArrayList<>();
        for (Gateway gateway : gateways) {
            titles.add(gateway.getName());
        }
        return titles;
    }


    /**
     * The names follow the order of groups, so a popup row position can be stored directly as
     * selectedGroupIndex.
     */
    private List<String> groupNames() {
        List<String> titles = new ArrayList<>();
        for (DeviceGroup group : groups) {
            titles.add(group.getName());
        }
        return titles;
    }

    /**
     * A new adapter is set on the shared ListView each time. The row at selectedGroupIndex is
     * checked, and a tap stores its position before filterByGroup, which also dismisses the popup.
     */
    private void showGroupList(List<String> names) {

        ListView listView = (ListView) popupContentView.findViewById(R.id.lv_list);
        listView.setAdapter(new CommonAdapter<String>(activity, R.layout.item_list_wifi, names) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, String name, final int position) {
                CheckedTextView checkedTextView = (CheckedTextView) holder.getView(R.id.tv_ssid);
                checkedTextView.setText(name);
                if (selectedGroupIndex == position) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
                holder.setOnClickListener(R.id.tv_ssid, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedGroupIndex = position;
                        filterByGroup();
                    }
                });
            }
        });
    }

    /**
     * This is the gateway version of showGroupList. A tap stores the row position in
     * selectedGatewayIndex and then runs filterByGateway.
     */
    private void showGatewayList(List<String> names) {

        ListView listView = (ListView) popupContentView.findViewById(R.id.lv_list);
        listView.setAdapter(new CommonAdapter<String>(activity, R.layout.item_list_wifi, names) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, String name, final int position) {
                CheckedTextView checkedTextView = (CheckedTextView) holder.getView(R.id.tv_ssid);
                checkedTextView.setText(name);
                if (selectedGatewayIndex == position) {
                    checkedTextView.setChecked(true);
                } else {
                    checkedTextView.setChecked(false);
                }
                holder.setOnClickListener(R.id.tv_ssid, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedGatewayIndex = position;
                        filterByGateway();
                    }
                });
            }
        });
    }






    /**
     * An offline device (offline == 1) is refused with a toast unless the "offline_control"
     * preference is on. A null control intent means there is no control screen, and then nothing
     * happens.
     */
    private void openDevice(Device device) {
        boolean offlineControl = SharedPrefs.getBoolean(activity,"offline_control",false);
        if (device.getOffline() == 1&&!offlineControl) {
            Context context = this.getContext();
            String offlineToast = getResources().getString(R.string.error_device_offline);
            ToastHelper.getInstance().show(context,offlineToast);
        } else {
            Intent intent = DeviceHelper.getControlIntent(device, getActivity());
            if (intent != null) {
                // pendingDevice is remembered before the launch so onActivityResult for code 9001
                // knows which list item to refresh.
                pendingDevice = device;
                intent.putExtra("device", device);
                startActivityForResult(intent, 9001);
            }
        }
    }

    /**
     * Only sends the request. The list is filled later, when the reply reaches
     * handleDeviceListResponse.
     */
    @Override
    protected void loadData() {
        requestDeviceRefresh();

    }

    /**
     * 请求重新从服务器接受设备配置
     */
    public void requestDeviceRefresh() {
        GatewayCommandSender.getInstance(activity).requestDeviceList();
    }

    /**
     * Any TextPair other than "update_device_view" is ignored here.
     */
    @Subscribe
    public void onEventMainThread(TextPair textPair) {
        switch (textPair.getFirst()) {
            case "update_device_view":
                requestDeviceRefresh();
                break;
        }
    }

    /**
     * A null reply, or one that does not parse, skips straight to the final event. A non-zero
     * status shows an error toast. For status 0, method 3004 rebuilds the list, 3007 requests the
     * list again, and 3002 requests it again and shows a success dialog.
     */
    public void handleDeviceListResponse(String ret) {
        if (ret != null) {
            EntityContainer container = GatewayParser.parseGateway(ret);
            if (container != null) {
                int status = container.getHead().getStatus();
                if (status == 0) {
                    String method = container.getHead().getMethod();
                    if (method.equals("3004")) {
                        // Both the shared group list and the local device list are cleared before
                        // they are refilled.
                        App.getInstance().getDeviceGroups().clear();
                        // Both lists are refilled from scratch, so a reply replaces the whole list
                        // and is not merged into it.
                        devices.clear();
                        List<Entity> entities = container.getItems();
                        for (Entity entity : entities) {
                            // Only DeviceGroup entities from the reply are kept in App's group
                            // list.
                            if (entity instanceof DeviceGroup) {
                                App.getInstance().getDeviceGroups().add((DeviceGroup) entity);
                            }
                        }
                        //存储设备到 devices
                        List<DeviceGroup> groups = App.getInstance().getDeviceGroups();
                        for (DeviceGroup group : groups) {
                            if (group != null && group.getDevices() != null) {
                                List<Device> devs = group.getDevices();
                                for (Device dev : devs) {
                                    // Zone devices and device members are skipped, so only the
                                    // other devices of each group reach the list.
                                    if (dev instanceof ZoneDevice) {
                                        continue;
                                    }
                                    if (dev instanceof DeviceMember) {
                                        continue;
                                    }
                                    devices.add(dev);
                                }
                            }
                        }
                        // The view work is posted through runOnUiThread. The Counter cleanup below
                        // runs on the calling thread and can finish before this runnable.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                gateways = App.getInstance().getGateways();
                                List<DeviceGroup> tempGroups = App.getInstance().getDeviceGroups();
                                DevicesControlFragment.this.groups.clear();
                                DevicesControlFragment.this.groups.addAll(tempGroups);
                                //去掉没有设备的分组和 id 为 0 的分组
                                ListIterator<DeviceGroup> groupListIterator = DevicesControlFragment.this.groups.listIterator();
                                while (groupListIterator.hasNext()) {
                                    DeviceGroup group = groupListIterator.next();
                                    // Groups without devices, and the group with id 0, are removed
                                    // from the tab list only. App's own group list still holds
                                    // them.
                                    if (group.getDevices() == null || group.getDevices().size() == 0||group.getId()==0) {
                                        groupListIterator.remove();
                                    }
                                }

                                // Every reply resets the selection to the first group, so a user's
                                // earlier group or gateway choice is not kept across refreshes.
                                selectedGroupIndex = 0;
                                filterByGroup();
                                // The reply counts as the server's answer, and the pending timeout
                                // is cancelled so no disconnect toast follows.
                                serverResponded = true;
                                if (timeoutTimer != null){
                                    timeoutTimer.cancel();
                                }
                            }
                        });
                        // Each stored Counter whose device App can no longer find is deleted by
                        // matching deviceId and gatewayId. The device id is turned into a String
                        // for the query argument.
                        List<Counter> counterList = DataSupport.findAll(Counter.class);
                        for (int i = 0; i < counterList.size(); i++) {
                            Counter counterTemp = counterList.get(i);
                            Device deviceTemp = App.getInstance().findDevice(counterTemp.getDeviceId(),counterTemp.getGatewayId());
                            if (deviceTemp == null) {
                                DataSupport.deleteAll(Counter.class,"deviceId = ? and gatewayId = ?",
                                        counterTemp.getDeviceId()+"",counterTemp.getGatewayId());
                            }
                        }

                    } else if (method.equals("3007")) {
                        requestDeviceRefresh();
                    } else if (method.equals("3002")) {
                        // After this reply the list is requested again, and a success dialog
                        // titled with the deleted string is shown on the UI thread.
                        requestDeviceRefresh();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(activity.getString(R.string.deleted))
                                .setContentText(activity.getString(R.string.confirm))
                                .show();
                            }
                        });
                    }

                } else {
                    // Any non-zero status goes to ToastHelper as a status code, whatever the
                    // method was.
                    ToastHelper.showError(activity, container.getHead().getStatus());
                }
            }
        }
        // Each call that returns normally posts "refresh_grid", whether or not the reply was
        // usable.
        EventBus.getDefault().post(new TextPair("refresh_grid", ""));
    }

    /**
     * Opens an edit dialog with the device name pre-filled and the cursor at its end. A spinner
     * lists the groups, and the device's current group is preselected.
     */
    private void showModifyDialog(final Device device) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.modify_device_dialog, null);
        final Spinner spinner = (Spinner) content.findViewById(R.id.spinner_device_group);
        final EditText nameInput = (EditText) content.findViewById(R.id.et_device_name);
        nameInput.setText(device.getName());
        nameInput.setSelection(device.getName().length());
        DeviceGroup deviceGroup = app.findGroupOfDevice(device.getId(), device.getGatewayId());
        // The group list is copied, so removing the id 0 group here does not change App's shared
        // list.
        List<DeviceGroup> groups = new ArrayList<>(App.getInstance().getDeviceGroups());

        ListIterator<DeviceGroup> iterator = groups.listIterator();
        while (iterator.hasNext()){
            DeviceGroup group = iterator.next();
            if (group.getId() == 0){
                iterator.remove();
            }
        }
        // The preselected position comes from indexOf on the filtered copy, so it depends on how
        // DeviceGroup defines equality.
        int pos = groups.indexOf(deviceGroup);
        spinner.setAdapter(new CommonAdapter<DeviceGroup>(activity, android.R.layout.simple_spinner_dropdown_item, groups) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, DeviceGroup group, int position) {
                holder.setText(android.R.id.text1, group.getName());
            }
        });

        spinner.setSelection(pos, true);

        final InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The positive button gets a null listener here and its real one after show. A listener
        // set that way does not close the dialog by itself, so an empty name can keep the dialog
        // open.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setTitle(getString(R.string.save_device_dialog_title))
                .setPositiveButton(getString(R.string.submit), null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested on a Timer thread 200 ms after the dialog appears.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 200);
            }
        });


        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                // An empty name only shows an error on the field. Otherwise the device id, the
                // chosen group id, the new name and the gateway id are sent, a new list is
                // requested, the dialog closes and the keyboard is hidden.
                if (!TextUtils.isEmpty(name)) {
                    DeviceGroup group = (DeviceGroup) spinner.getSelectedItem();
                    GatewayCommandSender.getInstance(activity).addDevice(device.getId(), group.getId(), name,device.getGatewayId());
                    // 请求重新从服务器接受设备配置

                    requestDeviceRefresh();

                    dialog.dismiss();
                    hideKeyboardDelayed(nameInput);
                } else {
                    nameInput.setError(getString(R.string.device_not_empty));
                }
            }
        });
    }

    /**
     * Runs on a Timer thread 200 ms later so the keyboard is hidden after the dialog has closed.
     */
    private void hideKeyboardDelayed(final View nameInput){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while the input method manager is active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(nameInput.getApplicationWindowToken(), 0);
                }
            }
        }, 200);
    }

    /**
     * A binding adapter over the fragment's devices list. The view fields are looked up again for
     * each bound row, so they always point at the row being bound.
     */
    private class DeviceAdapter extends CommonRecyclerAdapter<Device> {
        private TextView starView;
        private TextView nameView;
        private ImageView iconView;
        private TextView stateView;
        private TextView gatewayView;
        private Context context;
        private TextView trashView;
        private List<Device> devices;

        private LinearLayout surfaceLayout;

        public DeviceAdapter(@NonNull Context context, int layoutId, List<Device> data) {
            super(context, layoutId, data);
            this.context = context;
            this.devices = data;
        }

        @Override
        public void onUpdate(final BaseAdapterHelper holder, final Device device, int position) {
            View view = holder.getItemView();
            iconView = (ImageView) view.findViewById(R.id.img_devices_icon);
            nameView = (TextView) view.findViewById(R.id.tv_device_name);
            stateView = (TextView) view.findViewById(R.id.tv_devices_state);
            gatewayView = (TextView) view.findViewById(R.id.tv_devices_gateway);
            starView = (TextView) view.findViewById(R.id.star);
            trashView = (TextView) view.findViewById(R.id.trash);
            surfaceLayout = (LinearLayout) view.findViewById(R.id.ll_item_surface);
            holder.setOnClickListener(R.id.star, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModifyDialog(device);
                    SwipeMenuLayout sml = (SwipeMenuLayout) holder.getItemView();
                    sml.smoothClose();
                }
            });

            holder.setOnClickListener(R.id.trash, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(device);
                    SwipeMenuLayout sml = (SwipeMenuLayout) holder.getItemView();
                    sml.smoothClose();
                }
            });

            holder.setOnClickListener(R.id.version, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DevicesControlFragment.this.getContext(),AboutDeviceDetailsActivity.class);
                    intent.putExtra("deviceid",device.getId());
                    intent.putExtra("gatewayid",device.getGatewayId());
                    // The details screen uses request code 9001 too, so its result also runs the
                    // pendingDevice refresh in onActivityResult.
                    startActivityForResult(intent,9001);
                }
            });

            holder.setOnClickListener(R.id.ll_item_surface, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDevice(device);
                }
            });

            String unknown = context.getString(R.string.unknown);
            // The title shows the group name and the device name separated by spaced bars, for
            // example "Kitchen    |    Lamp". If no group is found, the unknown string is used in
            // place of the group name.
            String groupName = App.getInstance().findGroupOfDevice(device.getId(), device.getGatewayId()) != null ?
                    App.getInstance().findGroupOfDevice(device.getId(), device.getGatewayId()).getName() : unknown;
            nameView.setText(groupName + "    |    " + device.getName());
            stateView.setText(DeviceHelper.getStateText(device));
            // Green marks offline == 0. Any other offline value is shown in gray.
            stateView.setTextColor(device.getOffline() == 0 ? Color.GREEN : Color.GRAY);
            int icon = DeviceIcons.getIcon(device);
            iconView.setImageResource(icon);
            // The gateway name comes from App's gateway lookup by the device's gateway id, and the
            // unknown string is used when it is not found.
            String gatewayName = App.getInstance().getGateway(device.getGatewayId()) == null ?
                    context.getString(R.string.unknown) : App.getInstance().getGateway(device.getGatewayId()).getName();
            gatewayView.setText(gatewayName);
        }

        /**
         * Asks for confirmation first. Cancel only closes the dialog. Confirm stores the device
         * and gateway ids and sends a delete command, and the list is refreshed when a 3002 reply
         * arrives.
         */
        private void confirmDelete(final Device device) {
            new SweetAlertDialog(DevicesControlFragment.this.getContext(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(activity.getString(R.string.are_you_sure))
                    .setContentText(activity.getString(R.string.won_not_be_able_to_recover))
                    .setConfirmText(activity.getString(R.string.addirm))
                    .setCancelText(activity.getString(R.string.cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                    pendingDeviceId = device.getId();
                    pendingGatewayId = device.getGatewayId();
                    GatewayCommandSender.getInstance(getActivity()).deleteDevices(pendingDeviceId,pendingGatewayId);
                }
            }).show();
        }
    }

    /**
     * Written by confirmDelete just before the delete command is sent.
     */
    private int pendingDeviceId;
    private String pendingGatewayId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (pendingDevice != null) {
                Device device = App.getInstance().findDevice(pendingDevice.getId(), pendingDevice.getGatewayId());
                deviceAdapter.replace(pendingDevice, device);
            }
        }


    }
}
