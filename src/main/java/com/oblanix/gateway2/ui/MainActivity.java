/*
 * Hosts the app's three pages (home, control and settings) in a pager that changes page only
 * through the tabs, because swiping is blocked. On creation it subscribes to the session's MQTT
 * topic, registers push, and requests the alarm list and user info; then it builds the pages and
 * tabs. EventBus events and gateway replies arriving in onResponse are routed by key or method
 * code to the page objects and to shared App state. The pages list is shared by initPages, the
 * pager adapter and refreshOftenDevices. Picking a photo renames it into avatarFile and sends it
 * to the gateway, whose 1015 reply supplies the URL that uploadAvatar posts the same file to.
 */
package com.oblanix.gateway2.ui;

import com.dialog.log.AnalyticsHandler;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraDevice;
import com.oblanix.gateway2.command.AlarmCounter;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.AlarmAction;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.user.LoginActivity;
import com.oblanix.gateway2.ui.widget.badgeview.BadgeTextView;
import com.oblanix.gateway2.ui.widget.view.picturepicker.bean.ImageItem;
import com.oblanix.gateway2.ui.widget.view.picturepicker.ui.ImageGridActivity;
import com.oblanix.gateway2.ui.widget.viewPager.ChildViewPager;
import com.oblanix.gateway2.util.AccountManager;
import com.oblanix.gateway2.util.FileEncoder;
import com.oblanix.gateway2.util.SharedPrefs;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * App的主界面，三个子页面和对应Tab
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views for pager positions 0, 1 and 2 (home, control, settings), in the order initPages adds
     * them. The adapter indexes this list directly, so the order must match the page indices used
     * in onClick. getCount is fixed at 3, so entries appended later by refreshOftenDevices are
     * never shown.
     */
    List<View> pages = new ArrayList<>();

    HomeView homePage;
    ControlViewController controlPage;
    SettingView userPage;

    private TextView homeTab, controlTab;
    private BadgeTextView settingsTab;

    private ChildViewPager pager;
    private File pickedImage, avatarFile;
    /**
     * loginRedirect is set by onNewIntent and restoredFromState by onCreate; together they decide
     * whether onResume refreshes the control page.
     */
    private boolean loginRedirect, restoredFromState;
    /**
     * Time in milliseconds of the back press that last showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Devices marked as often used, rebuilt from scratch on each refreshOftenDevices call.
     */
    private List<Device> gateways;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 丢弃系统保存的Fragment状态
        if (savedInstanceState != null) {
            restoredFromState = true;
            // The key is removed before super.onCreate runs, so the support library finds no
            // fragment state to recreate; the control page builds its fragments afresh in
            // initPages.
            savedInstanceState.remove("android:support:fragments");
        } else {
            restoredFromState = false;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_horizontal_ntb);
        EventBus.getDefault().register(this);

        // 订阅主题并注册信鸽
        String deviceId = App.getInstance().getSession();
        // Subscribes to the topic for the session id stored in App.
        MqttServiceDelegate.subscribeTopic(currentActivity, deviceId);

        // Registers push under the stored username; the App active flag records whether
        // registration succeeded, and a failure also shows the returned message.
        XGPushManager.registerPush(this, SharedPrefs.getString(currentActivity, "username"), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                App.getInstance().setActive(true);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show();
                App.getInstance().setActive(false);
            }
        });

        // 请求报警消息列表
        GatewayCommandSender.getInstance(this).requestAlarmList();

        // 初始化子页面
        initPages(savedInstanceState);

        // 查找Tab控件并设置点击监听
        initViews();
        // Must run after initViews, which assigns the three tab fields; calling it earlier would
        // dereference null.
        setTabClickListeners();

        // Seeds the settings badge from the stored alarm count; later changes arrive through the
        // bus_alert event.
        settingsTab.setBadgeCount(AlarmCounter.getAlarmCount(currentActivity));

        // 请求用户信息
        GatewayCommandSender.getInstance(this).requestUserInfo();

        CameraDevice.init();

    }

    private void setTabClickListeners() {
        homeTab.setOnClickListener(this);
        controlTab.setOnClickListener(this);
        settingsTab.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the control page only when the activity was rebuilt from saved state and is
        // not being handed off to login.
        if (!loginRedirect && restoredFromState)
            controlPage.refresh();

        // Forwards resume to the home page; onPause forwards the matching pause.
        homePage.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        homePage.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 带CLEAR_TOP标志时跳转到登录界面并结束当前界面
        if (intent.getFlags() == (intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            // Setting this keeps onResume from refreshing the control page while the activity is
            // finishing.
            loginRedirect = true;
            startActivity(new Intent(currentActivity, LoginActivity.class));
            finish();
        } else {
            loginRedirect = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //取消本界面发出的请求
        OkGo.getInstance().cancelTag(this);
        // 信鸽
        XGPushManager.unregisterPush(this);
        userPage.onDestroy();
        homePage.stopLocation();
    }

    /**
     * Creates each page object and collects their views in tab order. onCreate calls this before
     * initViews, so the list is already full when the adapter is attached.
     */
    private void initPages(Bundle savedInstanceState) {
        homePage = new HomeView();
        homePage.setup(currentActivity);

        userPage = new SettingView(currentActivity);
        userPage.createView();

        controlPage = new ControlViewController();
        controlPage.init(currentActivity);

        pages.add(homePage.getView());
        pages.add(controlPage.getContentView());
        pages.add(userPage.refreshView());

        // The control page's fragments are shown after a 200 ms delay rather than inline.
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                controlPage.showFragments();
            }
        }, 200);
    }

    /**
     * Dispatches on the pair's first value: refresh_grid rebuilds the often-used devices,
     * bus_alert refreshes both alarm badges, and bus_update_scene_state reloads home scenes; other
     * keys are ignored.
     */
    @Subscribe
    public void onEventMainThread(TextPair entry) {
        switch (entry.getFirst()) {
            case "refresh_grid":
                refreshOftenDevices();
                break;
            case "bus_alert":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a count of 0 the settings page badge is hidden but its text is
                        // still set, to "0".
                        if (AlarmCounter.getAlarmCount(currentActivity) > 0) {
                            userPage.badgeText.setVisibility(View.VISIBLE);
                        } else {
                            userPage.badgeText.setVisibility(View.INVISIBLE);
                        }
                        userPage.badgeText.setText("" + AlarmCounter.getAlarmCount(currentActivity));
                        settingsTab.setBadgeCount(AlarmCounter.getAlarmCount(MainActivity.this));
                    }
                });
                break;
            case "bus_update_scene_state":
                homePage.refreshScenes();
                break;
            default:
                break;
        }
    }

    /**
     * 筛选常用设备并刷新首页
     */
    private void refreshOftenDevices() {
        // A device counts as often used when the shared-preferences boolean keyed by
        // device.getId() + device.getGatewayId() is true; a missing key reads as false.
        List<Device> allDevices = App.getInstance().getAllDevices();
        gateways = new ArrayList<>();
        for (Device device : allDevices) {
            if (SharedPrefs.getBoolean(getApplicationContext(), device.getId() + device.getGatewayId(), false)) {
                gateways.add(device);
            }
        }
        if (gateways != null) {
            homePage.showOftenDevices(gateways);
        }
        // Appends another settings view on every call, so pages grows by one entry each time.
        pages.add(userPage.refreshView());
    }

    private void initViews() {
        homeTab = (TextView) findViewById(R.id.tv_main_home);
        controlTab = (TextView) findViewById(R.id.tv_main_control);
        settingsTab = (BadgeTextView) findViewById(R.id.badgetv_main_setting);
        // Home starts selected to match the pager's initial position 0.
        homeTab.setSelected(true);
        pager = (ChildViewPager) findViewById(R.id.vp_horizontal_ntb);
        if (pager != null) {
            //拦截所有触摸事件，禁止滑动切换页面
            pager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the pager never sees a swipe.
                    return true;
                }
            });
            pager.setAdapter(new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // instantiateItem returns the page view itself as the key object, so the key
                    // matches only its own view.
                    return arg0.equals(arg1);
                }

                @Override
                public int getCount() {
                    return 3;
                }

                // Left empty, so views are never removed when paged away; they stay in pages and
                // are reused.
                @Override
                public void destroyItem(View container, int position, Object object) {
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A View can have only one parent, so a view still attached elsewhere is
                    // detached first; otherwise addView would throw IllegalStateException.
                    if (pages.get(position).getParent() == null) {
                        container.addView(pages.get(position),0);
                    } else {
                        ((ViewGroup) pages.get(position).getParent()).removeView(pages.get(position));
                        container.addView(pages.get(position));
                    }
                    return pages.get(position);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and 101 both rebuild the often-used devices and reload the home device list,
        // 102 reloads control scenes and 103 handles a picked photo; results that are not
        // successful are ignored.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    refreshOftenDevices();
                    homePage.refreshDevices();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    refreshOftenDevices();
                    homePage.refreshDevices();
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    controlPage.refreshScenes();
                }
                break;
            // 选择照片后重命名为用户名
            case 103:
                // The picker reports success with its own result code rather than RESULT_OK.
                if (data != null && (resultCode == ImageGridActivity.RESULT_CODE_ITEMS)) {

                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                    // Only the first selected image is used.
                    ImageItem image = images.get(0);
                    // For example, a picked /sdcard/DCIM/a.jpg with username bob gives avatarFile
                    // /sdcard/DCIM/bob.png; only the name changes, not the image encoding.
                    pickedImage = new File(image.path);
                    //获取当前登陆的用户名
                    String username = SharedPrefs.getStringOrDefault(currentActivity, "username", "");
                    // 设置新命名，后缀为png
                    avatarFile = new File(pickedImage.getParent() + File.separator + username + ".png");
                    avatarFile.mkdirs();
                    //如果已存在则删除
                    if (avatarFile.exists()) {
                        avatarFile.delete();
                    }
                    try {
                        avatarFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 进行重新命名
                    pickedImage.renameTo(avatarFile);
                    // Sends the renamed file's encoded content to the gateway; its 1015 reply then
                    // drives uploadAvatar, which posts avatarFile itself.
                    GatewayCommandSender.getInstance(currentActivity).requestAvatarUpload(FileEncoder.encode(avatarFile));
                    userPage.loadAvatarFile(avatarFile);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResponse(String jsonString) {
        // A reply is handled only when it parses and its head status is 0; a nonzero status shows
        // an error toast for that status code, and a reply that fails to parse is dropped
        // silently.
        EntityContainer object = GatewayParser.parseGateway(jsonString);
        if (object != null) {
            if (object.getHead().getStatus() == 0) {
                if (jsonString != null) {
                    JSON.parseObject(jsonString).getString("body");
                    JSON.parseObject(jsonString).getJSONObject("head").getString("method");
                    // Several method codes share a handler: 3004, 3007 and 3002 go to device
                    // search, and 4001 and 4003 go to scene search.
                    switch (object.getHead().getMethod()) {
                        case "1015":
                            // Uploads avatarFile to the avatar_url from the reply body, using
                            // avatar_name as the file name.
                            uploadAvatar(JSON.parseObject(jsonString).getJSONObject("body").getString("avatar_url"), JSON.parseObject(jsonString).getJSONObject("body").getString("avatar_name"));
                            break;
                        case "9004":
                            AnalyticsHandler.log(jsonString);
                            break;
                        case "900C":
                            homePage.setLocation(JSON.parseObject(jsonString).getString("body"));
                            break;
                        case "3004":
                            controlPage.searchDevices(jsonString);
                            break;
                        case "3007":
                            controlPage.searchDevices(jsonString);
                            break;
                        case "3002":
                            controlPage.searchDevices(jsonString);
                            break;
                        case "4001":
                            controlPage.searchScenes(jsonString);
                            break;
                        case "4003":
                            controlPage.searchScenes(jsonString);
                            break;
                        case "7005":
                            // Clears first, so the shared defence list mirrors only the latest
                            // reply instead of accumulating across replies.
                            App.getInstance().getDefenses().clear();
                            JSONObject bodyObject = GatewayParser.parseBody(jsonString);
                            if (bodyObject != null) {
                                JSONArray alarmGroups = bodyObject.getJSONArray("alarm_groups");
                                for (int i = 0; i < alarmGroups.size(); i++) {
                                    JSONObject obj = alarmGroups.getJSONObject(i);
                                    String alarmName = obj.getString("alarm_group_name");
                                    Integer status = obj.getInteger("alarm_group_status");
                                    Integer id = obj.getInteger("alarm_group_id");
                                    AlarmAction defense = new AlarmAction(alarmName, status, id);
                                    App.getInstance().getDefenses().add(defense);
                                }
                            }
                            break;
                        case "100C":
                            // Shows the gateway and device counts, passes the picture and md5 to
                            // the settings page, then adds each listed gateway to App with its id,
                            // name and authority; the remaining fields are empty strings and
                            // zeros.
                            JSONObject userInfoBody = GatewayParser.parseBody(jsonString);
                            String pic = userInfoBody.getString("picture");
                            String md5 = userInfoBody.getString("md5");
                            JSONArray gats = userInfoBody.getJSONArray("gateways");
                            int devices = userInfoBody.getIntValue("devices");
                            if (gats != null) {
                                userPage.showCounts(gats.size(), devices);
                            }
                            userPage.onAccountUpdate(pic, md5);
                            JSONArray gateways = userInfoBody.getJSONArray("gateways");
                            if (gateways != null && gateways.size() > 0) {
                                for (int i = 0; i < gateways.size(); i++) {
                                    String gateway = gateways.getJSONObject(i).getString("gateway");
                                    String name = gateways.getJSONObject(i).getString("name");
                                    int authority = gateways.getJSONObject(i).getInteger("authority");
                                    App.getInstance().addGateway(new com.oblanix.gateway2.process.model.Gateway(gateway, name, authority, "", "", 0, 0, 0));
                                }
                            }
                            break;
                        case "9007":
                            try {
                                JSONObject body1 = JSON.parseObject(jsonString).getJSONObject("body");
                                // Score is 100 minus records minus an alarm penalty: 20 for one
                                // alarm, and 20 plus 5 for each alarm after the first. For
                                // example, records 10 with 3 alarms gives penalty 30 and score 60;
                                // the result never drops below 50. A malformed body throws before
                                // putInt, leaving the stored score unchanged.
                                int records = body1.getIntValue("records");
                                int number = 100 - records;
                                //按报警次数扣分
                                int realTimeCutNumber;
                                if (AlarmCounter.getAlarmCount(currentActivity) > 1) {
                                    realTimeCutNumber = (AlarmCounter.getAlarmCount(currentActivity) - 1) * 5 + 20;
                                } else {
                                    realTimeCutNumber = 20 * AlarmCounter.getAlarmCount(currentActivity);
                                }
                                number -= realTimeCutNumber;
                                if (number <= 50) {
                                    number = 50;
                                }
                                // Stored under "number", the same key SafetyAlertActivity reads to
                                // draw its wave.
                                SharedPrefs.putInt(currentActivity, "number", number);
                                homePage.refreshWave();
                            } catch (Exception ignored) {
                            }
                            break;
                        // These codes are recognised but need no action here.
                        case "2001":
                        case "1004":
                        case "7001":
                        default:
                            break;
                    }
                } else {
                    ToastHelper.showError(this, object.getHead().getStatus());
                }
            } else {
                ToastHelper.showError(this, object.getHead().getStatus());
            }
        }
    }

    @Override
    protected void onNavigateBack() {
        // 结束进程参数1
        android.os.Process.killProcess(android.os.Process.myPid());
        //结束进程2
        System.exit(0);
        super.onNavigateBack();
    }

    private void uploadAvatar(String url, String picId) {
        OkGo.post("http://" + url)//
                .tag(this)//
                .params("file", avatarFile)
                .params("name", "file")
                .params("filename", picId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        onUploadSuccess(s, call, response);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        Toast.makeText(MainActivity.this, getString(R.string.updating), Toast.LENGTH_SHORT).show();
                    }

                    // Called from onSuccess; logs and shows the success toast.
                    public void onUploadSuccess(String s, Call call, Response response) {
                        AnalyticsHandler.log((Object) getString(R.string.mainactivity_update_success));
                        Toast.makeText(MainActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        AnalyticsHandler.log((Object) "上传失败");
                        Toast.makeText(MainActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each tab selects itself, deselects the other two and moves the pager to its index in pages;
     * the settings tab also refreshes its badge count.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_home:
                homeTab.setSelected(true);
                controlTab.setSelected(false);
                settingsTab.setSelected(false);
                pager.setCurrentItem(0);
                break;
            case R.id.tv_main_control:
                homeTab.setSelected(false);
                controlTab.setSelected(true);
                settingsTab.setSelected(false);
                pager.setCurrentItem(1);
                break;
            case R.id.badgetv_main_setting:
                homeTab.setSelected(false);
                controlTab.setSelected(false);
                settingsTab.setSelected(true);
                settingsTab.setBadgeCount(AlarmCounter.getAlarmCount(this));
                pager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed here; confirmExit decides between showing the toast and exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void confirmExit() {
        // For example, with lastBackPressTime 10000, a press at 11500 is 1500 ms later and exits,
        // while a press at 13000 shows the toast again and resets the time.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, R.string.click_again_exit, Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AccountManager accountManager = App.getInstance().getStorage();
            // 清除账户信息，只保留session
            String session = accountManager.getString("session");
            accountManager.clear();
            accountManager.putString("session", session);
            onNavigateBack();
        }
    }

}
