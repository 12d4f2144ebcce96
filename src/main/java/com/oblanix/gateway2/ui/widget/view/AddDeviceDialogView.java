/*
 * A picker-style dialog for naming a device and choosing its group. The constructor inflates the
 * dialog layout and calls getView, which fills a spinner with a leading "add group" entry followed
 * by the names from App's device group list, so spinner position p stands for group index p - 1.
 * Picking the leading entry opens a second dialog that sends a createGroup command and keeps the
 * typed name in currentGroupName. The add button checks the name length and the group choice, then
 * dismisses the dialog and records the trimmed name. update rebuilds the spinner entries from the
 * current group list.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.widget.spinner.CustomSinnper;
import com.oblanix.gateway2.ui.widget.view.dialog.CustomDialog;
import com.oblanix.gateway2.ui.widget.view.timepicker.UBasePickerView;

import java.util.List;

public class AddDeviceDialogView extends UBasePickerView implements android.view.View.OnClickListener {

    Context context;
    String gatewayId;
    View dialog;
    ArrayAdapter<String> adapter;
    int currentGroupIndex = 0;
    String currentGroupName;
    String currentDeviceName="";

    Device device;

    /**
     * The context must be an Activity, because addDeviceGroupDialog casts it to read the screen
     * width; any other Context fails with a ClassCastException when the "add group" entry is
     * picked.
     */
    public AddDeviceDialogView(Context context, Device d, String gatewayId) {
        super(context);
        this.context = context;
        device = d;
        this.gatewayId = gatewayId;
        // With a non-null root, inflate attaches the layout to contentContainer and returns that
        // root, so dialog is the container, and getView's findViewById calls search the inflated
        // views through it.
        dialog = LayoutInflater.from(context).inflate(
                R.layout.dialog_add_device, contentContainer);
        getView();
    }

    public String getCurrentGroupName() {
        return currentGroupName;
    }

    public void getView() {
        final EditText device_name = (EditText) dialog
                .findViewById(R.id.et_device_name);
        List<DeviceGroup> list = App.getInstance().getDeviceGroups();
        // The array is one longer than the group list; for example, three groups give four entries
        // with the prompt at index 0, and an empty list leaves only the prompt.
        String[] spinner_values = new String[list.size() + 1];
        spinner_values[0] = context.getString(R.string.add_group);
        for (int i = 0; i < list.size(); i++) {
            spinner_values[i + 1] = list.get(i).getName();
        }

        final CustomSinnper spinner = (CustomSinnper) dialog
                .findViewById(R.id.sp_add_device);
        adapter = new ArrayAdapter<>(context,
                android.R.layout.select_dialog_item, spinner_values);
        spinner.setAdapter(adapter);
        spinner.setselection(0);
        spinner.setOnItemSeletedListener(new CustomSinnper.ItemSelectedListener() {

            @Override
            public void onItemSeleted(AdapterView<?> arg0, View arg1,
                                      int position, long arg3) {
                // the first entry opens the "add group" dialog
                if (position == 0) {
                    addDeviceGroupDialog();
                } else {
                    // Shifts past the prompt entry, so spinner position 2 selects group index 1.
                    currentGroupIndex = position - 1;
                }
                // The position is stored even when it is 0, and the add button treats a stored 0
                // as no group chosen.
                spinner.setselectItem(position);
            }

        });

        dialog.findViewById(R.id.btnAddDevice).setOnClickListener(
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // EditText.length counts the untrimmed text, so an 11-character entry is
                        // rejected even if it ends in spaces.
                        if (device_name.length() > 10) {
                            Toast.makeText(context,
                                    R.string.error_device_name_invalid,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            boolean flag = isNotNullAndAnimation(device_name);
                            if(flag){
                                // getSelectItem() - 1 maps the stored spinner position back to an
                                // index in App's group list, mirroring the shift made when the
                                // position was selected.
                                if (spinner.getSelectItem() > 0) {
                                    String deviceName = device_name.getText()
                                            .toString().trim();
                                    App.getInstance().getDeviceGroups().get(spinner.getSelectItem() - 1)
                                            .getId();
                                    if (device instanceof DeviceMember) {
                                        ((DeviceMember) device).getSubType();
                                        ((DeviceMember) device).getUniqueId();

                                    } else if (device instanceof ZoneDevice) {
                                        ((ZoneDevice) device).getSubType();
                                        ((ZoneDevice) device).getUniqueId();
                                    }
                                    dismiss();
                                    // The stored name is trimmed, unlike the text that the length
                                    // check above measured.
                                    currentDeviceName = deviceName;
                                } else {
                                    Toast.makeText(context,
                                            R.string.error_select_group,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(context,
                                        R.string.error_device_name_required,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

    }

    /**
     * getView builds a new adapter from App's current groups and attaches the listeners again, so
     * groups created since construction only appear in the spinner after this runs.
     */
    public void update() {
        getView();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressWarnings("deprecation")
    private CustomDialog addDeviceGroupDialog() {
        // The screen width becomes the group dialog's width, so that dialog spans the full display
        // while its height wraps its content.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        final CustomDialog dg = new CustomDialog(context, screenWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_add_group, R.style.dialog);
        TextView title = (TextView) dg.findViewById(R.id.tv_device_group);
        final EditText inputtext = (EditText) dg
                .findViewById(R.id.et_device_group);

        title.setText(context.getResources().getString(R.string.add_devicegroup));
        inputtext.setHint(context.getResources().getString(R.string.settings_hint));
        dg.findViewById(R.id.btn_sumbmit).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks use the untrimmed text, so a name of only spaces passes both
                        // the empty and the 10-character checks.
                        if (inputtext.getText().toString().length() == 0) {
                            Toast.makeText(context,
                                    R.string.error_device_group_required,
                                    Toast.LENGTH_SHORT).show();
                        } else if (inputtext.getText().toString().length() > 10) {
                            Toast.makeText(context,
                                    R.string.error_device_name_invalid,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The group is only requested here; the spinner list is rebuilt from
                            // App's groups only when update runs.
                            GatewayCommandSender.getInstance(context).createGroup(
                                    inputtext.getText().toString());

                            currentGroupName = inputtext
                                    .getText().toString();
                            InputMethodManager inputManager = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The token comes from the dialog's own input field, whose window
                            // holds the keyboard.
                            inputManager.hideSoftInputFromWindow(
                                    inputtext.getWindowToken(), 0);
                            dg.dismiss();
                        }
                    }
                });
        dg.findViewById(R.id.btn_backup_cancel).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dg.dismiss();
                    }
                });
        dg.show();
        return dg;
    }
}
