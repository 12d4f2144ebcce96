/*
 * Lists the door-lock devices held by App and lets the user open, rename, regroup or delete each
 * one. loadLockDevices copies every DoorLockDevice from App.getAllDevices into lockDevices, the
 * list that DeviceAdapter shows. Swipe-to-refresh repeats that load, and a 5 s CountDownTimer then
 * stops the spinner. A row tap goes through openDevice, which launches the device's control screen
 * with request code 9002, and onActivityResult swaps the returned device into the adapter. The
 * swipe menu's star and trash buttons open a rename/regroup dialog or a delete confirmation, and
 * each sends a command through GatewayCommandSender.
 */
package com.oblanix.gateway2.ui.device.other;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DoorLockDevice;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.AboutDeviceDetailsActivity;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.suspension.SuspensionDecoration;
import com.oblanix.gateway2.util.DeviceHelper;
import com.oblanix.gateway2.util.DeviceIcons;
import com.oblanix.gateway2.util.SharedPrefs;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.classic.adapter.CommonRecyclerAdapter;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class KRDoorLockActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private App app;
    private SuspensionDecoration suspensionDecoration;
    /**
     * Set by openDevice just before a control screen starts, so onActivityResult knows which row
     * to replace.
     */
    private Device selectedDevice;
    /**
     * SuspensionDecoration is given this list once, in initRecyclerView; later refreshes
     * assign a new list to this field, so the decoration keeps the list it got first.
     */
    private LinkedList<Device> devices = new LinkedList<>();
    /**
     * Holds only the door locks taken from devices; this list object is passed to DeviceAdapter,
     * so loadLockDevices clears and refills it rather than assigning a new one.
     */
    private List<Device> lockDevices = new ArrayList<>();
    /**
     * Read by refreshTimer.onFinish: while it is false when the timer ends, the refresh spinner is
     * turned off; onRefresh resets it to false.
     */
    private boolean dataLoaded = false;
    private int deletingDeviceId;//删除门锁的id
    /**
     * Gateway of the lock being deleted; set together with deletingDeviceId in confirmDelete right
     * before the delete command is sent.
     */
    private String deletingGatewayId;
    /**
     * Read only by showModifyDialog through indexOf, and the position found there is then
     * overwritten by a lookup in the filtered group list.
     */
    private List<DeviceGroup> gateways = new ArrayList<>();

    /**
     * Runs for 5000 ms after each pull-to-refresh; the 1000 ms ticks do nothing, and only onFinish
     * acts.
     */
    CountDownTimer refreshTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // If no load has been marked done by the time the timer ends, the spinner is stopped
            // so it does not keep spinning.
            if (!dataLoaded) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kr_door_lock);
        // Order matters: initViews looks up recyclerView and swipeRefreshLayout, and
        // initRecyclerView uses recyclerView.
        initViews();
        initRecyclerView();
    }


    protected void initViews() {
        setupToolbarTitle(getString(R.string.kr_doorlock));
        recyclerView = findViewById(R.id.rv_devices);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Each pull reloads from App, rebinds the rows and starts refreshTimer, which turns the
        // spinner off 5 s later.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared first so that refreshTimer.onFinish treats this pull as still pending.
                dataLoaded = false;
                loadLockDevices();
                // adapter exists by now, because initRecyclerView runs in onCreate before any pull
                // can happen.
                adapter.notifyDataSetChanged();
                refreshTimer.start();
            }
        });
    }

    public void initRecyclerView() {
        // Loads the locks first so lockDevices is filled before the adapter is built around it.
        loadLockDevices();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that item changes don't alter its own size, so it can skip
        // re-measuring itself when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration receives devices, the full list from App, while the adapter below
        // receives only lockDevices.
        suspensionDecoration = new SuspensionDecoration(this, devices);
        recyclerView.addItemDecoration(suspensionDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new DeviceAdapter(this, R.layout.item_devices, lockDevices);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Keeps the DoorLockDevice instances in App's order; for example, a list of a switch, lock A,
     * a sensor and lock B leaves lockDevices as [lock A, lock B].
     */
    private void loadLockDevices() {
        app = App.getInstance();
        // The cast requires getAllDevices to return a LinkedList; any other list type throws
        // ClassCastException here.
        devices = (LinkedList<Device>) app.getAllDevices();
        // Cleared before refilling so repeated refreshes don't add the same lock twice.
        lockDevices.clear();
        for (Device device : devices) {
            if (device instanceof DoorLockDevice) {
                lockDevices.add(device);
            }
        }
    }


    /**
     * Opens the control screen for a row unless the device is offline and offline control is
     * turned off.
     */
    private void openDevice(Device device) {
        final boolean enabled = SharedPrefs.getBoolean(this, "offline_control", false);
        // getOffline() == 1 marks an offline device; the "offline_control" preference defaults to
        // false, so by default an offline lock only shows a toast.
        if (device.getOffline() == 1 && !enabled) {
            ToastHelper.getInstance().show(this, getResources().getString(R.string.error_device_offline));
        } else {
            Intent intent = DeviceHelper.getControlIntent(device, this);
            // DeviceHelper may give no intent for a device; then nothing starts and selectedDevice
            // keeps its earlier value.
            if (intent != null) {
                selectedDevice = device;
                intent.putExtra("device", device);
                // Request code 9002 is what onActivityResult checks before refreshing this row.
                startActivityForResult(intent, 9002);
            }
        }
    }


    /**
     * Shows a dialog to rename the device and move it to another group; Submit sends the change
     * through addDevice.
     */
    private void showModifyDialog(final Device device) {
        int gatewayPosition;
        final Button positiveButton;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.modify_device_dialog, null);
        final Spinner gatewaySpinner = dialogView.findViewById(R.id.spinner_device_group);
        final EditText input = dialogView.findViewById(R.id.et_device_name);
        input.setText(device.getName());
        // Places the cursor after the current name.
        input.setSelection(device.getName().length());

        // Looks up the group the device is in now, so the spinner can preselect it.
        DeviceGroup gateway = app.findGroupOfDevice(device.getId(), device.getGatewayId());
        gatewayPosition = gateways.indexOf(gateway);

        //除去列表中id为0的分组
        List<DeviceGroup> gatewayList = App.getInstance().getDeviceGroups();
        // A ListIterator lets entries be removed while walking the list without a
        // ConcurrentModificationException.
        ListIterator<DeviceGroup> listIterator = gatewayList.listIterator();
        while (listIterator.hasNext()) {
            DeviceGroup group = listIterator.next();
            if (group.getId() == 0) {
                listIterator.remove();
            }
        }
        // Each spinner row shows only the group's name, in android.R.id.text1 of the stock
        // dropdown layout.
        gatewaySpinner.setAdapter(new CommonAdapter<DeviceGroup>(KRDoorLockActivity.this, android.R.layout.simple_spinner_dropdown_item, gatewayList) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, DeviceGroup type, int position) {
                holder.setText(android.R.id.text1, type.getName());
            }
        });
        // gatewayPosition is taken from the filtered gatewayList, so it points at the device's
        // current group.
        gatewayPosition = gatewayList.indexOf(gateway);
        // The second argument makes the spinner animate the jump to that row.
        gatewaySpinner.setSelection(gatewayPosition, true);

        final InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Submit gets a null listener here and a real one after show(), so a tap with an empty
        // name can show an error without closing the dialog; Cancel only hides the keyboard and
        // lets the dialog close.
        final AlertDialog alertDialog = new AlertDialog.Builder(KRDoorLockActivity.this)
                .setView(dialogView)
                .setTitle(getString(R.string.save_device_dialog_title))
                .setPositiveButton(getString(R.string.submit), null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested 200 ms after the dialog appears, on a java.util.Timer
                // thread, with flag 1 (SHOW_IMPLICIT).
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        manager.showSoftInput(input, 1);
                    }
                }, 200);
            }
        });

        alertDialog.show();

        // AlertDialog.getButton returns the button only after show(), which is why the listener is
        // attached at this point.
        positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = input.getText().toString();
                // An empty name marks the field with an error and leaves the dialog open.
                if (TextUtils.isEmpty(deviceName)) {
                    input.setError(getString(R.string.device_not_empty));
                } else {
                    // Sends the device id, the id of the group chosen in the spinner, the new name
                    // and the device's gateway id; the list is not refreshed here.
                    GatewayCommandSender.getInstance(KRDoorLockActivity.this).addDevice(device.getId(), ((DeviceGroup) gatewaySpinner.getSelectedItem()).getId(), deviceName, device.getGatewayId());
                    alertDialog.dismiss();
                    // The keyboard is hidden 200 ms after the dialog closes.
                    hideKeyboardDelayed(input);
                }
            }
        });

    }

    /**
     * Hides the soft keyboard after 200 ms on a Timer thread, and only when the input method
     * reports itself active.
     */
    private void hideKeyboardDelayed(final View view) {
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (keyboard.isActive()) {//判断有没有打开键盘
                    keyboard.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        }, 200);
    }

    /**
     * Handles returns from both the control screen and the details screen, since both use 9002.
     * The row for selectedDevice is replaced by App's current copy, found by id and gateway id; if
     * openDevice never ran, selectedDevice is null and nothing changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9002 && selectedDevice != null) {
            Device device = App.getInstance().findDevice(selectedDevice.getId(), selectedDevice.getGatewayId());
            adapter.replace(selectedDevice, device);
        }
    }


    /**
     * Binds each Device row and wires its swipe-menu buttons and its surface tap.
     */
    private class DeviceAdapter extends CommonRecyclerAdapter<Device> {

        /**
         * These view fields are overwritten on every onUpdate, so they hold only the views of the
         * row bound last.
         */
        private TextView starView, trashView, nameView, stateView, gatewayView;
        private LinearLayout surfaceLayout;
        private List<Device> items;
        private Context context;
        private ImageView iconView;

        public DeviceAdapter(@NonNull Context context, int layoutId, List<Device> items) {
            super(context, layoutId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public void onUpdate(final BaseAdapterHelper holder, final Device device, int position) {
            View parent = holder.getView();
            iconView = parent.findViewById(R.id.img_devices_icon);
            nameView = parent.findViewById(R.id.tv_device_name);
            stateView = parent.findViewById(R.id.tv_devices_state);
            gatewayView = parent.findViewById(R.id.tv_devices_gateway);
            starView = parent.findViewById(R.id.star);
            trashView = parent.findViewById(R.id.trash);
            surfaceLayout = parent.findViewById(R.id.ll_item_surface);
            // Star and trash sit in the swipe menu; after starting their action, quickClose shuts
            // the menu at once.
            holder.setOnClickListener(R.id.star, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showModifyDialog(device);
                    ((SwipeMenuLayout) holder.getView()).quickClose();
                }
            });
            holder.setOnClickListener(R.id.trash, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(device);
                    ((SwipeMenuLayout) holder.getView()).quickClose();
                }
            });
            // Opens the details screen with the device and gateway ids, using the same request
            // code 9002 as openDevice.
            holder.setOnClickListener(R.id.version, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(KRDoorLockActivity.this, AboutDeviceDetailsActivity.class);
                    intent.putExtra("deviceid", device.getId());
                    intent.putExtra("gatewayid", device.getGatewayId());
                    KRDoorLockActivity.this.startActivityForResult(intent, 9002);
                }
            });
            holder.setOnClickListener(R.id.ll_item_surface, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDevice(device);
                }
            });
            // Stays as the unknown label when App has no group for the device.
            String groupName = context.getString(R.string.unknown);
            if (device != null) {
                if (App.getInstance().findGroupOfDevice(device.getId(), device.getGatewayId()) != null) {
                    groupName = App.getInstance().findGroupOfDevice(device.getId(), device.getGatewayId()).getName();
                }
                // The row title is the group name and the device name joined by a spaced bar, for
                // example "Hall    |    Front lock".
                nameView.setText(groupName + "    |    " + device.getName());
                stateView.setText(DeviceHelper.getStateText(device));
                // Online (getOffline() == 0) shows green; any other value shows gray.
                stateView.setTextColor(device.getOffline() == 0 ? Color.GREEN : Color.GRAY);
                iconView.setImageResource(DeviceIcons.getIcon(device));
                // The gateway name falls back to the unknown label when App has no gateway with
                // this id.
                String gatewayName = App.getInstance().getGateway(device.getGatewayId()) == null ? context.getString(R.string.unknown) : App.getInstance().getGateway(device.getGatewayId()).getName();
                gatewayView.setText(gatewayName);
            }
        }

        /**
         * Asks for confirmation in a warning dialog; Cancel only closes it, and Confirm records
         * the ids and sends deleteDevices.
         */
        private void confirmDelete(final Device device) {
            new SweetAlertDialog(KRDoorLockActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(KRDoorLockActivity.this.getString(R.string.are_you_sure))
                    .setContentText(KRDoorLockActivity.this.getString(R.string.won_not_be_able_to_recover))
                    .setConfirmText(KRDoorLockActivity.this.getString(R.string.addirm))
                    .setCancelText(KRDoorLockActivity.this.getString(R.string.cancel))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The delete command (3002) is sent without refreshing the list here.
                            sweetAlertDialog.cancel();
                            deletingDeviceId = device.getId();
                            deletingGatewayId = device.getGatewayId();
                            GatewayCommandSender.getInstance(KRDoorLockActivity.this).deleteDevices(deletingDeviceId, deletingGatewayId);
                        }
                    })
                    .show();
        }
    }

}
