/*
 * Runs a device search and lists the devices that gateways report, so the user can open an online
 * device's control screen or add a device to a group. startDeviceSearch starts the cloud
 * animation, sends requestGroupList and arms a 30-second timeout. Gateway replies reach onResponse
 * and are routed by method code: "3005" adds unseen devices of known types while the search runs,
 * "2001" records a newly created group, and "3001" removes the device that was just added. The
 * adapter reports which row to add through handler3. That row index, the resultShown flag and the
 * pending group name are the state shared between the list, the add dialog and the reply handler.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.model.Entity;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.adapter.DeviceAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.spinner.CustomSinnper;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.oblanix.gateway2.ui.widget.view.timepicker.UBasePickerView;
import com.oblanix.gateway2.util.DeviceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchDeviceActivity extends BaseActivity {
    String TAG = "SearchDeviceActivity";
    ListView deviceList;
    DeviceAdapter adapter;
    List<Device> devices = new ArrayList<>();
    int selectedGroupIndex = 0;
    /**
     * Row of the device picked for adding, or -1 when none has been picked. handler3 sets it, the
     * dialog uses it for the default name and the add command, and a successful "3001" reply
     * removes that row.
     */
    int selectedDeviceIndex = -1;
    String newDeviceName = "";
    /**
     * Kept from when createGroup is sent, because the "2001" reply is read only for the new
     * group's id and the name has to come from here.
     */
    String newGroupName;
    /**
     * False while a search is running and true once the result icon is shown. While it is false,
     * "3005" replies add devices. It also decides what the search button does.
     */
    boolean resultShown = false;
    /**
     * Counts started searches so that a timeout armed by an earlier search can tell it is stale
     * and do nothing.
     */
    int searchGeneration = 0;
    Button searchButton;
    private ImageView cloudIcon;
    private ImageView okIcon;
    private ImageView backIcon;
    SearchDeviceActivity.AddDeviceDialog addDialog;

    /**
     * DeviceAdapter receives this handler. A message with what 0 carries the row position in arg1
     * and opens the add dialog for that device. refresh runs before show so the default name
     * matches the newly chosen device.
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // add device
                    selectedDeviceIndex = msg.arg1;
                    addDialog.refresh();
                    addDialog.show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_device);
        initViews();
    }
    private void initViews() {
        setupToolbarTitle(getResources().getString(R.string.search_devcie_title));

        cloudIcon = (ImageView) findViewById(R.id.iv_cloud);
        okIcon = (ImageView) findViewById(R.id.iv_ok);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        deviceList = (ListView) findViewById(R.id.list);
        searchButton = (Button) findViewById(R.id.btnSearchGateway);
        // The adapter and this activity use the same devices list, so every change to the list
        // must be followed by notifyDataSetChanged.
        adapter = new DeviceAdapter(currentActivity, handler3, devices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A device whose offline value is 1 only shows a toast and does not open a control
                // screen.
                if(devices.get(position).getOffline() == 1){
                    Toast.makeText(currentActivity, R.string.error_device_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                // When DeviceHelper finds no control screen for the device it returns null, and
                // the tap does nothing.
                Intent intent = DeviceHelper.getControlIntent(devices.get(position), currentActivity);
                if (intent != null) {
                    intent.putExtra("device", devices.get(position));
                    startActivity(intent);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles. During a search it ends the search at once. Once the result
                // is shown it starts a new search.
                if(!resultShown)
                    showResult();
                else
                    startDeviceSearch();
            }
        });

        // Only one dialog is created, and it is reused for every device. refresh rebuilds its
        // contents each time.
        addDialog = new AddDeviceDialog(this);
        addDialog.setCancelable(true);

        startDeviceSearch();
    }
    @Override
    protected void onResponse(String jsonString) {
        // A reply that cannot be parsed skips the switch, but it is still passed on to
        // super.onResponse.
        EntityContainer container = GatewayParser.parseGateway(jsonString);
        if(container != null) {
            switch (container.getHead().getMethod()){
                case "3001":
                    if(container.getHead().getStatus() == 0){
                        // The removed row is the one the add dialog acted on. For example, if the
                        // device at index 2 was added, row 2 is removed and the devices after it
                        // move up one place.
                        devices.remove(selectedDeviceIndex);
                        adapter.notifyDataSetChanged();
                        // The title refresh runs half a second later on the UI thread. The
                        // screen closes once no devices remain.
                        postDelayedOnUi(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(getString(R.string.search_result) + devices.size()
                                        + getString(R.string.search_number));
                                adapter.notifyDataSetChanged();
                                if(devices.size() == 0)
                                    onNavigateBack();
                            }
                        },500);
                    }else{
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
                case "2001":
                    if(container.getHead().getStatus() == 0){
                        // The new group's id comes from body.id. The group is appended to the
                        // app's group list with no devices, and the dialog is then rebuilt on the
                        // UI thread so its spinner shows the group.
                        int groupId = JSON.parseObject(jsonString).getJSONObject("body").getInteger("id");
                        DeviceGroup deviceGroup = new DeviceGroup(groupId, newGroupName, new ArrayList<>());
                        App.getInstance().getDeviceGroups().add(deviceGroup);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addDialog.refresh();
                            }
                        });
                    }else{
                        ToastHelper.showError(this, container.getHead().getStatus());
                    }
                    break;
                case "3005":
                    // Device reports that arrive after the search has ended are ignored.
                    if(!resultShown) {
                        // add reported devices that are not listed yet and have a known type
                        for (Entity entity : container.getItems()) {
                            if (entity instanceof Device) {
                                boolean isInclude = false;
                                for (int i = 0; i < devices.size(); i++) {
                                    Device device = devices.get(i);
                                    // A device is identified by its id together with its gateway
                                    // id. Id 5 on gateway A and id 5 on gateway B are therefore
                                    // two separate rows.
                                    if (device.getId() == entity.getId() && device.getGatewayId().equals(((Device) entity).getGatewayId())) {
                                        isInclude = true;
                                    }
                                }
                                // Device types missing from DeviceType are
                                // dropped, so the list only holds types the app can handle.
                                if (!isInclude && isKnownType(((Device) entity).getType())) {
                                    devices.add((Device) entity);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList();
                                        }
                                    });

                                }
                            }
                        }
                        // This refresh is posted even when the reply added nothing, so the title
                        // count is refreshed after every report.
                        postOnUi(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                            }
                        });
                    }
                    break;

            }
        }
        super.onResponse(jsonString);
    }
    private void refreshList() {
        // The title is the result text, the count and the number text run together. With three
        // devices the count part reads "3".
        titleView.setText(getString(R.string.search_result) + devices.size() + getString(R.string.search_number));
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the icons change here and resultShown is set. No command is sent to stop the search.
     */
    private void showResult() {
        cloudIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_out));
        cloudIcon.setVisibility(View.INVISIBLE);
        okIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_in));
        okIcon.setVisibility(View.VISIBLE);
        resultShown = true;
    }

    private void startDeviceSearch() {
        // When a search is restarted after a result was shown, the ok icon is faded out before the
        // cloud animation starts again.
        if (resultShown) {
            resultShown = false;
            okIcon.startAnimation(AnimationUtils.loadAnimation(currentActivity, R.anim.fade_out));
            okIcon.setVisibility(View.INVISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.search_animation);
        cloudIcon.startAnimation(animation);
        // The only command sent when a search starts. Device entries are added later from "3005"
        // replies in onResponse.
        GatewayCommandSender.getInstance(this).requestGroupList();
        // stop the search animation after 30 seconds
        final int generation = ++searchGeneration;
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                // The timeout does nothing if the search was already ended by hand, or if a newer
                // search has started since.
                if (!resultShown && generation == searchGeneration) {
                    showResult();
                }
            }
        }, 30 * 1000);
    }
    @Override
    protected void onNavigateBack() {
        // Leaving asks for user info and ends any running search. If the add dialog is open, only
        // the dialog is closed and the screen stays.
        GatewayCommandSender.getInstance(this).requestUserInfo();

        if (!resultShown) {
            this.showResult();
        }
        if (addDialog.isShowing()) {
            addDialog.dismiss();
            return;
        }

        if(addDialog.isShowing()){
            addDialog.dismiss();
            return;
        }

        // Tells subscribers to refresh their device views before the screen closes with RESULT_OK.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TextPair("update_device_view", ""));

            setResult(Activity.RESULT_OK, new Intent());
        super.onNavigateBack();

    }
    @Override
    public void onBackPressed() {
        onNavigateBack();
        super.onBackPressed();
    }
    /**
     * Returns true only when some DeviceType value equals the type.
     */
    private boolean isKnownType(int type) {
        boolean found = false;
        // Checks each DeviceType value in turn and stops at the first match.
        for (DeviceType dt : DeviceType.values()) {
            if (dt.getValue() == type) {
                found = true;
                break;
            }
        }
        return found;
    }
    /**
     * A picker holding a name field, a group spinner and an add button. Spinner item 0 means "add
     * group" and the remaining items are the groups left after filterGroups, in list order.
     */
    public class AddDeviceDialog extends UBasePickerView implements View.OnClickListener {
        ArrayAdapter<String> groupAdapter;
        View dialogView;
        public AddDeviceDialog(Context context) {
            super(context);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_device, contentContainer);
            populate();
        }

        public void populate() {
            final EditText text = (EditText) dialogView.findViewById(R.id.et_device_name);
            List<DeviceGroup> groups = filterGroups(App.getInstance().getDeviceGroups());
            // One slot more than the groups. With groups [Home, Office], data is [add group, Home,
            // Office] and has length 3.
            String[] data = new String[groups.size() + 1];
            data[0] = getString(R.string.add_group);
            for (int i = 0; i < groups.size(); i++) {
                data[i + 1] = groups.get(i).getName();
            }
            if (selectedDeviceIndex != -1) {
                // The default name is the device's type name, with the same-type count appended
                // when it is not zero. A count of 2 gives the type name followed by "2".
                int count = App.getInstance().getSameTypeCount(devices.get(selectedDeviceIndex));
                if(count == 0)
                    text.setText(devices.get(selectedDeviceIndex).getTypeName());
                else
                    text.setText(devices.get(selectedDeviceIndex).getTypeName() + count);
            }
            final CustomSinnper groupSpinner = (CustomSinnper) dialogView.findViewById(R.id.sp_add_device);
            groupAdapter = new ArrayAdapter<>(currentActivity,
                    android.R.layout.select_dialog_item, data);
            groupSpinner.setAdapter(groupAdapter);

            // default select first group which is not "add group" item
            if(data.length > 1){
                groupSpinner.setselection(1);
            }else {
                groupSpinner.setselection(0);
            }
            groupSpinner.setOnItemSeletedListener(new CustomSinnper.ItemSelectedListener() {

                @Override
                public void onItemSeleted(AdapterView<?> parent, View view, int pos, long id) {

                    // Choosing "add group" closes this dialog and opens the group dialog. The new
                    // group appears in this dialog after the "2001" reply refreshes it.
                    if(pos == 0){
                        showGroupDialog();
                        dismiss();
                    } else {
                        // Spinner position p stands for group p − 1. For example, position 2 gives
                        // group index 1.
                        selectedGroupIndex = pos - 1;
                    }
                    groupSpinner.setselectItem(pos);

                }
            });

            dialogView.findViewById(R.id.btnAddDevice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Names longer than 10 characters are rejected before any other check.
                    if(text.length() > 10){
                        showToast((Object)getString(R.string.error_device_name_invalid));
                        return;
                    }
                    if (!isNotNullAndAnimation(text)) {
                        Toast.makeText(currentActivity, R.string.error_device_name_required, Toast.LENGTH_SHORT).show();
                    } else if (groupSpinner.getSelectItem() > 0) {
                        String deviceName = text.getText().toString().trim();
                        // The spinner position is mapped back with the same filterGroups call that
                        // built the items, so position p gives group p − 1 as long as the group
                        // list has not changed in between.
                        int groupId = filterGroups(App.getInstance().getDeviceGroups()).get(groupSpinner.getSelectItem() - 1).getId();
                        Device device = devices.get(selectedDeviceIndex);
                        // The dialog closes right after the command is sent. The device row stays
                        // until a "3001" reply with status 0 removes it.
                        GatewayCommandSender.getInstance(SearchDeviceActivity.this).addDevice(device.getId(), groupId, deviceName, device.getGatewayId());
                        dismiss();
                        newDeviceName = deviceName;
                    } else {
                        Toast.makeText(SearchDeviceActivity.this, R.string.error_select_group, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Rebuilds the spinner items, the default name and every listener from current state, then
         * notifies the adapter.
         */
        public void refresh() {
            populate();
            groupAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {

        }
        private CustomDialog showGroupDialog() {
            // The group dialog is as wide as the display, and its height wraps its content.
            int mWidth = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
            final CustomDialog customdialog = new CustomDialog(currentActivity, mWidth, WindowManager.LayoutParams.WRAP_CONTENT, R.layout.dialog_add_group, R.style.dialog);
            TextView tv_device_group = (TextView) customdialog.findViewById(R.id.tv_device_group);
            final EditText groupEdit = (EditText) customdialog.findViewById(R.id.et_device_group);
            tv_device_group.setText(getResources().getString(R.string.add_devicegroup));
            groupEdit.setHint(getResources().getString(R.string.settings_hint));

            customdialog.findViewById(R.id.btn_sumbmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or whitespace-only name is rejected first, and after that a name
                    // longer than 10 characters.
                    if(groupEdit.getText().toString().length() == 0 || groupEdit.getText().toString().trim().equals("")){
                        showToast((Object)getString(R.string.error_device_group_required));
                        return;
                    }
                    if(groupEdit.getText().toString().length() > 10){
                        showToast((Object)getString(R.string.error_device_name_invalid));
                        return;
                    }
                    // The untrimmed text is sent as the group name and saved for the "2001" reply.
                    // The keyboard is hidden before the dialog is dismissed.
                    GatewayCommandSender.getInstance(SearchDeviceActivity.this).createGroup(groupEdit.getText().toString());
                    newGroupName = groupEdit.getText().toString();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(groupEdit.getWindowToken(), 0);
                    customdialog.dismiss();
                }
            });
            customdialog.findViewById(R.id.btn_backup_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customdialog.dismiss();
                }
            });
            customdialog.show();
            return customdialog;
        }
    }
    /**
     * Removes groups whose id is 0 from the list it receives, through the iterator, and returns
     * that same list object.
     */
    public List<DeviceGroup> filterGroups(List<DeviceGroup> groups) {
        Iterator<DeviceGroup> it = groups.iterator();
        while(it.hasNext()){
            DeviceGroup group = it.next();
            if (group.getId() == 0) {
                it.remove();
            }
        }
        return groups;
    }
}
