/*
 * Abstract base screen that connects to the MQTT service through two broadcast receivers: it
 * registers them in onCreate and unregisters them in onDestroy, with itself as the listener for
 * both. Each incoming gateway message is parsed, checked for an expired session (which raises a
 * blocking dialog) and for a scene refresh, then passed to the onResponse hook that subclasses
 * override. Connection status changes show a shared toast or mark the app as linked. A main-thread
 * Handler, created in onCreate, drives the loading dialog timeouts and the postOnUi helpers, so
 * those must only be used after onCreate. Toolbar helpers wire the back and right-side buttons to
 * overridable hooks.
 */
package com.oblanix.gateway2.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.util.LoadingDialog;
import com.oblanix.gateway2.util.SharedPrefs;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.scoket.mqtt.MqttServiceDelegate;
import com.oblanix.gateway2.io.scoket.mqtt.service.MqttService;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.ui.MainActivity;
import com.oblanix.gateway2.ui.user.LoginActivity;
import com.alibaba.fastjson.JSON;
import com.dialog.log.AnalyticsHandler;
import com.stats.agent.StatsAgent;
import com.tencent.android.tpush.XGPushManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础Activity
 *
 */

public abstract class BaseActivity extends AppCompatActivity implements

        MqttServiceDelegate.MessageListener,
        MqttServiceDelegate.StatusListener
        {
    /**
     * Ten seconds, in milliseconds; used by showLoadingWithTimeout before requestTimeoutTask
     * fires.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Five seconds, in milliseconds; used by showLoadingAutoDismiss before dismissTask fires.
     */
    private static final int AUTO_DISMISSL_LOADING = 5 * 1000;
    /**
     * At most one dialog is kept: showLoadingDialog dismisses the previous one before replacing
     * it, and dismissLoadingDialog sets it back to null.
     */
    protected LoadingDialog loadingDialog;
    /**
     * Built with the no-argument constructor in onCreate, so it is bound to the main thread's
     * Looper and every posted Runnable runs on the UI thread.
     */
    private Handler handler = null;//主线程简单通用handler
    /**
     * Fixed by the constructor; when true, onResume calls onResumeRefresh and onResumeSync.
     */
    private boolean autoRefresh = false;//界面能否自动刷新的总开关

    /**
     * Static, so every BaseActivity instance shares one Toast; makeToast reuses it so repeated
     * connection messages replace the text instead of queueing new toasts.
     */
    private static Toast toast = null;

    /**
     * 弹出对话框
     */
    protected SweetAlertDialog alertDialog;

            /** 与mqtt服务器的连接状态广播接收器 */
            private MqttServiceDelegate.StatusReceiver statusReceiver;

    /** 设备下发的mqtt消息广播接收器 */
    private MqttServiceDelegate.MessageReceiver messageReceiver;

    /**
     * Always "BaseActivity", even in subclasses, because it uses BaseActivity.class rather than
     * getClass(); it is used as the analytics log tag.
     */
    public String tag = BaseActivity.class.getSimpleName();

    /**
     * tool bar
     */
    protected Toolbar toolbar;

    /**
     * 标题视图
     */
    protected TextView titleView;

    /**
     * 当前显示的Activity.
     */
    protected Activity currentActivity;

    /**
     * 构造Activity实例.
     *
     * @param autoRefresh 是否自动刷新
     */
    public BaseActivity(boolean autoRefresh) {
        // Subclasses that pass true get the resume hooks on every onResume.
        this.autoRefresh = autoRefresh;
    }

    /**
     * The default constructor disables the resume hooks.
     */
    public BaseActivity() {
        this(false);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentActivity is the Context that the toast, command sender and MQTT calls below use.
        currentActivity = this;
        // Registered here and removed in onDestroy, so messages are delivered for the activity's
        // whole created lifetime, including while it is paused.
        registerStatusReceiver();
        registerMessageReceiver();
        // handleMessage is empty because the handler is only used to post Runnables, never
        // Messages.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }

    /**
     * 显示指定消息的Toast.
     *
     * @param message 要显示的消息.
     */
    protected void showToast(final Object message) {
        // Can be called from any thread; the toast is always shown on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null message or one of any other type ends up as an empty string.
                String msg = "";

                if (message instanceof Integer) {
                    // An Integer is treated as a string resource id, for example
                    // showToast(R.string.request_timeout).
                    msg = getResources().getString((int) message);
                } else if (message instanceof String) {
                    msg = (String) message;
                }
                ToastHelper.getInstance().showToast(currentActivity, msg);
            }
        });
    }

            /**
             * 订阅一个消息通知
             */
            private void registerMessageReceiver() {
                messageReceiver = new MqttServiceDelegate.MessageReceiver();
                messageReceiver.addListener(this);
                // Only broadcasts with this action reach onMessageReceived.
                registerReceiver(messageReceiver, new IntentFilter("com.qonect.services.mqtt.MSGRECVD"));
            }

            /**
             * 解除订阅的消息通知
             */
            private void unregisterMessageReceiver() {
                // The null check and reset make a second call a no-op.
                if (messageReceiver != null) {
                    messageReceiver.removeListener(this);
                    unregisterReceiver(messageReceiver);
                    messageReceiver = null;
                }
            }

            private void registerStatusReceiver() {
                statusReceiver = new MqttServiceDelegate.StatusReceiver();
                statusReceiver.addListener(this);
                registerReceiver(statusReceiver, new IntentFilter("com.qonect.services.mqtt.STATUS"));
            }

            private void unregisterStatusReceiver() {
                if (statusReceiver != null) {
                    statusReceiver.removeListener(this);
                    unregisterReceiver(statusReceiver);
                    statusReceiver = null;
                }
            }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(String deviceId, byte[] message) {
        // The payload bytes are decoded with the platform default charset.
        String msg = new String(message);
        // Payloads shorter than five characters are dropped, and onResponse is not called for
        // them.
        if (msg.length() < 5) {
            return;
        }
        if (msg==null||msg.equals("")){
            return;
        }
        String headMethod;
        try {
            // Any exception while parsing the payload or reading head.method drops the message
            // before onResponse.
            JSON.parseObject(msg).getString("body");
            headMethod = JSON.parseObject(msg).getJSONObject("head").getString("method");
        } catch (Exception e) {
            return;
        }
        if (headMethod == null) {
            return;
        }
        // "9004" falls through into default, so every method takes the same branch.
        switch (headMethod) {
            case "9004":
            default:
                /**判断验证*/
                EntityContainer entityContainer = GatewayParser.parseGateway(msg);
                if (entityContainer != null) {
                    int rspCode = entityContainer.getHead().getStatus();
                    String method = entityContainer.getHead().getMethod();
                    boolean isLogin = !TextUtils.isEmpty(App.getInstance().getSession());
                    // For example, status 20 with method "3006" while a session string is stored
                    // raises the dialog; the same status with method "100B", or with an empty
                    // session, does not.
                    if ((rspCode == 20 || rspCode == 3) && !method.equals("100B") && isLogin) {
                        AnalyticsHandler.log(tag, rspCode + "");
                        AnalyticsHandler.log(tag, msg);
                        // A new dialog is built for each matching message, and the field keeps
                        // only the latest one.
                        alertDialog = new SweetAlertDialog(BaseActivity.this, 3)
                                .setTitleText(getString(R.string.are_you_sure))
                                .setContentText(getString(R.string.error_user_session_overdue))
                                .setConfirmText(getString(R.string.addirm))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();

                                        // On LoginActivity the confirm button only closes the
                                        // dialog.
                                        if (!currentActivity.getClass().equals(LoginActivity.class)){
                                            GatewayCommandSender.getInstance(currentActivity).sendUserInfo();
                                            XGPushManager.registerPush(currentActivity,"*");
                                            // The stored password is cleared before MainActivity
                                            // is brought to the front with CLEAR_TOP, which closes
                                            // every activity stacked above it.
                                            SharedPrefs.put(currentActivity,"password","");
                                            Intent intent = new Intent(currentActivity,MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//此标志用于启动一个Activity的时候，若栈中存在此Activity实例，则把它之上的activity都关闭掉
                                            startActivity(intent);
                                        }
                                    }
                                });
                        // Because the dialog cannot be cancelled, the user has to press confirm.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                    // Only a successful (status 0) "4006" response posts the update_scene_view
                    // event on the default EventBus.
                    if (rspCode==0 && entityContainer.getHead().getMethod().equals("4006")){//刷新scene界面
                        EventBus.getDefault().post( new TextPair("update_scene_view", ""));
                    }
                }

                break;
        }

        // Every message that gets past the early returns reaches the subclass hook, including ones
        // that also raised the session dialog.
        onResponse(msg);
    }


    @Override
    public void onStatusChanged(MqttService.ConnectionStatus status, String reason) {
        // Every status change is logged, including the ones the switch ignores.
        AnalyticsHandler.log("ConnectionStatus", "handleStatus() called with: status = [" + status + "], reason = [" + reason + "]");


        switch (status) {
            //数据网络已关闭，未连接
            case NOTCONNECTED_DATADISABLED:
                // Both disconnected states show the same message through the shared toast.
                makeToast(currentActivity, getString(R.string.server_disconnect));
                break;

            //等待连接
            case NOTCONNECTED_WAITINGFORINTERNET:
                makeToast(currentActivity, getString(R.string.server_disconnect));
                break;

            //已连接
            case CONNECTED:
                // CONNECTED sets the app-wide linked flag; nothing in this class sets it back to
                // false.
                App.getInstance().setLinked(true);
                break;

            default:
                break;

        }
    }

    /**
     * The first call creates the shared toast with that caller's context; later calls only change
     * its text and show it again.
     */
    private void makeToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else toast.setText(msg);
        toast.show();
    }

    @Override
    public void onResume() {
        // The hooks run before super.onResume, so they execute before the activity is marked
        // resumed.
        if (autoRefresh) {
            onResumeRefresh();
            onResumeSync();
        }
        super.onResume();
        StatsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    /**
     * Removing any pending timeout before posting restarts the ten-second window on each call
     * rather than stacking timeouts.
     */
    public void showLoadingWithTimeout(String msg, boolean cancelable) {
        showLoadingDialog(msg, cancelable);
        //设置 任务执行的时间
        handler.removeCallbacks(requestTimeoutTask);
        handler.postDelayed(requestTimeoutTask, REQUEST_TIMEOUT);
    }

    /**
     * 5秒之后自动dismiss。
     *
     * @param msg
     * @param cancelable
     */
    public void showLoadingAutoDismiss(String msg, boolean cancelable) {
        // Same restart pattern as showLoadingWithTimeout, but it dismisses silently after five
        // seconds, with no toast.
        showLoadingDialog(msg, cancelable);
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, AUTO_DISMISSL_LOADING);
    }

    private void showLoadingDialog(String msg, boolean cancelable) {
        // A finishing activity gets no dialog; the callers still schedule their delayed task.
        if (isFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(this, msg, cancelable);
        loadingDialog.show();
    }

    /**
     * 取消等待对话框.
     */
    public void dismissLoadingDialog() {
        // Removing requestTimeoutTask here stops a normally finished request from later showing
        // the timeout toast.
        if (!isFinishing() && loadingDialog != null) {
            handler.removeCallbacks(requestTimeoutTask);
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 请求10秒以上时延的Task
     */
    private Runnable requestTimeoutTask = (new Runnable() {


        public void run() {
            // The check is skipped if the dialog has already been dismissed or the activity is
            // finishing.
            if (!BaseActivity.this.isFinishing() && loadingDialog != null) {
                showToast(getString(R.string.request_timeout));
                dismissLoadingDialog();

            }

        }
    });

    /**
     * 网关发送的消息超时未收到回馈的Task。
     */
    private Runnable mqttTimeoutTask = (new Runnable() {


        // Beyond the request timeout behaviour, this also stops the MQTT service through
        // currentActivity.
        public void run() {
            if (!BaseActivity.this.isFinishing() && loadingDialog != null) {
                showToast(getString(R.string.request_timeout));
                dismissLoadingDialog();
                MqttServiceDelegate.stopMqttService(currentActivity);
            }
        }
    });

            /**
             * 5秒后dismiss
             */
            private Runnable dismissTask = new Runnable() {
                @Override
                public void run() {
                    // Goes through dismissLoadingDialog, so it also cancels any pending request
                    // timeout.
                    dismissLoadingDialog();
                }
            };

    /**
     * 系统界面恢复时刷新（不代表需要与服务器同步）
     */
    protected void onResumeRefresh() {
    }

    /**
     * 系统界面恢复时刷新
     */
    protected void onResumeSync() {
    }

    /**
     * 设置Toolbar 的标题
     *
     * @param title
     */
    protected void setupToolbarTitle(String title) {
        // An empty right text leaves the right-side action untouched.
        setupToolbarAction(title, "");
    }

    /**
     * 设置Toolbar 的标题,右侧事件响应
     *
     * @param title
     * @param rightText
     */
    protected void setupToolbarAction(String title, String rightText) {
        setupToolbar(title);
        // The tv_right view is only made visible and clickable when text is given; otherwise it
        // keeps its layout visibility.
        if (!TextUtils.isEmpty(rightText)) {
            TextView action = (TextView) toolbar.findViewById(R.id.tv_right);
            action.setVisibility(View.VISIBLE);
            action.setText(rightText);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            });
        }
    }

    protected void setupToolbar(String title) {
        // Needs a content view that contains R.id.toolbar with an R.id.tv_title inside it, so call
        // it after setContentView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_icon);
        // The built-in title is blanked so that only the custom titleView shows the text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.tv_title);
        titleView.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateBack();
            }
        });
    }

    /**
     * Default no-op; BaseActivity calls it after its own checks with the raw JSON text.
     */
    protected void onResponse(String result) {

    }

    /**
     * The gateway's channels are subscribed first, then the message bytes, encoded with the
     * default charset, are sent through currentActivity.
     */
    public void sendMqttMessage(String sessionId, String gatewayId, String msg, String reqChannels) {
        MqttServiceDelegate.subscribeToTopic(currentActivity, gatewayId, reqChannels);
        MqttServiceDelegate.sendMessage(currentActivity, gatewayId, sessionId, msg.getBytes());
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        /**移除订阅*/
        unregisterMessageReceiver();
        // Both receivers are removed before super.onDestroy, pairing the registration done in
        // onCreate.
        unregisterStatusReceiver();
        super.onDestroy();
    }

    /**
     * 在主线程队伍末尾截止一个runnable
     *
     * @param job
     */
    public void postOnUi(final Runnable job) {
        // The job is queued behind the main thread's pending work and skipped if the activity is
        // finishing by the time it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    job.run();
                }
            }
        });
    }

    /**
     * 延迟运行，无线程冲突
     *
     * @param job
     * @param delay 毫秒
     */
    public void postDelayedOnUi(final Runnable job, int delay) {
        // delay is in milliseconds; the finishing check is made when the job runs, not when it is
        // posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing()) {
                    job.run();
                }
            }
        }, delay);
    }

    /**
     * 当点击导航返回按钮时触发
     */
    protected void onNavigateBack() {
        // Default toolbar-back behaviour; subclasses override it to add work before finish.
        finish();
    }

    /**
     * 点击右上角按钮
     */
    protected void onActionClick() {

    }

}
