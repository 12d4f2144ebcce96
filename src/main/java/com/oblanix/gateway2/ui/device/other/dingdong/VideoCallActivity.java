/*
 * Shows a live video call with one device, identified by a uid from the intent. The call is opened
 * on the SurfaceView's surface, and snapshot, mute, push-to-talk and hang-up are driven through
 * the shared ICVSSUserInstance. onCreate saves the music-stream volume and registers for EventBus
 * and the onCallResult broadcast. initCall then binds the views and routes audio to the
 * speakerphone unless a wired headset is in. The call handle returned when the surface is created
 * gates every per-call audio command; until then only UI and AudioManager state change. Hang-up,
 * back and pause close any open call and finish; a matching close message or call-result broadcast
 * only finishes; onDestroy restores the saved volume and speaker routing.
 */
package com.oblanix.gateway2.ui.device.other.dingdong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.DingdongListener;
import com.oblanix.gateway2.process.device.model.DeviceMember;
import com.oblanix.gateway2.process.model.TextPair;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.utils.ELog;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoCallActivity extends BaseActivity {

    DeviceMember device;

    /**
     * Last music-stream level read around a speakerphone toggle, so the same level can be set
     * again after the route changes.
     */
    private int currentVolume;
    /**
     * Music-stream level at launch; restored on unmute and in onDestroy.
     */
    private int originalVolume;
    /**
     * Flipped by the mute control only while a call is open, but applyMute reads it on every
     * screen-size update too.
     */
    private boolean muted;
    // 音视频通话者的uid
    private String callUid;
    /**
     * Handle returned by brivaroOpenCall. It is null until the surface exists, and every per-call
     * audio command and brivaroCloseCall is skipped while it is null.
     */
    private String callHandle;
    private LinearLayout paddingLayout;
    private int aspectMode = 0; // 视频播放比例 0为4:3 9为16:9
    private int screenWidth;
    private int screenHeight;

    /**
     * Preview size in pixels; a capture in 16:9 mode lowers the height to 360.
     */
    int previewWidth = 640;
    int previewHeight = 480;
    private TextView captureText;
    private RelativeLayout captureLayout;
    private ImageView captureIcon;
    private TextView muteText;
    private RelativeLayout muteLayout;
    private ImageView muteIcon;
    private TextView hangUpText;
    private RelativeLayout hangUpLayout;
    private ImageView hangUpIcon;
    private TextView soundSwitchText;
    private RelativeLayout soundSwitchLayout;
    private ImageView soundSwitchIcon;
    private AudioManager audioManager;
    private SurfaceView surfaceView;
    private final String logTag = "VideoCallActivity";
    /**
     * Fetched in onCreate before initCall, because the surface and control callbacks call into it.
     */
    ICVSSUserInstance userInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持亮屏并允许在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_device_other_dingdong);
        // Registered here and unregistered in onDestroy, so close messages arrive for the whole
        // life of the screen.
        EventBus.getDefault().register(this);
        device = (DeviceMember) this.getIntent().getSerializableExtra("device");
        registerCallReceiver();
        setupToolbarTitle(getString(R.string.dingdong));
        userInstance = DingdongListener.getInstance(currentActivity).getUserInstance();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Saved before any speakerphone change, so unmute and onDestroy can return to it. The next
        // line writes the same level back with no UI flags.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        currentVolume = originalVolume;

        // Runs after audioManager is set, because initCall checks the headset and may switch the
        // speakerphone on.
        initCall();
    }


    private void initCall() {
        // The uid is read only when present, so a retry from the uid dialog with no extra leaves
        // callUid unchanged.
        if (getIntent().getStringExtra("uid") != null) {
            callUid = getIntent().getStringExtra("uid");
        }
        // Views are bound before speakerphone routing. bindViews also shows the uid dialog when
        // callUid is still null.
        bindViews();
        if (!audioManager.isWiredHeadsetOn()) {
            enableSpeakerphone();
        }
    }

    private void bindViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        captureIcon = (ImageView) findViewById(R.id.img_capture);
        muteIcon = (ImageView) findViewById(R.id.img_mute);
        hangUpIcon = (ImageView) findViewById(R.id.img_hangupCall);
        soundSwitchIcon = (ImageView) findViewById(R.id.img_soundSwitch);
        captureText = (TextView) findViewById(R.id.tv_capture);
        muteText = (TextView) findViewById(R.id.tv_mute);
        hangUpText = (TextView) findViewById(R.id.tv_hangupCall);
        soundSwitchText = (TextView) findViewById(R.id.tv_soundSwitch);

        captureLayout = (RelativeLayout) findViewById(R.id.rl_capture);
        // All three buttons share ControlClickListener, which dispatches on the view id.
        captureLayout.setOnClickListener(new ControlClickListener());
        muteLayout = (RelativeLayout) findViewById(R.id.rl_mute);
        muteLayout.setOnClickListener(new ControlClickListener());
        hangUpLayout = (RelativeLayout) findViewById(R.id.rl_hangupCall);
        hangUpLayout.setOnClickListener(new ControlClickListener());
        soundSwitchLayout = (RelativeLayout) findViewById(R.id.rl_soundSwitch);
        // A touch listener rather than a click listener, so the talk state follows press and
        // release.
        soundSwitchLayout.setOnTouchListener(new SoundSwitchTouchListener());

        paddingLayout = (LinearLayout) findViewById(R.id.linear_padding);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_videocall);
        // Background taps reach ControlClickListener but match no case, so they do nothing.
        relativeLayout.setOnClickListener(new ControlClickListener());


        // Without a uid the user chooses between retrying initCall and leaving; the surface
        // callback below is still attached either way.
        if (callUid == null) {
            showUidDialog();
        }


        // brivaroOpenCall needs a live Surface, so the call starts only in surfaceCreated, not in
        // onCreate. A new surface after a recreate opens a new call and replaces callHandle.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 执行指定uid的通话
                callHandle = userInstance.brivaroOpenCall(callUid, holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // Sets screenWidth before the padding is sized, and applies the current mute state and
        // surface size.
        updateScreenSize();
        LinearLayout.LayoutParams layoutParams;

        // Padding height is a fraction of the screen width. For a 1080-pixel width it is 1080 / 5
        // = 216 in 16:9 mode, or 1080 / 7 = 154 otherwise, since integer division rounds down.
        layoutParams = (aspectMode == 9 ? new LinearLayout.LayoutParams(screenWidth, screenWidth / 5) : new LinearLayout.LayoutParams(screenWidth, screenWidth / 7));

        paddingLayout.setLayoutParams(layoutParams);

    }

    // 注册接收call拨出结果的广播
    private void registerCallReceiver() {
        // The same receiver is registered with the system and with LocalBroadcastManager, so an
        // onCallResult from either source is seen; unregisterCallReceiver removes both.
        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("onCallResult");
        registerReceiver(callResultReceiver, callFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(callResultReceiver, callFilter);
    }

    @Subscribe
    public void onEventMainThread(TextPair event) {
        // Only the bus_dingdong_device key is handled; the second value carries the JSON body.
        switch (event.getFirst()) {
            case "bus_dingdong_device":
                String text = event.getSecond();
                if (text != null)
                    handleCloseMessage(text);
                break;
            default:
                break;
        }
    }

    protected void handleCloseMessage(String message) {
        // Finishes only when method is call, state is close and from equals callUid. For example,
        // {"method":"call","state":"close","from":U} closes this screen when callUid is U; any
        // other sender or state is ignored.
        JSONObject json = JSONObject.parseObject(message);
        if (StringUtils.isNotEmpty(json.getString("method")) && json.getString("method").equals("call")) {
            String state = json.getString("state");
            if (state.equals("close")) {
                String from = json.getString("from");
                if (StringUtils.isNotEmpty(from)) {
                    if (from.equals(callUid))
                        VideoCallActivity.this.finish();
                }
            }
        }

    }

    /**
     * Rotation re-sizes the surface and re-applies the mute state through updateScreenSize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_capture:
                    // The snapshot path is <storage>/DingDong/UmeInfo-<current millis>.jpg, and
                    // the directory is created if missing.
                    String dir = getCaptureDir();
                    if (ensureDirectory(dir)) {
                        String filename = dir + "UmeInfo-" + System.currentTimeMillis() + ".jpg";
                        if (aspectMode == 9) {
                            previewHeight = 360;
                        }
                        // The success toast follows the capture request directly and shows the
                        // full file path.
                        userInstance.brivaroSnapCapture(5, filename);
                        ELog.showToastLong(VideoCallActivity.this, getString(R.string.capture_success) + filename);
                    } else {
                        ELog.showToastLong(VideoCallActivity.this, getString(R.string.capture_fail));
                    }
                    break;
                case R.id.rl_mute:
                    // Mute toggles only once a call handle exists; before that the tap is ignored.
                    if (callHandle != null) {
                        muted = !muted;
                        applyMute();
                    }
                    break;
                case R.id.rl_hangupCall:
                    hangUpCall();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Push-to-talk: holding turns the microphone on and call playback off, and moves audio off the
     * speakerphone; releasing does the reverse and turns the speakerphone back on unless a wired
     * headset is plugged in.
     */
    private void applySoundSwitch(boolean hold) {
        if (hold) {
            soundSwitchText.setTextColor(getResources().getColor(R.color.bule));
            soundSwitchIcon.setImageResource(R.mipmap.icon_device_other_dingdong_soundswitch_on);
            // Per-call audio is switched only while a call is open. The colour, icon and speaker
            // routing change regardless.
            if (callHandle != null) {
                userInstance.brivaroAudioRecordEnable(true, callHandle);
                userInstance.brivaroAudioPlayEnable(false, callHandle);
            }
            disableSpeakerphone();
        } else {
            soundSwitchText.setTextColor(getResources().getColor(R.color.gray_c));
            soundSwitchIcon.setImageResource(R.mipmap.icon_device_other_dingdong_soundswitch_off);
            if (callHandle != null) {
                userInstance.brivaroAudioPlayEnable(true, callHandle);
                userInstance.brivaroAudioRecordEnable(false, callHandle);
            }
            // With a wired headset in, release leaves the speakerphone off.
            if (!audioManager.isWiredHeadsetOn()) {
                enableSpeakerphone();
            }
        }
    }

    private class SoundSwitchTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP change the talk state; other actions leave it as it
            // is. Returning true claims the whole gesture, so the UP event reaches this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    applySoundSwitch(true);
                    break;
                case MotionEvent.ACTION_UP:
                    applySoundSwitch(false);
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    /**
     * 根据屏幕的方向刷新surfaceview的宽高比例
     */
    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the raw display pixels, except that a width of exactly 1812 is treated as 1920.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenWidth == 1812) {
            screenWidth = 1920;
        }

        // Mute state is re-applied on every size update. When unmuted, this also resets the volume
        // to originalVolume and calls applySoundSwitch(false).
        applyMute();

        // Landscape fills the whole display; portrait keeps the aspect ratio through
        // applyFixedSize.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏

            surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
        } else {
            // 竖屏
            applyFixedSize();
        }
    }


    private void applyFixedSize() {
        // The local screenHeight shadows the field and is derived from the width. For width 1080
        // it gives 1080 * 9 / 16 = 607 or 1080 * 3 / 4 = 810; multiplying first keeps integer
        // division from losing more.
        int screenHeight = aspectMode == 9 ? screenWidth * 9 / 16 : screenWidth * 3 / 4;
        surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; hangUpCall closes any open call and finishes.
        hangUpCall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing without finishing, such as leaving the app, also hangs up. When already
        // finishing, no close is sent from here.
        if (!isFinishing()) {
            hangUpCall();
        }

    }

    // 解除注册通知通话结果的监听器
    private void unregisterCallReceiver() {
        // The null check plus the reset below makes a second call a no-op.
        if (callResultReceiver != null) {
            unregisterReceiver(callResultReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callResultReceiver);
            callResultReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterCallReceiver();
        // 恢复手机音量
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        // Leaves the speakerphone off once the screen goes away.
        disableSpeakerphone();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the music stream, the stream every audio setting here uses, and show
        // the system volume UI with a click sound. Other keys get default handling.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    // 广播接收器 通话结果的监听
    private BroadcastReceiver callResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("onCallResult")) {
                String uid = intent.getStringExtra("uid");

                // Only a result for the current callUid finishes the screen; results for other
                // uids are ignored.
                if (uid.equals(callUid)) {
                    finish();
                }
            }
        }
    };



    public void enableSpeakerphone() {
        try {
            // Fetches AudioManager again and reads the level before switching, then writes that
            // level back after the route change. A speakerphone that is already on is left
            // untouched.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSpeakerphone() {
        try {
            // Null-safe counterpart of enableSpeakerphone. It acts only when the speakerphone is
            // on and keeps the current level across the switch.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream mute is applied even with no open call; per-call play and record are cut only once
     * callHandle exists.
     */
    private void applyMute() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        if (muted) {
            if (callHandle != null) {
                userInstance.brivaroAudioPlayEnable(false, callHandle);
                userInstance.brivaroAudioRecordEnable(false ,callHandle);
            }
            muteText.setText(R.string.dingdong_abmute);
            muteText.setTextColor(getResources().getColor(R.color.gray_c));
            muteIcon.setImageResource(R.mipmap.icon_device_other_dingdong_mute_off);
        } else {
            // Unmuting restores the launch volume and returns to listen mode through
            // applySoundSwitch(false), so record is off and playback is on.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            applySoundSwitch(false);
            muteText.setText(R.string.dingdong_mute);
            muteText.setTextColor(getResources().getColor(R.color.bule));
            muteIcon.setImageResource(R.mipmap.icon_device_other_dingdong_mute_on);
        }
    }

    /**
     * Toolbar back and the uid dialog's cancel both route here.
     */
    @Override
    protected void onNavigateBack() {
        hangUpCall();
    }

    private void hangUpCall() {
        // A close is sent only for an opened call; finish runs either way.
        if (callHandle != null) {

            userInstance.brivaroCloseCall(callHandle);
        }
        finish();
    }

    public boolean isExternalStorageAvailable() {
        // Mounted means external storage is present with read and write access.
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回可用路径，若果外部储存条件不满足返回内部储存路径
     */
    public String getStoragePath() {

        String ablePath;
        if (isExternalStorageAvailable()) {
            // 外部储存可用
            ablePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

        } else {
            // 外部不可用
            ablePath = Environment.getDataDirectory().getAbsolutePath() + File.separator;
        }
        return ablePath;

    }

    /**
     * 获取截屏路径
     */
    public String getCaptureDir() {
        return getStoragePath() + "DingDong"  + File.separator;
    }

    public boolean ensureDirectory(String path) {
        if (path == null) {
            return false;
        } else {
            File file = new File(path);
            // Returns true for any existing path; otherwise it returns the mkdirs result, which
            // also creates missing parents.
            return file.exists() ? true : file.mkdirs();
        }
    }

    /**
     * 未获取到uid时提示重试或退出
     */
    private void showUidDialog() {
        new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE)
                .setContentText(getString(R.string.videocallactivity_getuid))
                .setConfirmText(getString(R.string.addirm))
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Cancel leaves through onNavigateBack, which closes any open call and
                        // finishes.
                        sweetAlertDialog.cancel();
                        onNavigateBack();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // Confirm reruns initCall, which reads the intent again and rebinds the
                        // views; a uid that is still missing brings this dialog back.
                        initCall();
                    }
                })
                .show();
    }


}
