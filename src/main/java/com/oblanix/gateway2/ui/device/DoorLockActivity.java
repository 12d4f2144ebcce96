/*
 * Controls one door lock, passed in the intent extra "device", and lists its log. The checkbox
 * locks at once, but unlocking and the settings button go through verifyThenRun, which may ask for
 * the login password. Both send the new on/off state to the gateway and mirror it into the
 * app-wide device groups. onCreate builds views, binds listeners, registers with EventBus and
 * queries records. onResponse then handles gateway replies: "3033" rebuilds the shared messages
 * list from four arrays and sorts it newest first, and "9004" puts one live entry for this lock on
 * top. A "bus_alert" event asks for the records again.
 */
package com.oblanix.gateway2.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.configs.App;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.LockDevice;
import com.oblanix.gateway2.process.device.info.DoorLockMessage;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.util.DensityUtil;
import com.oblanix.gateway2.util.KeyboardUtil;
import com.oblanix.gateway2.util.SharedPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ViewConstructor")
public class DoorLockActivity extends BaseDeviceActivity {
    private RelativeLayout background;
    private ImageView lockMsgIcon;
    private TextView lockMsgText;
    private TextView batteryText;
    private ImageView rightButton;

    private CheckBox lockCheckBox;
    private ImageView backButton;
    private TextView titleText;

    private ListView listView;

    /**
     * Set once in onCreate from the extra; also stored in the inherited device field, and every
     * send and cache sync reads it.
     */
    private LockDevice lockDevice;
    private DoorMessageAdapter adapter;
    /**
     * The adapter keeps this same list object, so the list must only be changed in place, never
     * reassigned, or the ListView stops seeing updates.
     */
    private ArrayList<DoorLockMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_lock_layout);

        // The extra must be a LockDevice, or this cast throws.
        lockDevice = (LockDevice) getIntent().getSerializableExtra("device");
        device = lockDevice;

        // initViews must run before bindListeners, because the listeners use the view fields it
        // sets.
        initViews();
        bindListeners();
        // Matched by the unregister in onDestroy, so events stop reaching this screen once it is
        // destroyed.
        EventBus.getDefault().register(this);

        requestRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Parses each gateway reply. An unparseable reply is dropped, and a non-zero status is shown
     * as an error and dropped. Methods "3003", "3030", "3031" and "3032" are accepted but do
     * nothing, and any other method matches no case.
     */
    @Override
    public void onResponse(final String message) {
        final EntityContainer gateway = GatewayParser.parseGateway(message);
        if (gateway == null) {
            return;
        }

        if (gateway.getHead().getStatus() != 0) {
            ToastHelper.showError(DoorLockActivity.this, gateway.getHead().getStatus());
            return;
        }

        // The body is taken from the raw JSON and captured as final so the runnables posted below
        // can read it.
        final JSONObject body = JSON.parseObject(message).getJSONObject("body");
        switch (gateway.getHead().getMethod()) {
            // 设备消息对象查询
            case "3033":
                // The whole rebuild runs inside one UI-thread runnable, so the list the ListView
                // reads is never changed off that thread.
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                // Cleared first so each query result replaces the list rather than adding to it.
                messages.clear();
                JSONArray records = body.getJSONArray("records");
                JSONArray addusers, delusers, alarms;
                // Arrays are appended in the order records, alarms, addusers, delusers, and a
                // missing array is skipped; the sort below then decides the final order.
                if (body.getJSONArray("records") != null) {
                    parseLogArray(records);
                }
                if (body.getJSONArray("alarms") != null) {
                    parseLogArray(alarms = body.getJSONArray("alarms"));
                }
                if (body.getJSONArray("addusers") != null) {
                    parseLogArray(addusers = body.getJSONArray("addusers"));
                }
                if (body.getJSONArray("delusers") != null) {
                    parseLogArray(delusers = body.getJSONArray("delusers"));
                }

                // newest first
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Exchange sort on the formatted date in each entry's extra, swapping whenever the
                // earlier entry is older. Times 10:00, 12:00, 11:00 become 12:00, 10:00, 11:00
                // after i=0, then 12:00, 11:00, 10:00 after i=1. With zero or one entry the loop
                // never runs, and a pair that fails to parse is left unswapped.
                for (int i = 0; i < messages.size() - 1; i++) {
                    for (int j = i + 1; j < messages.size(); j++) {
                        try {
                            Date dt1 = sdf.parse(messages.get(i).getExtra());
                            Date dt2 = sdf.parse(messages.get(j).getExtra());
                            if (dt1.getTime() < dt2.getTime()) {
                                DoorLockMessage temp = messages.get(i);
                                messages.set(i, messages.get(j));
                                messages.set(j, temp);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The list is rebuilt on the UI thread, and the adapter is told right afterwards.
                adapter.notifyDataSetChanged();
                    }
                });
                break;
            case "3003":
                break;
            case "3030":
                break;
            case "3031":
                break;
            case "3032":
                break;
            case "9004":
                // A single pushed entry is applied only when its id is this lock's; parseLogEntry
                // inserts it at index 0, so the newest stays on top without sorting again.
                if (body.getIntValue("id") == lockDevice.getId()) {
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            parseLogEntry(body);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Binds the views and attaches the adapter to the shared messages list, so later changes
     * show after notifyDataSetChanged.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(lockDevice.getName());
        backButton = (ImageView) findViewById(R.id.iv_door_back);
        lockCheckBox = (CheckBox) findViewById(R.id.cb_lock);
        background = (RelativeLayout) findViewById(R.id.rl_background);
        lockMsgIcon = (ImageView) findViewById(R.id.iv_lock_msg);
        lockMsgText = (TextView) findViewById(R.id.tv_lock_msg);
        batteryText = (TextView) findViewById(R.id.tv_lock_battery);
        rightButton = (ImageView) findViewById(R.id.rightBtn);
        listView = (ListView) findViewById(R.id.list);
        // A zero cache colour hint is transparent, so the background shows through while the list
        // scrolls.
        listView.setCacheColorHint(0);
        adapter = new DoorMessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        lockCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the state after the click. Checked locks at once with no
                // password; unchecked asks for verification before sending the unlock.
                if (lockCheckBox.isChecked()) {
                    // sendOnOff must come first: it writes the new value into lockDevice, which
                    // updateCachedOnOff then copies, so swapping them would copy the old value.
                    sendOnOff(0);
                    updateCachedOnOff();
                    lockMsgText.setText(R.string.doorlock_close);
                    updateLockUi(true);
                } else {
                    verifyThenRun(1000);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigateBack();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action 1001 opens the settings page once verification passes.
                verifyThenRun(1001);
            }
        });
    }


    /**
     * Sends 1 as the open state, then syncs the cache, sets the open label and shows the unlocked
     * look, in the same order as locking.
     */
    private void unlockDoor() {
        sendOnOff(1);
        updateCachedOnOff();
        lockMsgText.setText(R.string.doorlock_open);
        updateLockUi(false);
    }

    /**
     * Action 1000 unlocks and 1001 opens the settings page; any other value does nothing. When the
     * "doorlock_unwanted_pwd" preference is true, the action runs at once. By default it is false,
     * and a dialog asks for the password first.
     */
    private void verifyThenRun(final int action) {
        boolean unwantPwd = SharedPrefs.getBoolean(DoorLockActivity.this, "doorlock_unwanted_pwd", false);
        if (unwantPwd) {
            if (action == 1000) {
                unlockDoor();
            } else if (action == 1001) {
                openConfigPage();
            }
        } else {
            View view = LayoutInflater.from(DoorLockActivity.this).inflate(R.layout.custom_dialog_edittext, null);
            final AlertDialog dialog = new AlertDialog.Builder(DoorLockActivity.this).setView(view).show();
            // The width (290 dp, turned into pixels) is set through the window's attributes after
            // show(), and the empty ColorDrawable makes the window background transparent, so only
            // the custom layout is seen.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = DensityUtil.dpToPx(DoorLockActivity.this, 290.0F);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            dialog.getWindow().setAttributes(layoutParams);

            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            final EditText editText = (EditText) view.findViewById(R.id.et_content);
            Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
            Button confirmButton = (Button) view.findViewById(R.id.confirm_button);

            titleView.setText(getString(R.string.prompt_login_password));
            editText.setHint(getString(R.string.prompt_login_password));

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.hideKeyboard(editText);
                    dialog.cancel();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed so spaces around it don't count. The dialog closes before
                    // the check, and a wrong password shows a toast and runs nothing.
                    String password = editText.getText().toString().trim();
                    KeyboardUtil.hideKeyboard(editText);
                    dialog.cancel();
                    if (!password.equals(App.getPassword())) {
                        ToastHelper.getInstance().showToast(DoorLockActivity.this, getString(R.string.error_incorrect_password));
                    } else {
                        if (action == 1000) {
                            unlockDoor();
                        } else if (action == 1001) {
                            openConfigPage();
                        }
                    }
                }
            });

            // Brings up the keyboard right away so the user can type into the field.
            KeyboardUtil.showKeyboard(DoorLockActivity.this);
        }
    }

    private void openConfigPage() {
        // Hands the lock on under the same "device" key this screen reads, using the base class's
        // currentActivity to start it.
        Intent intent = new Intent(currentActivity, DoorConfigActivity.class);
        intent.putExtra("device", lockDevice);
        currentActivity.startActivity(intent);
    }


    /**
     * Copies lockDevice's on/off value into every cached device with the same id and gateway id,
     * casting each match to LockDevice.
     */
    public void updateCachedOnOff() {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device d : group.getDevices()) {
                if (d.getId() == lockDevice.getId() && d.getGatewayId().equals(lockDevice.getGatewayId())) {
                    ((LockDevice) d).setOnOff(lockDevice.getOnOff());
                }
            }
        }
    }

    /**
     * Renders DoorLockMessage rows from the list it is given, which is the activity's own messages
     * list; item ids are simply positions.
     */
    class DoorMessageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<DoorLockMessage> messages;
        private BaseActivity activity;

        public DoorMessageAdapter(BaseActivity activity, List<DoorLockMessage> messages) {
            this.activity = activity;
            this.messages = messages;
            layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles rows. A new row is inflated once, and its three views are kept in a
            // ViewHolder tag, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.door_msg_item, null);
                viewHolder = new ViewHolder();
                viewHolder.msgText = (TextView) convertView.findViewById(R.id.tv_door_msg);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_door_date);
                viewHolder.markIcon = (ImageView) convertView.findViewById(R.id.iv_door_mark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DoorLockMessage record = messages.get(position);
            // Code is the log type (1 open, 2 alarm, 3 add user, 4 delete user); codes 3 and 4
            // share one icon.
            if (record.getCode() == 1) {
                viewHolder.markIcon.setImageResource(R.mipmap.doorlock_open_msg);
            } else if (record.getCode() == 2) {
                viewHolder.markIcon.setImageResource(R.mipmap.doorlock_alert_msg);
            } else if (record.getCode() == 3) {
                viewHolder.markIcon.setImageResource(R.mipmap.doorlock_close_usermsg);
            } else if (record.getCode() == 4) {
                viewHolder.markIcon.setImageResource(R.mipmap.doorlock_close_usermsg);
            }
            // Value holds the text built by the build*Text helpers, and extra holds the formatted
            // date.
            viewHolder.msgText.setText(record.getValue());
            viewHolder.dateText.setText(record.getExtra());
            return convertView;
        }

        class ViewHolder {
            TextView msgText;
            TextView dateText;
            ImageView markIcon;
        }
    }

    /**
     * With no name the prefix carries the user id, as user string + "7:". With a name it is just
     * user string + ":", and the name follows. openType 0, 16 and 32 add the password, fingerprint
     * and IC text; any other value leaves only the prefix.
     */
    private String buildUserOpenText(int zoneType, int openType, int userId, String userName) {
        String text = null;
        if (TextUtils.isEmpty(userName)) {
            text = getString(R.string.user) + userId + ":";
        } else {
            text = getString(R.string.user) + ":";
        }

        if (openType == 0) {
            // With no name, nothing stands between the colon and the method text.
            text += userName + getString(R.string.doorlock_passworld_open);
        } else if (openType == 16) {
            text += userName + getString(R.string.doorlock_fingerprint_open);
        } else if (openType == 32) {
            text += userName + getString(R.string.doorlock_ic_open);
        }
        return text;
    }

    /**
     * For zoneType 1, alarmType 1 to 4 picks the tamper, hostage, open and low-battery text.
     * zoneType 2 gives one general alert text whatever the alarmType, and anything else gives an
     * empty string. The name, empty if absent, goes straight before the text.
     */
    private String buildAlertText(int zoneType, int alarmType, String userName) {
        String string = "";
        if (zoneType == 1) {
            if (alarmType == 1) {
                string = userName + getString(R.string.doorlock_disassemble_alert);
            } else if (alarmType == 2) {
                string = userName + getString(R.string.doorlock_hostage_alert);
            } else if (alarmType == 3) {
                string = userName + getString(R.string.doorlock_open_alert);
            } else if (alarmType == 4) {
                string = userName + getString(R.string.low_battery);
            }
        } else if (zoneType == 2) {
            string = userName + getString(R.string.doorlock_alert);
        }
        return string;
    }

    /**
     * Same user prefix as buildUserOpenText. For zoneType 1, the tens in hex of userType pick the
     * method (0 password, 16 fingerprint, 32 IC), and the low digit picks admin, user or visitor.
     * For example 17 (0x11) gives the fingerprint-user text. Unlisted values add nothing after the
     * prefix.
     */
    private String buildAddUserText(int zoneType, int userId, int userType, String userName) {
        String textString = "";
        if (TextUtils.isEmpty(userName)) {
            textString += getString(R.string.user) + userId + ":";
        } else {
            textString += getString(R.string.user) + ":";
        }

        if (zoneType == 1) {
            if (userType == 0) {
                textString += userName + getString(R.string.add_admin_passworld_success);
            } else if (userType == 1) {
                textString += userName + getString(R.string.add_user_passworld_success);
            } else if (userType == 2) {
                textString += userName + getString(R.string.add_visitor_passworld_success);
            } else if (userType == 16) {
                textString += userName + getString(R.string.add_admin_fingerprint_success);
            } else if (userType == 17) {
                textString += userName + getString(R.string.add_user_fingerprint_success);
            } else if (userType == 18) {
                textString += userName + getString(R.string.add_visitor_fingerprint_success);
            } else if (userType == 32) {
                textString += userName + getString(R.string.add_admin_ic_success);
            } else if (userType == 33) {
                textString += userName + getString(R.string.add_user_ic_success);
            } else if (userType == 34) {
                textString += userName + getString(R.string.add_visitor_ic_success);
            }
        } else if (zoneType == 2) {
            textString += userName + getString(R.string.doorlock_alert);
        }
        return textString;
    }

    /**
     * Splits userType with masks: 0xf0 picks the method and 0x0f the role, so 33 (0x21) gives 32,
     * IC, and 1, user. The text starts straight with the name, with no user prefix.
     */
    private String buildDeleteUserText(int zoneType, int userId, int userType, String userName) {
        String text = "";
        if (zoneType == 1) {
            if ((userType & 0xf0) == 0) {
                if ((userType & 0x0f) == 0) {
                    text = userName + getString(R.string.delete_admin_passworld_success);
                } else if ((userType & 0x0f) == 1) {
                    text = userName + getString(R.string.delete_user_passworld_success);
                } else if ((userType & 0x0f) == 2) {
                    text = userName + getString(R.string.delete_visitor_passworld_success);
                }
            } else if ((userType & 0xf0) == 16) {
                if ((userType & 0x0f) == 0) {
                    text = userName + getString(R.string.delete_admin_fingerprint_success);
                } else if ((userType & 0x0f) == 1) {
                    text = userName + getString(R.string.delete_user_fingerprint_success);
                } else if ((userType & 0x0f) == 2) {
                    text = userName + getString(R.string.delete_visitor_fingerprint_success);
                }
            } else if ((userType & 0xf0) == 32) {
                if ((userType & 0x0f) == 0) {
                    text = userName + getString(R.string.delete_admin_ic_success);
                } else if ((userType & 0x0f) == 1) {
                    text = userName + getString(R.string.delete_user_ic_success);
                } else if ((userType & 0x0f) == 2) {
                    text = userName + getString(R.string.delete_visitor_ic_success);
                }
            }
        } else if (zoneType == 2) {
            text = userName + getString(R.string.doorlock_alert);
        }
        return text;
    }

    /**
     * Builds one entry from a flat pushed object whose fields sit at the top level, not under
     * "body". Any exception, such as a missing or non-numeric time or a missing int field, drops
     * the entry with no trace.
     */
    private void parseLogEntry(JSONObject message) {
        if (message != null) {
            HashMap<String, String> map = new HashMap<>();
            StringBuffer buffer = new StringBuffer();

            DoorLockMessage deviceRecord = new DoorLockMessage();
            try {
                String timeValue = message.getString("time");
                // A missing username becomes "", so the text builders never add the word "null".
                String addNameValue = StringUtils.defaultString(message.getString("username"));
                int typeValue = message.getIntValue("type");

                // Time is in epoch seconds as a decimal string, multiplied by 1000 for
                // milliseconds. It is formatted with the same pattern the sort parses, so extra
                // can be read back.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(Integer.parseInt(timeValue) * 1000L));
                map.put("time", dateStr);
                deviceRecord.setLabel(addNameValue);
                deviceRecord.setExtra(dateStr);
                deviceRecord.setCode(typeValue);

                int type = 0;
                if (message.containsKey("type")) {
                    type = message.getIntValue("type");
                } else {
                    type = typeValue;
                }

                if (type == 1) {
                    // getInteger returns an Integer, so a missing field fails on unboxing and
                    // sends the entry to the catch below.
                    int zoneType = message.getInteger("zonetype");
                    int userId = message.getInteger("openuser");
                    int openType = message.getInteger("opentype");
                    String text = buildUserOpenText(zoneType, openType, userId, addNameValue);
                    buffer.append(text);
                } else if (type == 2) {
                    int zoneType = message.getInteger("zonetype");
                    int alarmType = message.getInteger("alarmtype");
                    String text = buildAlertText(zoneType, alarmType, addNameValue);
                    buffer.append(text);
                } else if (type == 3) {
                    // 添加用户
                    int zoneType = message.getInteger("zonetype");
                    int userId = message.getInteger("userid");
                    int userType = message.getInteger("usertype");
                    String textString = buildAddUserText(zoneType, userId, userType, addNameValue);
                    buffer.append(textString);
                } else if (type == 4) {
                    // 删除用户
                    int zoneType = message.getInteger("zonetype");
                    int userId = message.getInteger("userid");
                    int userType = message.getInteger("usertype");
                    String text = buildDeleteUserText(zoneType, userId, userType, addNameValue);
                    buffer.append(text);
                }

                deviceRecord.setValue(buffer.toString());
                // Inserted at the front, which keeps the newest-first order the 3033 sort
                // produced.
                messages.add(0, deviceRecord);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends one entry per array element, each wrapped under its own "body". The try sits inside
     * the loop, so a bad element is skipped and the rest still load.
     */
    private void parseLogArray(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                StringBuffer buffer = new StringBuffer();

                DoorLockMessage deviceRecord = new DoorLockMessage();
                try {
                    JSONObject message = array.getJSONObject(i).getJSONObject("body");
                    String timeValue = message.getString("time");
                    String addNameValue = StringUtils.defaultString(message.getString("username"));
                    int typeValue = message.getIntValue("type");

                    String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(Integer.parseInt(timeValue) * 1000L));
                    map.put("time", dateStr);
                    deviceRecord.setLabel(addNameValue);
                    deviceRecord.setExtra(dateStr);
                    deviceRecord.setCode(typeValue);

                    int type = 0;
                    if (message.containsKey("type")) {
                        type = message.getIntValue("type");
                    } else {
                        type = typeValue;
                    }

                    if (type == 1) {
                        int zoneType = message.getInteger("zonetype");
                        int userId = message.getInteger("openuser");
                        int openType = message.getInteger("opentype");
                        String text = buildUserOpenText(zoneType, openType, userId, addNameValue);
                        buffer.append(text);
                    } else if (type == 2) {
                        int zoneType = message.getInteger("zonetype");
                        int alarmType = message.getInteger("alarmtype");
                        String text = buildAlertText(zoneType, alarmType, addNameValue);
                        buffer.append(text);
                    } else if (type == 3) {
                        // 添加用户
                        int zoneType = message.getInteger("zonetype");
                        int userId = message.getInteger("userid");
                        int userType = message.getInteger("usertype");
                        String textString = buildAddUserText(zoneType, userId, userType, addNameValue);
                        buffer.append(textString);
                    } else if (type == 4) {
                        // 删除用户
                        int zoneType = message.getInteger("zonetype");
                        int userId = message.getInteger("userid");
                        int userType = message.getInteger("usertype");
                        String text = buildDeleteUserText(zoneType, userId, userType, addNameValue);
                        buffer.append(text);
                    }

                    deviceRecord.setValue(buffer.toString());
                    // Appended in array order; the caller sorts the full list afterwards.
                    messages.add(deviceRecord);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The model is updated before toSubmitJson, so the JSON sent to the lock's gateway carries the
     * new value.
     */
    private void sendOnOff(int onOff) {
        lockDevice.setOnOff(onOff);
        GatewayClient.getInstance(currentActivity).handleDeviceReport(lockDevice.toSubmitJson(), lockDevice.getGatewayId());
    }

    /**
     * true shows the locked background, checkbox and icon; false shows the open and alert-coloured
     * ones.
     */
    private void updateLockUi(boolean isLock) {
        if (isLock) {
            background.setBackgroundResource(R.mipmap.doorlock_normal_background);
            lockCheckBox.setBackgroundResource(R.mipmap.doorlock_close_icon);
            lockMsgIcon.setImageResource(R.mipmap.doorlock_close);
        } else {
            background.setBackgroundResource(R.mipmap.doorlock_alert_background);
            lockCheckBox.setBackgroundResource(R.mipmap.doorlock_open_icon);
            lockMsgIcon.setImageResource(R.mipmap.doorlock_open);
        }
    }

    /**
     * Only a "bus_alert" pair acts, by querying the records again; other first values are ignored.
     */
    @Subscribe
    public void onEventMainThread(TextPair it) {
        switch (it.getFirst()) {
            case "bus_alert":
                requestRecords();
                break;
        }
    }

    /**
     * Asks this lock's gateway for its records by lock id; called from onCreate and on each
     * "bus_alert".
     */
    private void requestRecords() {
        GatewayClient.getInstance(currentActivity).queryRecords(lockDevice.getId(), lockDevice.getGatewayId());
    }
}
