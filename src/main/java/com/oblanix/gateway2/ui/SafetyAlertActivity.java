/*
 * Shows a security score in a circular wave view and lists the alerts from the gateway's sync
 * reply. requestSync runs once when the screen opens, and again 2 seconds after each tap on the
 * check button. The 9007 reply computes the score from the record count and the local alarm count,
 * saves it under "number", then rebuilds the alert list from its system and func arrays. showScore
 * always draws the saved value rather than the score field.
 */
package com.oblanix.gateway2.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.device.info.DeviceTag;
import com.oblanix.gateway2.ui.adapter.AlertAdapter;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.widget.wave.WaveLoadingView;
import com.oblanix.gateway2.util.ColorHelper;
import com.oblanix.gateway2.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示网关警报列表
 */
public class SafetyAlertActivity extends BaseActivity {

    private WaveLoadingView waveView;
    private Button checkButton;
    ListView alertList;
    private AlertAdapter adapter;
    /**
     * Used only to delay checkRunnable after the check button is tapped.
     */
    private Handler handler2 = new Handler();
    /**
     * score holds the last computed value, and maxScore is the base the 9007 reply subtracts from.
     */
    int score = 0;
    int maxScore = 100;
    /**
     * Shared with the adapter; onResponse rewrites it and then notifies the adapter.
     */
    List<DeviceTag> alerts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_detection);
        setupToolbarTitle(getString(R.string.home_about_title));
        initViews();
    }

    private void initViews() {
        waveView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        waveView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
        waveView.setBottomTitle(currentActivity.getString(R.string.home_security_index));
        waveView.setBottomTitleSize(12);
        waveView.setBottomTitleColor(Color.WHITE);
        waveView.setAmplitudeRatio(30);
        waveView.setWaveColor(ContextCompat.getColor(currentActivity, R.color.pale_blue));
        waveView.setBorderColor(Color.WHITE);
        checkButton = (Button) findViewById(R.id.btn_again_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the wave to 0 so the restart is visible; the real value returns with the
                // next 9007 reply.
                waveView.setProgressValue(0);
                waveView.setCenterTitle("0");
                handler2.postDelayed(checkRunnable, 2000);//2秒后开始执行
            }
        });
        alertList = (ListView) findViewById(R.id.list);
        adapter = new AlertAdapter(currentActivity, alerts);
        alertList.setAdapter(adapter);

        // Before any reply this shows the last saved score, or 100 if none was saved.
        showScore();
        requestSync();
    }

    //重新请求检测结果
    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            requestSync();
        }
    };

    public void requestSync() {
        GatewayCommandSender.getInstance(currentActivity).requestSync();
    }

    @Override
    protected void onResponse(String jsonString) {
        EntityContainer object = GatewayParser.parseGateway(jsonString);
        if (object != null) {
            if (object.getHead().getStatus() == 0) {
                switch (object.getHead().getMethod()) {
                    case "9007":
                        // Cleared so repeated checks replace the list instead of appending
                        // duplicates.
                        alerts.clear();
                        try {
                            int records = JSON.parseObject(jsonString).getJSONObject("body").getIntValue("records");
                            int realTimeCutNumber;
                            if (AlarmCounter.getAlarmCount(currentActivity) > 1) {
                                realTimeCutNumber = (AlarmCounter.getAlarmCount(currentActivity) - 1) * 5 + 20;
                            } else {
                                realTimeCutNumber = 20 * AlarmCounter.getAlarmCount(currentActivity);
                            }
                            // For example, records 5 with 2 alarms gives penalty (2-1)*5+20 = 25
                            // and score 100-5-25 = 70; any result at or below 50 becomes 50.
                            score = maxScore - records - realTimeCutNumber;
                            if (score <= 50) {
                                score = 50;
                            }
                            SharedPrefs.putInt(currentActivity, "number", score);
                            showScore();
                            JSONArray system = JSON.parseObject(jsonString).getJSONObject("body").getJSONArray("system");
                            JSONArray func = JSON.parseObject(jsonString).getJSONObject("body").getJSONArray("func");

                            // System entries are added before func entries, and each entry's type
                            // becomes its tag priority.
                            if (system != null) {
                                for (int i = 0; i < system.size(); i++) {
                                    JSONObject obj = system.getJSONObject(i);
                                    int type = obj.getIntValue("type");
                                    String message = obj.getString("name");
                                    DeviceTag tag = new DeviceTag();
                                    tag.setTitle(message);
                                    tag.setPriority(type);
                                    alerts.add(tag);
                                }
                            }

                            if (func != null) {
                                for (int i = 0; i < func.size(); i++) {
                                    JSONObject obj = func.getJSONObject(i);
                                    int type = obj.getIntValue("type");
                                    String message = obj.getString("name");
                                    DeviceTag tag = new DeviceTag();
                                    tag.setTitle(message);
                                    tag.setPriority(type);
                                    alerts.add(tag);
                                }
                            }
                            // The adapter is notified on the UI thread, because the list it shows
                            // was just changed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ToastHelper.showError(this, object.getHead().getStatus());
            }
        }
    }

    public void showScore() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the value stored by either activity, defaulting to 100; the wave colour
                // comes from ColorHelper for that level.
                int num = SharedPrefs.getInt(currentActivity, "number", 100);
                waveView.setCenterTitle("" + num);
                waveView.setProgressValue(num); //set value
                waveView.setWaveColor(ColorHelper.getLevelColor(currentActivity, num));
            }
        });
    }
}
