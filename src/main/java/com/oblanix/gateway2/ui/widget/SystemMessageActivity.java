/*
 * Shows the current user's stored alarm history as a list and lets the user clear it. loadAlarms
 * reads one shared-preferences string of ';'-separated JSON records, turns each into an AlarmItem
 * through a builder chosen by the record's type, and keeps only items whose built name is
 * non-empty. The adapter shows that same list. The clear paths post "bus_alert", and because the
 * activity subscribes to its own events, that post leads back into loadAlarms. Gateway replies
 * arrive in onResponse, and a long vertical swipe on the list shows or hides the bottom clear
 * button.
 */
package com.oblanix.gateway2.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.bean.DeviceAlarm;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.device.DeviceType;
import com.oblanix.gateway2.process.model.AlarmItem;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.adapter.MessageAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.util.SharedPrefs;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 警报信息
 */
public class SystemMessageActivity extends BaseActivity implements View.OnTouchListener {
    private ListView listView;
    private Button clearButton;

    TextView tvRight;
    private MessageAdapter adapter;
    String TAG = "SystemMessageActivity";
    /**
     * Used by loadAlarms, toggleDeleteMode, the clear button and the touch handler. It is cleared
     * and refilled in place rather than replaced, so the object handed to MessageAdapter in
     * initViews keeps holding the shown data.
     */
    List<AlarmItem> alarms = new ArrayList<AlarmItem>();
    /**
     * Flipped by each long press in toggleDeleteMode, and decides whether every item's visibility
     * becomes VISIBLE or GONE.
     */
    boolean deleteMode = false;
    boolean unusedFlagOne = false;
    boolean unusedFlagTwo = false;
    /**
     * Written by loadAlarms just before each record is parsed, and read only by bit 2 of
     * buildZoneAlarmName. The value -1 means no value is available and turns off the close-tamper
     * text.
     */
    int tamperFlags = -1;//默认设置为-1

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        // Registration comes before loading so the subscriber is in place for any later
        // "bus_alert". loadAlarms runs before initViews so the adapter is built over an already
        // filled list. bindListeners must follow initViews because it uses tvRight and listView,
        // which are null until found.
        EventBus.getDefault().register(this);
        initToolbar();
        loadAlarms();
        initViews();
        bindListeners();
    }

    private void initToolbar() {
        setupToolbarAction(getResources().getString(R.string.system_message), getResources().getString(R.string.alert_clear));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate. EventBus keeps a registered subscriber
        // reachable, so without this, events would keep reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        tvRight = (TextView) findViewById(R.id.tv_right);
        clearButton = (Button) findViewById(R.id.btn_clear);
        tvRight.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list);
        // A hint of 0 is transparent, which turns off the list's solid-color scroll cache drawing.
        listView.setCacheColorHint(0);
        adapter = new MessageAdapter(currentActivity, alarms);
        listView.setAdapter(adapter);
        // The touch listener only records swipe positions and returns false, so scrolling and item
        // clicks still reach the list.
        listView.setOnTouchListener(this);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same key loadAlarms reads; once it is removed, the reload triggered
                // by the event below reads the empty default string.
                SharedPrefs.remove(currentActivity, "alert_" + App.getUsername());
                AlarmCounter.reset(currentActivity);
                // Set to INVISIBLE here because the upward-swipe handler only shows the button
                // when it is INVISIBLE, so the next swipe can bring it back.
                clearButton.setVisibility(View.INVISIBLE);
                alarms.clear();
                adapter.notifyDataSetChanged();
                //清除报警信息
                GatewayCommandSender.getInstance(currentActivity).requestAlarmGroups();
                // This activity is itself a subscriber, so the post also runs onEventMainThread
                // here: a loadAlarms call over the removed key, another notify, and a requestSync.
                EventBus.getDefault().post(new TextPair("bus_alert", ""));
            }
        });
    }

    //保存每条报警到SP层,每次获取
    private void loadAlarms() {
        // 就是读本地
        String array = SharedPrefs.getString(currentActivity, "alert_" + App.getUsername(),
                "");
        // An empty stored value splits into a single empty element, which the loop skips, leaving
        // the list empty. String.split also drops trailing empty pieces, so a trailing ';' adds
        // nothing.
        String[] alarmString = array.split(";");
        // Cleared in place because the adapter holds this list; without this, each reload would
        // append every record a second time.
        alarms.clear();
        for (int i = 0; i < alarmString.length; i++) {
            // Skipping empty elements comes before the look-ahead, so the look-ahead checks the
            // next element itself before parsing it.
            if (!StringUtils.isNotEmpty(alarmString[i])) {
                continue;
            }
            // Before an entry is parsed, tamperFlags is set from the "alarm" field of the next
            // element, so buildZoneAlarmName reads the neighbour's value, not this entry's. For
            // the last element, or a next element that is empty or has no "alarm" field, it is -1.
            tamperFlags = -1;
            if (i < alarmString.length - 1 && StringUtils.isNotEmpty(alarmString[i + 1])) {
                // fastjson parses the next record only to read its alarm field. A malformed record
                // makes this parser, or Gson below, throw, and nothing in this method catches it.
                Integer nextAlarm = JSON.parseObject(alarmString[i + 1]).getInteger("alarm");
                tamperFlags = nextAlarm != null ? nextAlarm : -1;
            }
            // Gson maps the record onto DeviceAlarm. Type 0 builds a zone sensor name, types 1, 2
            // and 10 build door lock texts, types 3 and 4 build user add and delete texts, and
            // type 9 builds a circuit text. Any other type gets no name from this code.
            DeviceAlarm alarm = new Gson().fromJson(alarmString[i], DeviceAlarm.class);
            AlarmItem item = new AlarmItem();
            item.setDate(alarm.time);
            item.setDevtype(alarm.devtype);
            if (alarm.type == 0) {
                //当前为设备的所有报警
                item.setZonetype(alarm.zonetype);
                // Only type 0 sets zonetype before calling its builder; each of the other builders
                // sets it itself.
                item = buildZoneAlarmName(alarm, item);
            } else if (alarm.type == 1) {//门锁报警
                item = buildLockOpenName(alarm, item);
            } else if (alarm.type == 2) {//门锁普遍警
                item = buildLockAlarmName(alarm, item);
            } else if (alarm.type == 10) {//胁迫警
                item = buildLockAlertName(alarm, item);
            } else if (alarm.type == 3) {//添加
                item = buildUserAddName(alarm, item);
            } else if (alarm.type == 4) {//删除
                item = buildUserDeleteName(alarm, item);
            } else if (alarm.type == 9) {
                item = buildShortCircuitName(alarm, item);
            }
            // Builders that start from an empty buffer return "" when no case matches. For
            // example, a type 2 SOB door lock record with alarm 0x11 matches none of the exact
            // values 0x01, 0x10 and 0x20, so it is left out of the list.
            if (item.getName() != null && !item.getName().equals("")) {
                alarms.add(item);
            }
        }
    }

    @Override
    protected void onResponse(String response) {
        super.onResponse(response);
        // A null container is ignored without any message.
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {
                switch (container.getHead().getMethod()) {
                    // Method "7001" goes to ToastHelper.showError even when the status is 0, and
                    // passes that 0. Every other successful method only refreshes the list.
                    case "7001":
                        ToastHelper.showError(currentActivity, container.getHead().getStatus());
                        break;
                    default:
                        // The refresh goes through postOnUi because a ListView adapter's
                        // notifyDataSetChanged has to run on the UI thread.
                        postOnUi(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
            } else {
                ToastHelper.showError(currentActivity, container.getHead().getStatus());//对所有命令的失败做统一处理
            }
        }
    }

    private void bindListeners() {
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除报警信息
                showLoadingWithTimeout(getString(R.string.eliminate_alarms), true);
                postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 200);
                // Unlike the bottom clear button, this path does not itself remove the "alert_"
                // entry, so the "bus_alert" reload posted below rebuilds the list from whatever
                // the store holds at that moment.
                GatewayCommandSender.getInstance(currentActivity).requestAlarmGroups();
                AlarmCounter.reset(currentActivity);
                EventBus.getDefault().post(new TextPair("bus_alert", ""));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleDeleteMode();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * 转换删除模式
     */
    public void toggleDeleteMode() {
        deleteMode = !deleteMode;
        // Every item gets the same visibility, so all rows switch together; the adapter then
        // redraws them.
        for (AlarmItem item : alarms) {
            item.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /* 按住显示操作按钮的函数 */
    float startY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept in startY for the matching ACTION_UP. ACTION_MOVE is ignored, so only the
                // start and end points count.
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // With no alarms the button never changes. For example, down at y=800 and up at
                // y=620 gives 180, which is more than 150, so an INVISIBLE button slides in; up at
                // y=700 gives only 100, and nothing happens.
                if (alarms.size() > 0) {
                    // 上滑超过150显示清除按钮，下滑超过150隐藏
                    if (startY - event.getY() > 0) {
                        if (Math.abs(startY - event.getY()) > 150) {
                            if (clearButton.getVisibility() == View.INVISIBLE) {
                                Animation shake = AnimationUtils.loadAnimation(currentActivity, R.anim.bottombar_slide_show);
                                clearButton.startAnimation(shake);
                                clearButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (startY - event.getY() < 0) {
                        if (Math.abs(startY - event.getY()) > 150) {
                            // The visibility checks mean repeated swipes in one direction start
                            // the animation only once.
                            if (clearButton.getVisibility() == View.VISIBLE) {
                                Animation shake = AnimationUtils.loadAnimation(currentActivity, R.anim.bottombar_slide_hide);
                                clearButton.startAnimation(shake);
                                clearButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                break;
        }
        // Returning false leaves the event to the list, so scrolling and clicks still work.
        return false;
    }

    /**
     * Tests bits 0 to 7 of alarm in order and appends one "-" suffix for each matching bit; bits 4
     * and 5 have no case and add nothing. For example, a FireSensor with alarm 0x09 sets bits 0
     * and 3 and yields name + "-" + excessive_smoke + "-" + low_battery. Callers must set
     * tamperFlags first because bit 2 reads it. The passed item is returned after its name is set.
     */
    public AlarmItem buildZoneAlarmName(DeviceAlarm alarm, AlarmItem item) {
        String name = alarm.name;
        int alarmValue = alarm.alarm;//报警值
        int zonetype = alarm.zonetype;//传感器类型
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:
                    // Bit 0 is the only bit whose clear state also adds text. A clear bit on a
                    // contact switch, fire, water or gas sensor appends the matching normal or
                    // closed wording, while motion and SOS sensors add nothing.
                    if (((1 << i) & alarmValue) > 0) {
                        if (zonetype == AlarmZoneType.ContactSwitch.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.entrance1_open_alarm);
                        } else if (zonetype == AlarmZoneType.FireSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.excessive_smoke);
                        } else if (zonetype == AlarmZoneType.WaterSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.alert_water);
                        } else if (zonetype == AlarmZoneType.GasSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.excessive_combustible_gas);
                        } else if (zonetype == AlarmZoneType.MotionSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.invade_alarm);
                        } else if (zonetype == AlarmZoneType.SosSensor.getValue() || zonetype == AlarmZoneType.SosSensor2.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.testing_alert);
                        }
                    } else {
                        if (zonetype == AlarmZoneType.ContactSwitch.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.entrance1_close_alarm);
                        } else if (zonetype == AlarmZoneType.FireSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.normal_smoke);
                        } else if (zonetype == AlarmZoneType.WaterSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.normal_water);
                        } else if (zonetype == AlarmZoneType.GasSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.normal_combustible_gas);
                        } else if (zonetype == AlarmZoneType.MotionSensor.getValue()) {
                            name = "" + name;
                        } else if (zonetype == AlarmZoneType.SosSensor.getValue() || zonetype == AlarmZoneType.SosSensor2.getValue()) {
                        }
                    }
                    break;
                case 1:
                    // Bit 1 adds text only when it is set, and only for gas, motion and SOS
                    // sensors. The other sensor branches and the whole clear branch are empty.
                    if (((1 << i) & alarmValue) > 0) {
                        if (zonetype == AlarmZoneType.ContactSwitch.getValue()) {

                        } else if (zonetype == AlarmZoneType.FireSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.WaterSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.GasSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.cocking);
                        } else if (zonetype == AlarmZoneType.MotionSensor.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.somebody_alarm);
                        } else if (zonetype == AlarmZoneType.SosSensor.getValue() || zonetype == AlarmZoneType.SosSensor2.getValue()) {
                            name = name + "-" + currentActivity.getResources().getString(R.string.testing_alert);
                        }
                    } else {
                        if (zonetype == AlarmZoneType.ContactSwitch.getValue()) {

                        } else if (zonetype == AlarmZoneType.FireSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.WaterSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.GasSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.MotionSensor.getValue()) {

                        } else if (zonetype == AlarmZoneType.SosSensor.getValue() || zonetype == AlarmZoneType.SosSensor2.getValue()) {

                        }
                    }
                    break;
                case 2:
                    // A set bit 2 appends open_tamper. A clear bit appends close_tamper only when
                    // tamperFlags is not -1 and has bit 2 set. For example, alarm 0x00 with
                    // tamperFlags 0x04 gives name + "-" + close_tamper, while tamperFlags -1 adds
                    // nothing.
                    if (((1 << i) & alarmValue) > 0) {
                        // 此防拆为开
                        name = name + "-" + currentActivity.getResources().getString(R.string.open_tamper);
                    } else {
                        if (tamperFlags != -1) {
                            if (((1 << i) & tamperFlags) > 0) {
                                name = name + "-" + currentActivity.getResources().getString(R.string.close_tamper);
                            }
                        }
                    }
                    break;
                case 3:
                    // Bits 3, 6 and 7 add their text for every zone type, so one record can carry
                    // several suffixes.
                    if (((1 << i) & alarmValue) > 0) {
                        name = name + "-" + currentActivity.getResources().getString(R.string.low_battery);
                    }
                    break;
                case 6:
                    if (((1 << i) & alarmValue) > 0) {
                        //故障报警
                        name = name + "-" + currentActivity.getResources().getString(R.string.trouble);
                    }
                    break;
                case 7:
                    if (((1 << i) & alarmValue) > 0) {
                        //故障报警
                        name = name + "-" + currentActivity.getResources().getString(R.string.AC_trouble);
                    }
                    break;

            }
        }
        item.setName(name);
        return item;
    }


    /**
     * 门锁警报  开启报警
     */
    private AlarmItem buildLockOpenName(DeviceAlarm alarm, AlarmItem item) {
        // Builds from an empty buffer, so an unlisted opentype, every WLDoorLock record and any
        // other devtype and zonetype pair leave the name empty, and loadAlarms drops the item.
        StringBuffer name = new StringBuffer();
        item.setZonetype(alarm.zonetype);
        // The SOB door lock branch knows opentype 0, 0x10 and 0x20, and puts the user label and
        // openuser before the method text. For example, opentype 0x10 with openuser 3 gives
        // systemmessage_user + "3" + doorlock_fingerprint_open.
        if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.SOBDoorLock.getValue()) {
            //门锁开启
            if (alarm.opentype == 0) {
//                密码开启 + 获取用户名
                name.append(getString(R.string.systemmessage_user)).append(alarm.openuser + "")
                        .append(getString(R.string.doorlock_passworld_open));
            } else if (alarm.opentype == 0x10) {
//                指纹开启 + 获取用户名
                name.append(getString(R.string.systemmessage_user)).append(alarm.openuser + "")
                        .append(getString(R.string.doorlock_fingerprint_open));
            } else if (alarm.opentype == 0x20) {
//                Ic开启 + 获取用户名
                name.append(getString(R.string.systemmessage_user)).append(alarm.openuser + "")
                        .append(getString(R.string.doorlock_ic_open));
            }
        } else if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.WLDoorLock.getValue()) {

        } else if (alarm.devtype == DeviceType.DoorLock.getValue() && alarm.zonetype == 0) {
            // Devtype 10 with channel 0 uses the small opentype codes 0 to 8.
            if (alarm.opentype == 0) {
//                密码开启
                name.append(getString(R.string.doorlock_passworld_open));
            } else if (alarm.opentype == 1) {
//                射频开启门锁
                name.append("射频开启门锁");
            } else if (alarm.opentype == 2) {
                name.append("手动开启门锁");
//                手动开启门锁
            } else if (alarm.opentype == 3) {
                name.append(getString(R.string.doorlock_ic_open));
//                Ic卡开启
            } else if (alarm.opentype == 4) {
                // In this branch only codes 4 and 5 include the opening user; the other codes
                // append fixed text.
                name.append(getString(R.string.systemmessage_user)).append(alarm.openuser).append("虹膜开启门锁");
//                虹膜开启门锁
            } else if (alarm.opentype == 5) {
                name.append(getString(R.string.systemmessage_user)).append(alarm.openuser).append("指纹开启门锁");
//                指纹开启门锁
            } else if (alarm.opentype == 6) {
                name.append("手机远程开启门锁");
//                手机远程开启门锁
            } else if (alarm.opentype == 7) {
                name.append("手机远程关闭门锁");
//                手机远程关闭门锁
            } else if (alarm.opentype == 8) {
                name.append("门锁被打卡");
//                门锁被打卡
            }
        }
        item.setName(name.toString());
        return item;
    }

    /**
     * 门锁普遍警报  报警
     */
    private AlarmItem buildLockAlarmName(DeviceAlarm alarm, AlarmItem item) {
        // Matches alarm by exact value, not by bit, and starts from an empty buffer. A value
        // outside the listed ones, or a WLDoorLock record, therefore gives an empty name that
        // loadAlarms filters out.
        StringBuffer name = new StringBuffer();
        item.setZonetype(alarm.zonetype);
        // In the SOB branch the device name comes first; for example, alarm 0x10 gives alarm.name
        // + doorlock_hostage_alert. The DoorLock branch handles values 1 to 8 and leaves out the
        // device name.
        if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.SOBDoorLock.getValue()) {
            //门锁报警
            if (alarm.alarm == 0x01) {
//                防拆报警
                name.append(alarm.name).append(getString(R.string.doorlock_disassemble_alert));
            } else if (alarm.alarm == 0x10) {
//                胁迫报警
                name.append(alarm.name).append(getString(R.string.doorlock_hostage_alert));
            } else if (alarm.alarm == 0x20) {
//                门锁打开报警
                name.append(alarm.name).append(getString(R.string.doorlock_open_alert));
            }
        } else if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.WLDoorLock.getValue()) {
        } else if (alarm.devtype == DeviceType.DoorLock.getValue() && alarm.zonetype == 0) {
            if (alarm.alarm == 1) {
                name.append(getString(R.string.alarm_3min_lock));
//                三次错误锁键盘
            } else if (alarm.alarm == 2) {
                name.append(getString(R.string.alarm_front_break));
//                门前破解
            } else if (alarm.alarm == 3) {
                name.append(getString(R.string.alarm_invasion));
//                暗锁尝试非法入侵
            } else if (alarm.alarm == 4) {
                name.append(getString(R.string.alarm_low_battery));
//                电池电量低
            } else if (alarm.alarm == 5) {
                name.append(getString(R.string.alarm_fire));
//                防火报警
            } else if (alarm.alarm == 6) {
                name.append(getString(R.string.result_setting_alarm_mode));
//                布防报警
            } else if (alarm.alarm == 7) {
                name.append("解除警卫模式");
//                解除警卫模式
            } else if (alarm.alarm == 8) {
                name.append("锁舌卡主了");
//                锁舌卡主了
            }
        }
        item.setName(name.toString());
        return item;
    }


    /**
     * 门锁普遍警报 胁迫警
     */
    private AlarmItem buildLockAlertName(DeviceAlarm alarm, AlarmItem item) {
        // Builds exactly the same text as buildLockAlarmName for the same record; loadAlarms sends
        // type 10 here and type 2 there.
        StringBuffer name = new StringBuffer();
        item.setZonetype(alarm.zonetype);
        if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.SOBDoorLock.getValue()) {
            //门锁报警
            if (alarm.alarm == 0x01) {
//                防拆报警
                name.append(alarm.name).append(getString(R.string.doorlock_disassemble_alert));
            } else if (alarm.alarm == 0x10) {
//                胁迫报警
                name.append(alarm.name).append(getString(R.string.doorlock_hostage_alert));
            } else if (alarm.alarm == 0x20) {
//                门锁打开报警
                name.append(alarm.name).append(getString(R.string.doorlock_open_alert));
            }
        } else if (alarm.devtype == DeviceType.Private.getValue() && alarm.zonetype == AlarmZoneType.WLDoorLock.getValue()) {
        } else if (alarm.devtype == DeviceType.DoorLock.getValue() && alarm.zonetype == 0) {
            if (alarm.alarm == 1) {
                name.append(getString(R.string.alarm_3min_lock));
//                三次错误锁键盘
            } else if (alarm.alarm == 2) {
                name.append(getString(R.string.alarm_front_break));
//                门前破解
            } else if (alarm.alarm == 3) {
                name.append(getString(R.string.alarm_invasion));
//                暗锁尝试非法入侵
            } else if (alarm.alarm == 4) {
                name.append(getString(R.string.alarm_low_battery));
//                电池电量低
            } else if (alarm.alarm == 5) {
                name.append(getString(R.string.alarm_fire));
//                防火报警
            } else if (alarm.alarm == 6) {
                name.append(getString(R.string.result_setting_alarm_mode));
//                布防报警
            } else if (alarm.alarm == 7) {
                name.append("解除警卫模式");
//                解除警卫模式
            } else if (alarm.alarm == 8) {
                name.append("锁舌卡主了");
//                锁舌卡主了
            }
        }
        item.setName(name.toString());
        return item;
    }

    //    门锁添加用户
    private AlarmItem buildUserAddName(DeviceAlarm alarm, AlarmItem item) {
        //获取通道
        int zonetype = alarm.zonetype;
        //获取用户类型
        int usertype = alarm.usertype;
        // Starts from the device name rather than an empty string, so an unlisted usertype or
        // zonetype still yields a non-empty name. The item then stays in the list, showing only
        // alarm.name.
        String name = alarm.name;
        item.setZonetype(zonetype);
        // Channel 1 maps nine usertype values to their own string resources, while channel 2
        // appends doorlock_alert whatever the usertype. For example, zonetype 1 with usertype 0x21
        // gives alarm.name + add_user_ic.
        if (zonetype == 1) {
            if (usertype == 0x00) {
                name = name + getString(R.string.add_admin_passworld);
            } else if (usertype == 0x01) {
                name = name + getString(R.string.add_user_passworld);
            } else if (usertype == 0x02) {
                name = name + getString(R.string.add_visitor_passworld);
            } else if (usertype == 0x10) {
                name = name + getString(R.string.add_admin_fingerprint);
            } else if (usertype == 0x11) {
                name = name + getString(R.string.add_user_fingerprint);
            } else if (usertype == 0x12) {
                name = name + getString(R.string.add_visitor_fingerprint);
            } else if (usertype == 0x20) {
                name = name + getString(R.string.add_admin_ic);
            } else if (usertype == 0x21) {
                name = name + getString(R.string.add_user_ic);
            } else if (usertype == 0x22) {
                name = name + getString(R.string.add_visitor_ic);
            }
        } else if (zonetype == 2) {
            name = name + getString(R.string.doorlock_alert);
        }
        item.setName(name);


        return item;
    }

    //    门锁删除用户
    private AlarmItem buildUserDeleteName(DeviceAlarm alarm, AlarmItem item) {
        //获取通道
        int zonetype = alarm.zonetype;
        //获取用户类型
        int usertype = alarm.usertype;
        // Like the add builder, this one starts from alarm.name, so unmatched cases still show the
        // bare device name.
        String name = alarm.name;
        item.setZonetype(zonetype);
        // Channel 1 recognises only usertype 0x00, 0x10 and 0x20, so a value such as 0x11 leaves
        // the name unchanged.
        if (zonetype == 1) {
            if (usertype == 0x00) {
                name = name + getString(R.string.delete_user_password);
            } else if (usertype == 0x10) {
                name = name + getString(R.string.delete_user_fingerprint);
            } else if (usertype == 0x20) {
                name = name + getString(R.string.delete_user_ic);
            }
        } else if (zonetype == 2) {
            name = name + getString(R.string.doorlock_alert);
        }

        item.setName(name);
        return item;
    }


    /**
     * //0  短路   1   浪涌
     */
    private AlarmItem buildShortCircuitName(DeviceAlarm alarm, AlarmItem item) {
        int zonetype = alarm.zonetype;
        int alarmvalue = alarm.alarm;
        String name = alarm.name;
        int addr = alarm.addr;
        item.setZonetype(zonetype);
        // Alarm values 0 and 1 replace the name with addr placed in front of it; for example, addr
        // 3, alarm 1 and name "A" give "3 路 A浪涌报警". Any other alarm value keeps alarm.name, and
        // doorlock_alert is appended only when zonetype is 2.
        if (alarmvalue == 0x00 || alarmvalue == 0x01) {
            if (alarmvalue == 0) {
                name = addr + " 路 " + name + "短路报警";
            } else if (alarmvalue == 1) {
                name = addr + " 路 " + name + "浪涌报警";
            }
        } else if (zonetype == 2) {
            name = name + getString(R.string.doorlock_alert);
        }

        item.setName(name);
        return item;
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread; the posts in this class
     * come from click handlers on the UI thread. Any first value other than "bus_alert" is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(TextPair event) {
        String code = event.getFirst();
        switch (code) {
            case "bus_alert":
                // Reloads from shared preferences, so the list shows whatever the store holds
                // after the clear or refresh that posted the event; the gateway is then asked for
                // a sync.
                loadAlarms();
                adapter.notifyDataSetChanged();
                GatewayCommandSender.getInstance(currentActivity).requestSync();
                break;
        }
    }
}
