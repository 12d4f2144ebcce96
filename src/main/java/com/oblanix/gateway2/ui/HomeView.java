/*
 * Builds and drives the home screen for an Activity. setup inflates the layout and assembles a
 * three-page banner: a wave gauge, a weather view and a static image. It also wires the often-used
 * device grid, the scene list with its empty-state prompt, a location lookup and voice input. A
 * one-shot location fix sends the city to the gateway through GatewayCommandSender, and
 * setLocation supplies the weather data that the second banner page needs before it can open.
 * showOftenDevices refills the devices list that both the grid adapter and onItemClick index, and
 * refreshWave repaints the gauge from the stored "number" preference.
 */
package com.oblanix.gateway2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.Counter;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.device.AlarmZoneType;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.ui.adapter.OftenDeviceGridAdapter;
import com.oblanix.gateway2.ui.adapter.SceneAdapter;
import com.oblanix.gateway2.ui.device.other.GatewayListActivity;
import com.oblanix.gateway2.ui.environment.EnvironmentMonitoringActivity;
import com.oblanix.gateway2.ui.environment.WeatherView;
import com.oblanix.gateway2.ui.widget.HeightGridView;
import com.oblanix.gateway2.ui.widget.view.BannerLayout;
import com.oblanix.gateway2.ui.widget.wave.WaveLoadingView;
import com.oblanix.gateway2.util.AppDialogs;
import com.oblanix.gateway2.util.ColorHelper;
import com.oblanix.gateway2.util.DeviceHelper;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.command.ToastHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dialog.log.AnalyticsHandler;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HomeView implements View.OnClickListener, AdapterView.OnItemClickListener {
    View rootView;
    private WaveLoadingView waveView;
    private WeatherView environmentView;
    private OftenDeviceGridAdapter gridAdapter;
    private SceneAdapter sceneAdapter;
    private HeightGridView devicesGrid;
    private ImageView settingButton;
    private Context context;
    private BannerLayout bannerLayout;
    /**
     * Weather data stored by setLocation; it stays null until then, and the banner's second page
     * refuses to open while it is null or empty.
     */
    private String location;
    private ListView sceneList;
    /**
     * 检测设备区域
     */
    private RelativeLayout dingdongLayout;
    private LinearLayout gridContainer;
    private RelativeLayout commonKeysLayout;
    private ImageView voiceFab;
    private RecognizerDialog recognizerDialog;
    private RelativeLayout cameraLayout;
    private SpeechSynthesizer synthesizer;

    /**
     * Must run once before any other method, because every other method uses the views and clients
     * created here. The order inside matters: banner pages are collected into views before
     * setViews, and initListeners runs only after devicesGrid, settingButton and bannerLayout are
     * found, since it attaches listeners to them.
     */
    public void setup(Context context) {
        this.context = context;
        rootView = ((Activity) context).getLayoutInflater().inflate(R.layout.view_homepage, null);
        // The loop index fixes each page's position: 0 is the wave gauge, 1 the weather view and 2
        // a static image. These match the indexes handled by the banner click listener in
        // initListeners.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                View wave = ((Activity) context).getLayoutInflater().inflate(R.layout.view_wave, null);
                waveView = (WaveLoadingView) wave.findViewById(R.id.waveLoadingView);
                waveView.setShapeType(WaveLoadingView.ShapeType.CIRCLE);
                waveView.setBottomTitle(context.getString(R.string.home_security_index));
                waveView.setBottomTitleSize(12);
                waveView.setBottomTitleColor(Color.WHITE);
                waveView.setAmplitudeRatio(30);
                // The gauge color starts from the stored "number" value, defaulting to 100 when
                // none is saved; the center title and fill level are only set later by
                // refreshWave.
                int number = SharedPrefs.getInt(context, "number", 100);
                int color = ColorHelper.getLevelColor(context, number);
                waveView.setWaveColor(color);
                waveView.setBorderColor(Color.WHITE);
                views.add(wave);
            } else if (i == 1) {
                this.environmentView = new WeatherView();
                View weather = environmentView.createView(context);
                views.add(weather);
            } else if (i == 2) {
                ImageView bannerImage = new ImageView(context);
                bannerImage.setBackgroundResource(R.mipmap.about_banner2);
                views.add(bannerImage);
            }
        }
        bannerLayout = (BannerLayout) rootView.findViewById(R.id.banner);
        bannerLayout.setViews(views);
        settingButton = (ImageView) rootView.findViewById(R.id.setting_control);
        devicesGrid = (HeightGridView) rootView.findViewById(R.id.gridView_often_devices);
        // The adapter is built over the devices field, which showOftenDevices clears and refills
        // in place before calling notifyDataSetChanged.
        gridAdapter = new OftenDeviceGridAdapter(context, devices);
        devicesGrid.setAdapter(gridAdapter);
        sceneList = (ListView) rootView.findViewById(R.id.lv_scene_control);
        gridContainer = (LinearLayout) rootView.findViewById(R.id.ll_gridview);
        commonKeysLayout = (RelativeLayout) rootView.findViewById(R.id.rl_commonkeys);
        dingdongLayout = (RelativeLayout) rootView.findViewById(R.id.rl_other_dingdong);
        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_other_camera);
        // Both shortcuts open the same gateway list screen and differ only in the devices_type
        // extra taken from AlarmZoneType.
        dingdongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GatewayListActivity.class);
                intent.putExtra("devices_type", AlarmZoneType.DingDong.getValue());
                context.startActivity(intent);
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GatewayListActivity.class);
                intent.putExtra("devices_type", AlarmZoneType.Camera.getValue());
                context.startActivity(intent);
            }
        });
        // The placeholder image is added to the scene list's parent so ListView.setEmptyView can
        // show it in place of the list whenever the scene adapter has no items.
        ImageView emptyView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 30;
        emptyView.setLayoutParams(layoutParams);
        emptyView.setVisibility(View.GONE);
        emptyView.setImageResource(R.mipmap.bg_list_empty);
        ((ViewGroup) sceneList.getParent()).addView(emptyView);
        sceneList.setEmptyView(emptyView);
        // Guides the user to the first missing prerequisite, checked in order: gateway, then
        // device, then scene. When all three exist, the tap does nothing.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().getGateways().size() == 0) {// 如果没添加网关
                    AppDialogs.showAddGatewayDialog(context);
                } else if (App.getInstance().getAllDevices().size() == 0) {// 如果没添加设备
                    AppDialogs.showAddDeviceDialog(context);
                } else if (App.getInstance().getScenes().size() == 0) {
                    AppDialogs.showAddSceneDialog(context);
                }
            }
        });
        sceneAdapter = new SceneAdapter(context, R.layout.item_list_scene, App.getInstance().getScenes());
        sceneList.setAdapter(sceneAdapter);
        // initListeners starts the location lookup, and initData then asks the gateway for a sync.
        initListeners();
        initData();
        // 科大讯飞语音识别与合成
        recognizerDialog = new RecognizerDialog(context, initListener);
        recognizerDialog.setParameter("asr_sch", "1");
        recognizerDialog.setParameter("nlp_version", "2.0");
        recognizerDialog.setListener(recognizerListener);
        // The synthesizer is only used by recognizerListener, to speak the reply for result code
        // 4.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, synthInitListener);
        voiceFab = (ImageView) rootView.findViewById(R.id.fab_voice);
        voiceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognizerDialog.show();
            }
        });
    }

    /**
     * Created in initLocation during setup; stopLocation and the location listener use it without
     * a null check, so both need setup to have run.
     */
    public LocationClient locationClient = null;
    public BDLocationListener locationListener = new HomeLocationListener();

    private void initLocation() {
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
    }

    /**
     * Requests high-accuracy fixes with GPS on, bd09ll coordinates and address details, repeating
     * every 1000 ms. The repeat is cut short because HomeLocationListener stops the client after
     * the first result.
     */
    private void configLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    private void initData() {
        loadData();
    }

    private void initListeners() {
        initLocation();
        configLocation();
        locationClient.start();
        devicesGrid.setOnItemClickListener(this);
        settingButton.setOnClickListener(this);
        // Page index 1 needs the weather data from setLocation: while location is null or empty, a
        // toast is shown and the environment screen is not opened. Index 2 and any other index are
        // ignored.
        bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        context.startActivity(new Intent(context,
                                SafetyAlertActivity.class));
                        break;
                    case 1:
                        Intent intent = new Intent(context, EnvironmentMonitoringActivity.class);
                        if (TextUtils.isEmpty(location)) {
                            ToastHelper.getInstance().show(context, context.getString(R.string.getting_location));
                            return;
                        }
                        intent.putExtra("data", location);
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Initialized at construction, so setup can append the three banner pages to views; devices is
     * the list backing the often-device grid.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<Device> devices = new ArrayList<>();

    public View getView() {
        return rootView;
    }


    public void onResume() {

    }


    public void onPause() {

    }

    /**
     * Stops the client only while it is running, so calling this after the listener has already
     * stopped it does nothing.
     */
    public void stopLocation() {
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * Reloads the scene list from the app's current scenes; the empty view shows up on its own
     * when that list is empty.
     */
    public void refreshScenes() {
        sceneAdapter.replaceAll(App.getInstance().getScenes());
    }

    /**
     * 显示常用设备
     *
     * @param ds 设备列表
     */
    public void showOftenDevices(List<Device> ds) {
        // The caller's ds is modified: devices derived from counters are appended to it before it
        // is copied into devices.
        devices.clear();
        // When six or more devices are passed in, the counter lookup is skipped, the grid and
        // its header are made visible, and all of them are shown.
        if (ds.size() < 6) {
            List<Counter> counters = DataSupport.order("operationCount desc").find(Counter.class);
            // Caps the grid at 6 cells. With 2 passed devices and 10 counter rows, length is
            // min(10, 6 - 2) = 4; with 2 devices and 3 rows it is 3. Rows are sorted by
            // operationCount descending, so the most used come first.
            int length = counters.size() > 6 - ds.size() ? 6 - ds.size() : counters.size();
            List<Counter> tempAlarmSystems = counters.subList(0, length);
            // With no counter rows and no pinned devices, the grid and its header are hidden.
            if (tempAlarmSystems.size() == 0 && ds.size() == 0) {
                gridContainer.setVisibility(View.GONE);
                commonKeysLayout.setVisibility(View.GONE);
            } else {
                gridContainer.setVisibility(View.VISIBLE);
                commonKeysLayout.setVisibility(View.VISIBLE);
                for (int index = 0; index < tempAlarmSystems.size(); index++) {
                    Counter alarmSystem = tempAlarmSystems.get(index);
                    // A row with zero operations, a device that can no longer be found, or one
                    // already in ds adds nothing, so the grid can end up with fewer than 6 cells.
                    if (alarmSystem.getOperationCount() > 0) {
                        Device device = App.getInstance().findDevice(alarmSystem.getDeviceId(),
                                alarmSystem.getGatewayId());
                        if (device != null) {
                            if (!ds.contains(device)) {
                                ds.add(device);
                            }
                        }
                    }
                }
            }
        } else {
            gridContainer.setVisibility(View.VISIBLE);
            commonKeysLayout.setVisibility(View.VISIBLE);
        }
        devices.addAll(ds);
        gridAdapter.notifyDataSetChanged();
        // The scene list is reloaded as part of every often-device refresh.
        refreshScenes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes the devices field in the same order the adapter shows it. It
        // is used only when at least one gateway and one device exist; otherwise the matching add
        // dialog is shown.
        if (App.getInstance().getGateways().size() == 0) {// 如果没添加网关
            AppDialogs.showAddGatewayDialog(context);
        } else if (App.getInstance().getAllDevices().size() == 0) {// 如果没添加设备
            AppDialogs.showAddDeviceDialog(context);
        } else {
            openDevice(devices.get(position));
        }
    }

    private void openDevice(Device device) {
        // A device with getOffline() == 1 opens only when the offline_control preference is on
        // (default false); otherwise it just produces a toast.
        boolean on = SharedPrefs.getBoolean(context, "offline_control", false);

        if (device.getOffline() == 1 && !on) {
            ToastHelper.getInstance().show(context, context.getResources().getString(R.string.error_device_offline));
        } else {
            // When DeviceHelper returns null, nothing is started.
            Intent intent = DeviceHelper.getControlIntent(device, context);
            if (intent != null) {
                intent.putExtra("device", device);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_control:
                // Started for result with request code 101, so the outcome reaches the hosting
                // Activity's onActivityResult.
                Intent intent = new Intent(context, DeleteDevicesActivity.class);
                ((Activity) context).startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Redraws the grid from the current devices list without querying the counters again.
     */
    public void refreshDevices() {
        gridAdapter.notifyDataSetChanged();
    }

    public void loadData() {
        GatewayCommandSender.getInstance(context).requestSync();
    }

    /**
     * Sends the city name to the gateway as its weather city.
     */
    public void updateLocation(String location) {
        GatewayCommandSender.getInstance(context).sendWeatherCity(location);
    }

    /**
     * Stores the weather data for the banner's environment page and shows it in the weather view,
     * which exists only after setup.
     */
    public void setLocation(String data) {
        this.location = data;
        AnalyticsHandler.log("900C", data);
        environmentView.showWeather(data);
    }

    /**
     * Posts the work to the UI thread so this can be called from other threads. It reads "number"
     * (default 100) and uses it for the center text, the fill level and the color level; for
     * example, 100 gives the label "100".
     */
    public void refreshWave() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int number = SharedPrefs.getInt(context, "number", 100);
                waveView.setCenterTitle(number + "");
                waveView.setProgressValue(number);
                int color = ColorHelper.getLevelColor(context, number);
                waveView.setWaveColor(color);
            }
        });
    }

    private class HomeLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // An empty city from the fix falls back to a fixed city name, so the gateway always
            // receives one. The client is then stopped, which makes the lookup one-shot.
            String city = bdLocation.getCity();
            if (TextUtils.isEmpty(city)) {
                city = "上海市";
            }
            updateLocation(city);
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            AnalyticsHandler.log("HomePage", "onConnectHotSpotMessage() called with: s = [" + s + "], i = [" + i + "]");
        }
    }

    /**
     * Reports recognizer engine init failures by showing the error code in a toast;
     * synthInitListener does the same for the synthesizer.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
            if (i != ErrorCode.SUCCESS) {
                ToastHelper.getInstance().show(context, "初始化失败,错误码：" + i);
            }
        }
    };
    private InitListener synthInitListener = new InitListener() {

        @Override
        public void onInit(int i) {
            if (i != ErrorCode.SUCCESS) {
                ToastHelper.getInstance().show(context, "初始化失败,错误码：" + i);
            }
        }
    };
    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            // The result is parsed twice: org.json reads only the rc code, and for rc 0 the whole
            // string is parsed again with fastjson and handed to GatewayCommandSender. rc 4 makes
            // the synthesizer speak a canned reply. Other codes are dropped, and malformed JSON
            // only prints a stack trace.
            final String result = recognizerResult.getResultString();
            try {
                int code = new JSONObject(result).getInt("rc");
                switch (code) {
                    case 0:
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                        GatewayCommandSender.getInstance(context).setSemantics(json);
                        break;
                    case 4:
                        String unknown = context.getString(R.string.xunfei_do_not_know);
                        synthesizer.startSpeaking(unknown, synthesizerListener);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError speechError) {

        }
    };
    // 引擎合成监听器
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        // 会话结束回调接口
        public void onCompleted(SpeechError error) {
        }

        // 缓冲进度回调
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // Keeps the latest buffering percent reported by the synthesizer.
            bufferProgress = percent;
        }

        // 开始播放
        public void onSpeakBegin() {
        }

        // 暂停播放
        public void onSpeakPaused() {
        }

        // 播放进度回调
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            speakProgress = percent;
        }

        // 恢复播放回调接口
        public void onSpeakResumed() {
        }

        // 会话事件回调接口
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };
    private int bufferProgress = 0;
    private int speakProgress = 0;
    private int unusedCounter = 0;
}
