/*
 * Screen where the user picks trigger conditions for a scene: one time condition (a timing or a
 * delay, not both), other scenes, alarm groups with an arm or disarm state, and devices. Every
 * choice is added to or removed from the shared conditions list, and adds are refused once it
 * holds three entries. Each row's state icon keeps in its tag the exact Condition object it stands
 * for, so that a later remove deletes that same instance. Time choices are also written to
 * resultBundle. On back, device entries are swapped for the app's current device objects, and the
 * scene and the bundle go back as the activity result.
 */
package com.oblanix.gateway2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.util.DeviceHelper;
import com.oblanix.gateway2.util.DeviceIcons;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.device.model.LevelDevice;
import com.oblanix.gateway2.process.device.model.ZoneDevice;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.AlertCommand;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.CurtainDevice;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.AddWeatherListView;
import com.oblanix.gateway2.ui.widget.view.nestlistview.NestedListViewAdapter;
import com.oblanix.gateway2.ui.widget.view.nestlistview.NestedViewHolder;
import com.oblanix.gateway2.ui.widget.view.timepicker.UTimePickerView;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 添加条件
 *
 */

public class AddConditionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,UTimePickerView.UOnTimeSelectListener{

    /**
     * Timing and delay rows: the icons are made visible only while that row shows a picked or
     * loaded time.
     */
    private ImageView timingIcon,delayedIcon;
    private TextView timingLabel,timingTimeText;
    private TextView delayedLabel,delayedTimeText;

    /**
     * Dots show the on or off state of each time row; tapping a dot clears that row's time
     * condition.
     */
    private ImageView timingDot,delayedDot;
    private AddWeatherListView sceneList,defenseList;
    private ViewStub devicesStub;
    private com.oblanix.gateway2.ui.widget.view.nestlistview.NestedListView deviceList;
    /**
     * Selected conditions. The row adapters read this field when they bind, not when they are
     * built, so they see the list that loadConditions sets after initViews.
     */
    private List<Condition> conditions;
    private UTimePickerView timingPicker,delayedPicker;
    private String timingText;
    /**
     * The single time condition in conditions. onTimeSelect removes it before adding its
     * replacement, and the limit check in onClick lets a picker open on a full list while it is
     * present, because replacing it does not grow the list.
     */
    private TimeCondition timeCondition; //只能单选
    /**
     * Also written to resultBundle as "time_condition", and read by onTimeSelect to decide which
     * row a picked time belongs to.
     */
    private int pickerType = 0; // 0 = none, 1 = timing, 2 = delayed
    private NestedListViewAdapter<Device> deviceAdapter;
    private CommonAdapter<AlarmAction> defenseAdapter;

    /**
     * Picked time as HH:mm:ss text. It is null when a time arrives while pickerType is 0.
     */
    private  String selectedTime; //选中的时间
    /**
     * Collects "time_condition" and "selected_time" as the user works, and the scene under
     * "scenes" on the way out.
     */
    private Bundle resultBundle = new Bundle();
    private Scene scene;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadConditions, because loadConditions writes into the timing
        // and delay views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_condition);
        // Placeholder list so the adapters and click handlers have a list before any scene
        // arrives. loadConditions replaces it with the scene's own list.
        conditions = new ArrayList<>();
        initViews();
        loadConditions();
        bindListeners();
    }

    /**
     * Reads the Scene passed as the "request_bundle" extra and shows any time conditions it
     * already holds.
     */
    private void loadConditions() {
        //当前场景里的条件对象
        scene = (Scene) getIntent().getSerializableExtra("request_bundle");
        if (scene!=null){
            conditions = scene.getConditions();
            for (int i = 0; i < conditions.size(); i++){
                Condition condition = conditions.get(i);
                if (condition instanceof TimeCondition){
                    timeCondition = (TimeCondition) condition;
                    // The value is read as a count of seconds, e.g. 3725 gives 1 h, 125 % 60...
                    // i.e. 3725/3600 = 1, (3725 % 3600)/60 = 2, 3725 % 60 = 5, shown as "01: 02:
                    // 05". If several TimeConditions are present, the last one ends up in
                    // timeCondition.
                    timingText = formatSeconds(Long.valueOf(timeCondition.getValue()));
                    if (timeCondition.getType() == 1){
                        timingDot.setImageResource(R.mipmap.icon_state_on);
                        timingIcon.setVisibility(View.VISIBLE);
                        timingTimeText.setText(timingText);
                        timingLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
                        // The tag lets a tap on the timing dot remove this exact object from
                        // conditions.
                        timingTimeText.setTag(condition);
                    }else if (timeCondition.getType() == 2){
                        delayedDot.setImageResource(R.mipmap.icon_state_on);
                        delayedIcon.setVisibility(View.VISIBLE);
                        delayedTimeText.setText(timingText);
                        delayedTimeText.setTag(condition);//如果显示出来了时间，那么得到的condition就是这个condition
                        delayedLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
                    }

                }

            }
        }else {
            // Gives onNavigateBack a scene to return, and binds the conditions list to this
            // scene's own list so selections are kept.
            scene = new Scene();
            conditions = scene.getConditions();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (deviceList != null) {
            deviceList.updateUI();
        }
    }
    private void initViews() {
        setupToolbarTitle(getString(R.string.add_condition_toolbar_title));

        timingIcon = (ImageView) findViewById(R.id.img_timing);
        timingLabel = (TextView) findViewById(R.id.tv_add_timing);
        timingTimeText = (TextView) findViewById(R.id.tv_timing_time);
        delayedIcon = (ImageView) findViewById(R.id.img_delayed);
        delayedLabel = (TextView) findViewById(R.id.tv_add_delayed);
        delayedTimeText = (TextView) findViewById(R.id.tv_delayed_time);
        timingDot = (ImageView) findViewById(R.id.img_timing_dot);
        delayedDot = (ImageView) findViewById(R.id.img_delayed_dot);
        sceneList = (AddWeatherListView) findViewById(R.id.lv_scene_condition);
        defenseList = (AddWeatherListView) findViewById(R.id.lv_defense_condition);
        devicesStub = (ViewStub) findViewById(R.id.viewStub);
        sceneList.setFocusable(false);
        defenseList.setFocusable(false);

        // pickers
        timingPicker = new UTimePickerView(this, UTimePickerView.Type.HOURS_MINS_SECOND, 0);
        delayedPicker = new UTimePickerView(this, UTimePickerView.Type.HOURS_MINS_SECOND, 1);
        timingPicker.setCancelable(true);
        delayedPicker.setCancelable(true);

        // Scene rows come from the app's scene list. Each bind rebuilds the selected state by
        // searching conditions for a Scene with the same id.
        sceneList.setAdapter(new CommonAdapter<Scene>(this, R.layout.item_list_choice_scene, App.getInstance().getScenes()) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, final Scene scene1, int position) {
                holder.setText(R.id.tv_scene_name, scene1.getName());
                final ImageView stateIcon = (ImageView) holder.getView(R.id.img_state);

                if (conditions!=null){
                    for (int i = 0; i < conditions.size();i++){
                        Condition condition = conditions.get(i);
                        // Matching goes by id alone, so a Scene loaded with the intent still marks
                        // the app's row. The tag takes the list's own object, not scene1, so that
                        // deselecting removes what is actually stored.
                        if (condition instanceof Scene && condition.getId()==scene1.getId()){//判断条件
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            break;
                        }else {
                            stateIcon.setSelected(false);
                        }
                    }
                }
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle: deselecting removes the tagged object; selecting adds scene1
                        // only while fewer than three conditions are held.
                        if (stateIcon.isSelected()){
                            stateIcon.setSelected(false);
                            conditions.remove(stateIcon.getTag());
                        }else {
                            if (conditions.size() < 3){
                                stateIcon.setSelected(true);
                                conditions.add(scene1); //condition 实际对象，这里是场景对象
                                stateIcon.setTag(scene1);//condition 实际对象
                            }else {
                                Toast.makeText(getApplicationContext(),R.string.scene_choose_most_three,Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
            }
        });

        // 过滤掉不能作为条件的设备类型
        List<Device> devices = new ArrayList<>();
        // Remote, curtain, alert command, zone, member and level devices are skipped; every other
        // device becomes a candidate row.
        for (Device device :App.getInstance().getAllDevices()){
            if (device instanceof RemoteDevice ||device instanceof CurtainDevice||device instanceof AlertCommand
                    || device instanceof ZoneDevice || device instanceof DeviceMember
                    || device instanceof LevelDevice){
                continue;
            }
            devices.add(device);
        }



        // Built here but attached to the list only in initDeviceList, after the ViewStub is
        // inflated.
        deviceAdapter = new NestedListViewAdapter<Device>(R.layout.item_list_often_devices, devices) {
            @Override
            public void onBind(int position, Object data, NestedViewHolder holder) {
                bindDevice(position,(Device)data,holder);
            }
            public void bindDevice(int position, final Device device, final NestedViewHolder holder) {

                holder.setText(R.id.tv_device_name, device.getName());
                holder.setImageResource(R.id.img_devices_icon, DeviceIcons.getIcon(device));
                holder.setText(R.id.tv_gateway, App.getInstance().getGateway(device).getGatewayName());
                holder.setText(R.id.tv_status, DeviceHelper.getStatusText(device));
                final ImageView stateIcon = (ImageView) holder.getView(R.id.img_state);
                if (conditions!=null){
                    for (int i = 0; i < conditions.size();i++){
                        Condition condition = conditions.get(i);
                        // A device matches only when both id and gateway id are equal, so a device
                        // with the same id on another gateway stays unselected.
                        if (condition instanceof Device && condition.getId()==device.getId()&&((Device) condition).getGatewayId().equals(device.getGatewayId())){//判断条件
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            break;
                        }else {
                            stateIcon.setSelected(false);
                        }
                    }
                }
                LinearLayout deviceLayout = (LinearLayout) holder.getView(R.id.ll_device);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same toggle rule as the scene rows. The device object itself becomes the
                        // condition, and onNavigateBack later refreshes it.
                        if (stateIcon.isSelected()){
                            stateIcon.setSelected(false);
                            conditions.remove(stateIcon.getTag());
                        }else {
                            if (conditions.size() < 3){
                                stateIcon.setSelected(true);
                                conditions.add(device); //condition 实际对象，这里Device 对象
                                stateIcon.setTag(device);//condition 实际对象
                            }else {
                                Toast.makeText(App.getInstance(),R.string.scene_choose_most_three,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                deviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row body opens the device's detail screen when DeviceHelper
                        // returns an intent for it, passing the device as the "device" extra.
                        Intent intent = DeviceHelper.getDetailIntent(device, currentActivity);
                        if (intent != null) {
                            intent.putExtra("device",device);
                            currentActivity.startActivity(intent);
                        }
                    }
                });
            }

        };

        // 报警设备
        defenseAdapter = new CommonAdapter<AlarmAction>(currentActivity,R.layout.item_list_choice_defense,App.getInstance().getDefenses()){
            @Override
            public void onUpdate(BaseAdapterHelper holder, final AlarmAction defense, final int position) {
                final RelativeLayout layout=(RelativeLayout)holder.getView(R.id.rl_security);
                final TextView tv_disarm=(TextView)holder.getView(R.id.tv_security_disarm);
                final TextView tv_antithief=(TextView)holder.getView(R.id.tv_security_antithief);
                final ImageView run_state=(ImageView)holder.getView(R.id.img_security_run_state);
                holder.setText(R.id.tv_security_name, defense.getName());
                final ImageView stateIcon = (ImageView) holder.getView(R.id.img_state);
                if (conditions!=null){
                    for (int i = 0; i < conditions.size();i++){
                        Condition condition = conditions.get(i);
                        // Groups match by alarm group id. The tag holds the list's AlarmAction, so
                        // later arm or disarm taps edit the stored condition itself.
                        if (condition instanceof AlarmAction && ((AlarmAction) condition).getAlarm_group_id()==defense.getAlarm_group_id()){//判断条件
                            stateIcon.setSelected(true);
                            stateIcon.setTag(condition);
                            // An alarm of 1 shows as armed, with the arm label green and the
                            // disarm label black. Anything else shows as disarmed, with the
                            // colours swapped. The row's defense object is set to the same value.
                            boolean alarm=((AlarmAction) condition).getAlarm()==1? true:false;
                            run_state.setSelected(alarm);
                            if (alarm){
                                defense.setAlarm(1);
                                tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.black));
                                tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            }else {//撤防
                                defense.setAlarm(0);
                                tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.green));
                                tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            }
                            break;
                        }else {
                            // A non-matching entry shows the row as armed and resets defense to 1,
                            // unless defense itself is one of the conditions.
                            stateIcon.setSelected(false);
                            if (!conditions.contains(defense)) {
                                defense.setAlarm(1);
                            }
                            run_state.setSelected(true);
                            tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                        }
                    }
                    // The loop above does not run on an empty list, so the armed default is set
                    // here explicitly.
                    if (conditions.size()==0){//初始化，默认布防
                        defense.setAlarm(1);
                        run_state.setSelected(true);
                        tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.black));
                        tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                    }

                }

                // The state change goes into the tagged condition when the row is selected,
                // otherwise into defense. A later selection adds defense itself, so the state
                // picked beforehand is kept.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (run_state.isSelected()){ //已布防，点击后执行撤防，并设置值为0:表示 撤防
                            run_state.setSelected(false);
                            tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            if (stateIcon.isSelected()){
                                ((AlarmAction)stateIcon.getTag()).setAlarm(0);//0表示撤防
                            }else {
                                defense.setAlarm(0);
                            }
                        }else { //已撤防，点击后执行布防，并设置值为1：表示布防
                            run_state.setSelected(true);
                            tv_disarm.setTextColor(currentActivity.getResources().getColor(R.color.black));
                            tv_antithief.setTextColor(currentActivity.getResources().getColor(R.color.green));
                            if (stateIcon.isSelected()){
                                ((AlarmAction)stateIcon.getTag()).setAlarm(1); //1表示布防
                            }else {
                                defense.setAlarm(1);
                            }
                        }
                    }
                });

                // Same selection toggle as the other rows, here adding the AlarmAction as the
                // condition.
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stateIcon.isSelected()){
                            stateIcon.setSelected(false);
                            conditions.remove(stateIcon.getTag());
                        } else {
                            if (conditions.size() < 3){
                                stateIcon.setSelected(true);
                                conditions.add(defense); //condition 实际对象，这里是安防对象
                                stateIcon.setTag(defense);//condition 实际对象
                            } else {
                                Toast.makeText(getApplicationContext(),R.string.scene_choose_most_three,Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

            }
        };

        defenseList.setAdapter(defenseAdapter);



        // The device list is inflated 100 ms later through postDelayedOnUi, so deviceList is null
        // until then.
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                initDeviceList();
            }
        },100);

    }

    /**
     * Labels open the pickers, dots clear a time, and both pickers report back to onTimeSelect.
     */
    private void bindListeners() {
        timingLabel.setOnClickListener(this);
        delayedLabel.setOnClickListener(this);

        timingDot.setOnClickListener(this);
        delayedDot.setOnClickListener(this);

        timingPicker.setOnTimeSelectListener(this);
        delayedPicker.setOnTimeSelectListener(this);

        sceneList.setOnItemClickListener(this);
    }

    /**
     * ViewStub.inflate can succeed only once, so this must run a single time.
     */
    private void initDeviceList() {
        devicesStub.inflate();
        deviceList = (com.oblanix.gateway2.ui.widget.view.nestlistview.NestedListView) findViewById(R.id.lv_devices_condition);
        deviceList.setFocusable(false);
        deviceList.setAdapter(deviceAdapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_delayed_dot:

                // Only acts when the row shows a time. It removes the tagged condition, blanks
                // "selected_time" and resets "time_condition" to 0.
                if (!TextUtils.isEmpty(delayedTimeText.getText())) {
                    resetDelayed();
                    conditions.remove(delayedTimeText.getTag());
                    resultBundle.putString("selected_time","");
                    pickerType = 0;
                    resultBundle.putInt("time_condition", pickerType);
                }
                return;
            case R.id.img_timing_dot:
                if (!TextUtils.isEmpty(timingTimeText.getText())) {
                    resetTiming();
                    conditions.remove(timingTimeText.getTag());
                    resultBundle.putString("selected_time","");
                    pickerType = 0;
                    resultBundle.putInt("time_condition", pickerType);
                }
                return;
        }
        // Opening a picker is refused on a full list unless the time condition is already in it,
        // since a new time replaces it. Example: a scene, a device and a timing allow the picker,
        // while a scene, a device and an alarm group show the toast.
        if (conditions.size() >=3&&!conditions.contains(timeCondition)){
            Toast.makeText(this, R.string.scene_choose_most_three, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.tv_add_timing: //定时
                pickerType = 1;
                timingPicker.show();
                break;
            case R.id.tv_add_delayed: //延时
                pickerType = 2;
                delayedPicker.show();
                break;
        }
    }
    /**
     * 00:00:00 hms
     */
    private static String formatTime(Date date) {
        // For example, a picked time of 1 h 2 min 5 s gives "01:02:05", which parseSeconds reads
        // back.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }
    /**
     * Splits a seconds count into zero-padded hours, minutes and seconds joined by ": ". Hours do
     * not wrap at 24, so 90000 gives "25: 00: 00".
     */
    private static String formatSeconds(Long time){
        StringBuilder builder = new StringBuilder();
        Long hour = time / 3600;
        Long min = (time % 3600) / 60;
        Long second = time % 60;
        String hourStr = hour < 10 ? "0" + hour : ""+hour;
        String minStr = min < 10 ? "0" + min : "" + min;
        String secondsStr = second < 10 ? "0" + second : "" + second;
        builder.append(hourStr + ": ");
        builder.append(minStr + ": ");
        builder.append(secondsStr);
        return builder.toString();
    }
    /**
     * Expects at least three colon-separated fields of plain digits. For example, "01:02:05" gives
     * 1*3600 + 2*60 + 5 = 3725. Fewer fields or padded fields make it throw.
     */
    private static long parseSeconds(String time){
        String[] array = time.split(":");
        long seconds = 0;
        seconds = seconds + Long.parseLong(array[0])*3600 + Long.parseLong(array[1])* 60 + Long.parseLong(array[2]);
        return seconds;
    }
    @Override
    public void onTimeSelect(Date date) {
        selectedTime = null;
        if (pickerType == 1) {
            timingDot.setImageResource(R.mipmap.icon_state_on);
            timingIcon.setVisibility(View.VISIBLE);
            selectedTime = formatTime(date);
            timingTimeText.setText(selectedTime);
            timingLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            resetDelayed();
            conditions.remove(timeCondition); //重新选择条件，删除前一个选中的条件
            timeCondition = new TimeCondition(pickerType,parseSeconds(selectedTime));
            timingTimeText.setTag(timeCondition);//CondtioinObject 时间和类型
            conditions.add(timeCondition);
        } else if (pickerType == 2) {
            delayedDot.setImageResource(R.mipmap.icon_state_on);
            delayedIcon.setVisibility(View.VISIBLE);
            selectedTime = formatTime(date);
            delayedTimeText.setText(selectedTime);
            delayedLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            resetTiming();
            conditions.remove(timeCondition); //重新选择条件，删除前一个选中的条件
            timeCondition = new TimeCondition(pickerType,parseSeconds(selectedTime));
            delayedTimeText.setTag(timeCondition);//CondtioinObject 时间和类型
            conditions.add(timeCondition);
        }
        // Written even when pickerType is 0, in which case "selected_time" is null.
        resultBundle.putInt("time_condition", pickerType);
        resultBundle.putString("selected_time",selectedTime);
    }

    /**
     * Only resets the delay row's views. It leaves conditions and the row's tag untouched.
     */
    private void resetDelayed() {
        delayedDot.setImageResource(R.mipmap.icon_state_off);
        delayedIcon.setVisibility(View.INVISIBLE);
        delayedTimeText.setText("");
        delayedLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray));

    }

    /**
     * Only resets the timing row's views. It leaves conditions and the row's tag untouched.
     */
    private void resetTiming() {
        timingDot.setImageResource(R.mipmap.icon_state_off);
        timingIcon.setVisibility(View.INVISIBLE);
        timingTimeText.setText("");
        timingLabel.setTextColor(ContextCompat.getColor(this, R.color.text_gray));
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Scene selection is handled by each row's state icon, so a tap on the scene row here does
        // nothing.
        if (parent == sceneList) {

        }
    }

    @Override
    public void onBackPressed() {
        // An open picker is closed first; only when neither picker is showing does back return the
        // result.
        if (timingPicker.isShowing()) {
            timingPicker.dismiss();
        } else if (delayedPicker.isShowing()) {
            delayedPicker.dismiss();
        } else {
            onNavigateBack();
        }
    }

    @Override
    protected void onNavigateBack() {
        // Same list instance that loadConditions bound to conditions.
        List<Condition> mConditions=scene.getConditions(); //原值
        List<Condition> temp = new ArrayList<>();
        for (int i = 0; i < mConditions.size(); i++){
            Condition condition = mConditions.get(i);
            if (condition instanceof Device){
                if (App.getInstance().findDevice(condition.getId(),((Device) condition).getGatewayId())!=null){//先把变化的 值获取到，后面设置给场景
                    Device device = App.getInstance().findDevice(condition.getId(),((Device) condition).getGatewayId());
                    if (device.toCommand() != null) {
                        device.setValue(device.toCommand().toJSONString());
                    }
                temp.add(device);
                }
            }else {
                temp.add(condition);
            }
        }
        // The list is emptied and refilled in place rather than replaced, so the scene keeps the
        // same list object.
        mConditions.clear();
        mConditions.addAll(temp);
        resultBundle.putSerializable("scenes",scene);
        // The caller receives the bundle under "result_add_condition_bundle", holding "scenes",
        // "time_condition" and "selected_time" when set.
        Intent intent = new Intent().putExtra("result_add_condition_bundle",resultBundle);
        setResult(RESULT_OK,intent);
        finish();
    }

}
