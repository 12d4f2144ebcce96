/*
 * Builds a scene, or edits one passed in, from three sections: trigger conditions, run tasks and
 * over (recover) tasks. The Scene travels to a child screen for each section, comes back whole in
 * onActivityResult, and showScene then redraws all three layouts from it. showScene sorts each
 * list into alarms, scenes and devices, plus a single time-condition row. Incomplete devices are
 * filled in from the App registry. The toolbar action saves only when both task lists are
 * non-empty, sending an add or an update command. A success reply closes the screen and posts an
 * event so scene lists refresh.
 */
package com.oblanix.gateway2.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Action;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.Condition;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.Scene;
import com.oblanix.gateway2.process.model2.TimeCondition;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.view.ConditionItemView;
import com.oblanix.gateway2.util.DeviceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加场景
 */
public class AddSceneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 添加条件
     */
    private ImageView addConditionButton;
    /**
     * 条件布局
     */
    private LinearLayout conditionLayout;
    /**
     * 时间条件
     */
    private LinearLayout timeConditionLayout;
    /**
     * 任务布局
     */
    private LinearLayout runTaskLayout;
    /**
     * 结束任务布局
     */
    private LinearLayout overTaskLayout;
    /**
     * 时间条件图标
     */
    private ImageView timeConditionIcon;
    /**
     * 添加任务
     */
    private ImageView addRunTaskButton;
    /**
     * 添加结束任务
     */
    private ImageView addOverTaskButton;
    /**
     * 第几个任务的条件
     */
    private TextView conditionNumText;
    /**
     * 任务描述
     */
    private TextView conditionContentText;
    /**
     * 当前条件
     */
    private TextView conditionStateText;

    /**
     * Hold the last bundle returned by each child screen; only the Scene inside them is used.
     */
    private Bundle conditionBundle;
    private Bundle runTaskBundle;
    private Bundle overTaskBundle;
    /**
     * 场景对象
     */
    private Scene scene;
    /**
     * 传递过来的标识
     */
    int doAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        // Must come before showScene, because it finds the layouts and loads scene from the
        // intent.
        initViews();
        showScene(scene);
        // Wires the click listeners; it needs the buttons found by initViews, or the
        // calls throw on null.
        bindListeners();
        // Any value other than -1 means an existing scene is being edited, which changes the title
        // here and the save command in onActionClick.
        doAction = getIntent().getIntExtra("doAction" , -1);

        // Overrides the title that initViews set, now that the mode is known.
        if (doAction == -1) {
            setupToolbarAction(getString(R.string.add_scene_toolbar_title), getString(R.string.add_scene_toolbar_right));
        } else {
            setupToolbarAction(getString(R.string.modify_the_scene), getString(R.string.add_scene_toolbar_right));
        }
    }

    /**
     * 显示条件动作
     */
    private void showScene(Scene currentScene) {
        // 清空
        conditionLayout.removeAllViews();
        // Every redraw starts from empty layouts, so calling this after each child result never
        // shows an entry twice.
        overTaskLayout.removeAllViews();
        runTaskLayout.removeAllViews();
        if(currentScene != null) {
            // 分析条件数据
            List<Condition> conditions = currentScene.getConditions();
            List<Action> runs = currentScene.getResults();
            List<Action> overs = currentScene.getRecovers();

            // Scratch lists, reused for all three sections and cleared between them, so entries
            // are grouped by kind before they are added.
            List<Scene> tmpScenes = new ArrayList<Scene>();
            List<Device> tmpDevices = new ArrayList<Device>();
            List<AlarmAction> tmpAlarms = new ArrayList<AlarmAction>();

            for (int i = 0; i < conditions.size(); i++) {
                Condition conditionObject = conditions.get(i);

                if (conditionObject instanceof TimeCondition) {
                    TimeCondition o = (TimeCondition) conditionObject;
                    // The value is a string of seconds, so "3725" is shown as "01: 02: 05"; only
                    // one time row exists, so it is always numbered 1.
                    showTimeCondition(1, o.getType(), formatTime(Long.valueOf(o.getValue())));
                }

                if (conditionObject instanceof Scene) {
                    tmpScenes.add((Scene) conditionObject);
                }

                if (conditionObject instanceof Device) {
                    // A device with no type name is taken as an entry holding only ids and values.
                    if (((Device) conditionObject).getTypeName() == null) { //如果对象不完整
                        Device device = App.getInstance().findDevice(conditionObject.getId(), ((Device) conditionObject).getGatewayId());
                        // Its values are copied onto the registry device and that device is shown;
                        // if the registry has no match the entry is not displayed, but it stays in
                        // the scene.
                        if (device != null) {  //并且能在数据知道里面找到则设置;
                            DeviceHelper.applyValueJson(device, (Device) conditionObject);
                            tmpDevices.add(device);
                        }
                    } else { //如果是完整对象
                        tmpDevices.add((Device) conditionObject);
                    }
                }

                if (conditionObject instanceof AlarmAction) {
                    tmpAlarms.add((AlarmAction) conditionObject);
                }
            }

            // 每类条目的序号都从1开始
            addAlarmItems(1, tmpAlarms, conditionLayout);
            addSceneItems(1, tmpScenes, conditionLayout);
            addDeviceItems(1, tmpDevices, conditionLayout);

            // Each kind is numbered from 1 on its own, so a section with two alarms and one device
            // shows 1, 2, then 1; the returned counts are not used here.
            tmpAlarms.clear();
            tmpScenes.clear();
            tmpDevices.clear();

            // 分析结束任务数据
            for (int i = 0; i < overs.size(); i++) {
                // Over tasks hold only scenes, devices and alarms; time conditions are handled
                // only in the condition list.
                Action overObject = overs.get(i);

                if (overObject instanceof Scene) {
                    tmpScenes.add((Scene) overObject);
                }

                if (overObject instanceof Device) {
                    if (((Device) overObject).getTypeName() == null) { //如果对象不完整
                        // The gateway id comes from Action here, unlike the condition loop, which
                        // casts to Device first.
                        Device device = App.getInstance().findDevice(overObject.getId(), overObject.getGatewayId());
                        if (device != null) {  //并且能在数据知道里面找到则设置;
                            DeviceHelper.applyValueJson(device, (Device) overObject);
                            tmpDevices.add(device);
                        }
                    } else { //如果是完整对象
                        tmpDevices.add((Device) overObject);
                    }
                }

                if (overObject instanceof AlarmAction) {
                    tmpAlarms.add((AlarmAction) overObject);
                }
            }

            // Same kind order as the conditions: alarms, then scenes, then devices.
            addAlarmItems(1, tmpAlarms, overTaskLayout);
            addSceneItems(1, tmpScenes, overTaskLayout);
            addDeviceItems(1, tmpDevices, overTaskLayout);

            tmpAlarms.clear();
            tmpScenes.clear();
            tmpDevices.clear();

            // 分析执行任务数据
            for (int i = 0; i < runs.size(); i++) {
                // Run tasks go through the same sorting and completion as the over tasks.
                Action runObject = runs.get(i);

                if (runObject instanceof Scene) {
                    tmpScenes.add((Scene) runObject);
                }

                if (runObject instanceof Device) {
                    if (((Device) runObject).getTypeName() == null) { //如果对象不完整
                        Device device = App.getInstance().findDevice(runObject.getId(), runObject.getGatewayId());
                        if (device != null) {  //并且能在数据知道里面找到则设置;
                            DeviceHelper.applyValueJson(device, (Device) runObject);
                            tmpDevices.add(device);
                        }
                    } else { //如果是完整对象
                        tmpDevices.add((Device) runObject);
                    }
                }

                if (runObject instanceof AlarmAction) {
                    tmpAlarms.add((AlarmAction) runObject);
                }
            }

            addAlarmItems(1, tmpAlarms, runTaskLayout);
            addSceneItems(1, tmpScenes, runTaskLayout);
            addDeviceItems(1, tmpDevices, runTaskLayout);
        }
    }

    /**
     * 初始化控件并读取传入的场景
     */
    private void initViews() {
        // 设置标题栏
        setupToolbarAction(getString(R.string.add_scene_toolbar_title), getString(R.string.add_scene_toolbar_right));

        // 初始化控件
        addConditionButton = (ImageView) findViewById(R.id.img_add_condition);
        // showScene clears these three layouts, so they must be found before it runs.
        conditionLayout = (LinearLayout) findViewById(R.id.ll_condition_start);
        timeConditionLayout = (LinearLayout) findViewById(R.id.ll_item_time_condition);
        runTaskLayout = (LinearLayout) findViewById(R.id.ll_run_task);
        overTaskLayout = (LinearLayout) findViewById(R.id.ll_over_task);

        // 动态时间条件
        conditionNumText = (TextView) findViewById(R.id.tv_condition_num);
        // These views make up one time-condition row that showTimeCondition fills in and moves
        // into conditionLayout.
        timeConditionIcon = (ImageView) findViewById(R.id.img_time_condition);
        conditionContentText = (TextView) findViewById(R.id.tv_condition_content);
        conditionStateText = (TextView) findViewById(R.id.tv_condition_state);


        // 添加任务
        addRunTaskButton = (ImageView) findViewById(R.id.img_add_run_task);
        runTaskLayout = (LinearLayout) findViewById(R.id.ll_run_task);
        // 添加结束任务
        addOverTaskButton = (ImageView) findViewById(R.id.img_add_over_task);
        overTaskLayout = (LinearLayout) findViewById(R.id.ll_over_task);

        // With no scene in the intent, an empty Scene is used, so scene is never null after this
        // method.
        scene = (Scene) getIntent().getSerializableExtra("scene");
        if (scene == null) {
            scene = new Scene();
        }
    }

    /**
     * 设置点击监听
     */
    private void bindListeners() {
        addConditionButton.setOnClickListener(this);
        addRunTaskButton.setOnClickListener(this);
        addOverTaskButton.setOnClickListener(this);
    }

    /**
     * 启动目标Activity
     */
    @Override
    public void onClick(View v) {
        // The request codes 100, 101 and 102 must match the checks in onActivityResult, and each
        // child gets the current scene under "request_bundle".
        switch (v.getId()) {
            case R.id.img_add_condition:
                Intent i = new Intent(AddSceneActivity.this, AddConditionActivity.class);
                if (scene != null) {
                    i.putExtra("request_bundle", scene);
                }
                startActivityForResult(i, 100);
                break;
            case R.id.img_add_run_task:
                Intent i1 = new Intent(AddSceneActivity.this, SetRunTaskActivity.class);
                if (scene != null) {
                    i1.putExtra("request_bundle", scene);
                }
                startActivityForResult(i1, 101);
                break;
            case R.id.img_add_over_task:
                Intent i2 = new Intent(AddSceneActivity.this, SetOverTaskActivity.class);
                if (scene != null) {
                    i2.putExtra("request_bundle", scene);
                }
                startActivityForResult(i2, 102);
                break;
            default:
                break;
        }
    }

    /**
     * 子界面返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If a child closes without setting a result, data is null and nothing changes; the
        // returned bundle is used without a null check.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // 子界面条件数据
        if (requestCode == 100) {
            // Each child answers under its own bundle key, but all of them put the full Scene
            // under "scenes", so the returned scene replaces the current one.
            conditionBundle = data.getBundleExtra("result_add_condition_bundle");
            scene = (Scene) conditionBundle.getSerializable("scenes");
            showScene(scene);
        }

        // 子界面执行任务数据
        if (requestCode == 101) {
            runTaskBundle = data.getBundleExtra("result_set_run_task_bundle");
            scene = (Scene) runTaskBundle.getSerializable("scenes");
            showScene(scene);
        }

        // 子界面结束任务数据
        if (requestCode == 102) {
            overTaskBundle = data.getBundleExtra("result_set_over_task_bundle");
            scene = (Scene) overTaskBundle.getSerializable("scenes");
            showScene(scene);
        }
    }

    /**
     * 显示时间条件
     *
     * @param runCount  所在第几条条件
     * @param timeType  定时/延时类型
     * @param timeCount 时间字符串(已格式化)
     */
    private void showTimeCondition(int runCount, int timeType, String timeCount) {
        // Re-shows the row, because it may have been hidden before a time condition was added.
        timeConditionLayout.setVisibility(View.VISIBLE);
        conditionNumText.setText(getString(R.string.time_condition) + runCount);
        // 1 selects the timing icon and 2 the delay icon; any other type keeps whatever icon is
        // already set.
        switch (timeType) {
            case 1:
                timeConditionIcon.setImageResource(R.mipmap.icon_timing);
                break;
            case 2:
                timeConditionIcon.setImageResource(R.mipmap.icon_delayed);
                break;
        }
        conditionContentText.setText(timeCount);

        // Removing first means a repeated call only moves the row to the end; addView throws if
        // the view still has a parent.
        conditionLayout.removeView(timeConditionLayout);
        conditionLayout.addView(timeConditionLayout);
    }

    /**
     * 格式化时间(秒 -> 时: 分: 秒)
     */
    private static String formatTime(Long time) {
        String result = "";
        StringBuilder sb = new StringBuilder();
        // Whole seconds are split by division: 3725 gives 1 hour, 125 % 3600 / 60 = 2 minutes and
        // 3725 % 60 = 5 seconds, each zero-padded to two digits, but hours reach three digits from
        // 100 on.
        long hours = time / 3600;
        long min = time % 3600 / 60;
        long sec = time % 60;
        String h = hours < 10 ? "0" + hours : hours + "";
        String m = min < 10 ? "0" + min : min + "";
        String s = sec < 10 ? "0" + sec : sec + "";
        result = sb.append(h + ": ").append(m + ": ").append(s).toString();
        return result;
    }

    /**
     * Rows are kind 0; the name comes from the registry scene with the same id, or "未获取到" if there
     * is none, and the status is always "触发".
     */
    private int addSceneItems(int orderNumber, List<Scene> items, LinearLayout viewGroup) {
        for (Scene item : items) {
            ConditionItemView itemView = new ConditionItemView(this);
            Scene xScene = App.getInstance().findScene(item.getId());
            itemView.setContent(
                    0,
                    orderNumber + "",
                    xScene == null ? "未获取到" : xScene.getName(),
                    "触发"
            );
            viewGroup.addView(itemView);
            orderNumber++;
        }
        // Returns the next free number after these rows.
        return orderNumber;
    }

    private int addDeviceItems(int orderNumber, List<Device> items, LinearLayout viewGroup) {
        for (Device item : items) {
            ConditionItemView itemView = new ConditionItemView(this);
            // The name comes from the registry device, but the status text comes from the scene's
            // own entry, so it shows the value the scene sets or expects.
            Device xDevice = App.getInstance().findDevice(item.getId(), item.getGatewayId());
            itemView.setContent(
                    1,
                    orderNumber + "",
                    xDevice == null ? "未获取到" : xDevice.getName(),
                    DeviceHelper.getShortStatus(item)
            );
            viewGroup.addView(itemView);
            orderNumber++;
        }
        return orderNumber;
    }

    /**
     * Rows are kind 2, looked up by alarm group id; an alarm value of 1 shows the deploy text and
     * any other value shows disarm.
     */
    private int addAlarmItems(int orderNumber, List<AlarmAction> items, LinearLayout viewGroup) {
        for (AlarmAction item : items) {
            ConditionItemView itemView = new ConditionItemView(this);
            AlarmAction xAlarm = App.getInstance().findAlarm(item.getAlarm_group_id());
            // With no registry match, placeholder text is shown in place of the name and status.
            if (xAlarm != null) {
                itemView.setContent(
                        2,
                        orderNumber + "",
                        xAlarm.getName(),
                        item.getAlarm() == 1 ? getString(R.string.gateway_defence_deploy) : getString(R.string.gateway_defence_disarm)
                );
            } else {
                itemView.setContent(
                        2,
                        orderNumber + "",
                        "defenseFull is Null",
                        "Null"
                );
            }
            viewGroup.addView(itemView);
            orderNumber++;
        }
        return orderNumber;
    }

    /**
     * 弹出场景保存提示dialog
     */
    @Override
    protected void onActionClick() {

        // Saving needs at least one run task and one over task; the condition list is not checked.
        if (scene.getRecovers().size() != 0 && scene.getResults().size() != 0) {
            // 新建一个对话框(dialog)
            LayoutInflater inflater = LayoutInflater.from(this);
            // 获得自定义布局对话框美化样式
            View saveDialogView = inflater.inflate(R.layout.save_scene_dialog, null);
            // 创建一个Builder对象
            // 设置布局
            final EditText sceneNameInput = (EditText) saveDialogView.findViewById(R.id.et_save_scene);
            // When editing, the current name is prefilled so submitting unchanged keeps it.
            if (scene.getName() != null) sceneNameInput.setText(scene.getName());
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(saveDialogView).setTitle(getString(R.string.save_scene_dialog_title)).
                    setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent data = new Intent();
                            String sceneName = sceneNameInput.getText().toString().trim();
                            // An empty or blank name only shows a toast; the dialog still closes
                            // and nothing is sent.
                            if (TextUtils.isEmpty(sceneNameInput.getText().toString().trim())) {
                                Toast.makeText(currentActivity, R.string.error_scene_required, Toast.LENGTH_SHORT).show();
                            } else {
                                data.putExtra("scene_name", sceneName);
                                inputManager.hideSoftInputFromWindow(sceneNameInput.getWindowToken(), 0);
                                scene.setName(sceneName);
                                // A new scene is sent with id -1, while an edited scene keeps its
                                // id and goes out as an update; the screen stays open until
                                // onResponse sees the reply.
                                if (doAction == -1) {
                                    scene.setId(-1);
                                    GatewayCommandSender.getInstance(currentActivity).addScene(scene.toSubmitJson());
                                } else {
                                    GatewayCommandSender.getInstance(currentActivity).updateScene(scene.toSubmitJson());
                                }
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inputManager.hideSoftInputFromWindow(sceneNameInput.getWindowToken(), 0);
                        }
                    }).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard is requested 200 ms after the dialog appears, from the Timer's
                    // own thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            inputManager.showSoftInput(sceneNameInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 200);
                }
            });

            dialog.show();
        } else {
            // Shown when either task list is empty.
            Toast.makeText(currentActivity, R.string.error_recover_required, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResponse(String command) {
        EntityContainer result = GatewayParser.parseGateway(command);
        // An unparsable reply returns early, so super.onResponse is not called for it.
        if (result == null) return;
        // A non-zero status shows the error toast and leaves the screen open.
        if (result.getHead().getStatus() != 0) {
            ToastHelper.showError(currentActivity, result.getHead().getStatus());
        } else {
            // Either method code closes the screen and posts "update_scene_view" over EventBus so
            // listening screens reload their scene lists; other replies are ignored here.
            if (result.getHead().getMethod().equals("4002")) {
                finish();
                EventBus.getDefault().post(new TextPair("update_scene_view", ""));
            } else if (result.getHead().getMethod().equals("4005")) {
                finish();
                EventBus.getDefault().post(new TextPair("update_scene_view", ""));
            }
        }
        super.onResponse(command);
    }
}
