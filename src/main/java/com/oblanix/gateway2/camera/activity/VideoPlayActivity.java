/*
 * Plays the live stream of one camera device handed in through intent extras, drawing it in a
 * Monitor view and offering push-to-talk, a listen toggle, snapshots, pan buttons, definition
 * switching and image flipping. onCreate shows a loading dialog, connects the camera and registers
 * this activity as its IOTC and camera listener. The receive callbacks wrap result codes or IOCtrl
 * message types into Messages for uiHandler, which acts on them on the main thread. The first
 * decoded frame resets the monitor and, in receiveFrameData, dismisses the dialog, guarded by
 * awaitingFirstFrame. Device commands go through camera.sendIOCtrl, and pausing or backing out
 * stops channel 0, disconnects and unregisters the listener.
 */
package com.oblanix.gateway2.camera.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraCommands;
import com.oblanix.gateway2.camera.model.CameraDevice;
import com.oblanix.gateway2.camera.model.CameraDeviceInfo;
import com.oblanix.gateway2.io.database.Camera;
import com.oblanix.gateway2.command.ToastHelper;
import com.dialog.log.AnalyticsHandler;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as its own click listener for the settings and flip views and as the camera, IOTC and
 * MediaCodec listener, so the library calls straight back into the receive methods below.
 */
public class VideoPlayActivity extends Activity implements View.OnClickListener,
        CameraListener, IRegisterIOTCListener, MediaCodecListener{

    private CameraDevice camera;            // 传入的摄像机
    private CameraDeviceInfo deviceInfo;
    /**
     * Remembered across pauses: onResume restarts listening when this is true, and the
     * push-to-talk release only resumes listening if it was on before the press.
     */
    private boolean listening = false;      // 开始监听（单向获取的声音）
    private boolean speaking = false;       // 说话（对讲设备）
    /**
     * Passed unchanged as the second argument of every startListening call; nothing in this class
     * changes it from false.
     */
    private boolean listenFlag = false;
    private SweetAlertDialog loadingDialog;

    private RelativeLayout controlButtonLayout;
    private RelativeLayout topFrameLayout;
    private ImageView closeButton;
    private ImageView voiceStateIcon;
    private ImageView settingButton;
    private LinearLayout definitionLayout;
    private TextView definitionText;
    private LinearLayout switchDefinitionLayout;
    private TextView ordinaryDefinitionText;
    private TextView highDefinitionText;

    private ImageView cameraButton;
    private ImageView fullscreenButton;
    private ImageView voiceButton;

    private ImageView moveLeftButton;
    private ImageView moveRightButton;
    private ImageView moveBottomButton;
    private ImageView moveTopButton;

    private Monitor monitorView;

    private final boolean supportsZoomIn = true;    // 变焦
    private final boolean supportsZoomOut = true;   // 缩小倍数

    /**
     * Local render and audio channel, always 0 here; commands that address the device's own
     * channel use deviceInfo.ChannelIndex instead.
     */
    private int channelIndex = 0;
    private int streamQuality = 0;
    private enum ZoomDirection {
        zoom_in, zoom_out;
    };
    /**
     * The two flip flags together pick one of four video modes sent with request type 880; see
     * toggleVerticalFlip and toggleHorizontalFlip.
     */
    private boolean verticallyFlipped = false;
    private boolean horizontallyFlipped = false;
    private int videoWidth;
    private int videoHeight;
    private int frameRate;
    private long bitRate;
    private int onlineCount;
    private int frameCount;
    private int incompleteFrameCount;
    /**
     * Down time of the previous push-to-talk press, stored on release and compared with the next
     * press to ignore presses that come too soon.
     */
    private long lastVoiceTapTime;
    /**
     * Cleared by whichever first-frame callback arrives first, so the monitor reset after the
     * first frame runs once per activity instance.
     */
    private boolean awaitingFirstFrame = true;
    /**
     * Set just before a snapshot is requested so OnSnapshotComplete knows which file to hand to
     * the media scanner.
     */
    private String snapshotPath = "";
    private TextView flipText;
    private LinearLayout flipLayout;
    private LinearLayout switchFlipLayout;
    private TextView horizontalFlipText;
    private TextView verticalFlipText;

    private ZoomDirection zoomDirection = ZoomDirection.zoom_in;

    // 控制摄像头
    private Runnable zoomRepeatTask = new Runnable() {
        @Override
        public void run() {
            // Reads zoomDirection each time it runs, so changing the field before a post switches
            // between the 0x17 payload for zoom_in and the 0x18 payload for anything else.
            if(zoomDirection == ZoomDirection.zoom_in){
                AnalyticsHandler.log("VideoPlayActivity","ACTION_DOWN:mActionDown_IN=");
                sendControlCommand((byte) 0x17);
            }else{
                AnalyticsHandler.log("VideoPlayActivity","ACTION_DOWN:mActionDown_OUT=");
                sendControlCommand((byte) 0x18);
            }
        }
    };

    /**
     * Builds the full-screen player: window flags, extras, loading dialog and connection first,
     * then view lookup and listener wiring.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the framework throws, which is
        // why the window setup comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 定义全屏参数
        // Keeps the display awake for as long as this window is visible, so long viewing is not
        // cut off by the screen timeout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.play);

        // Both extras are required: connectCamera dereferences camera and deviceInfo immediately,
        // so a missing key ends in a NullPointerException.
        Bundle bundle = this.getIntent().getExtras();
        camera = (CameraDevice) bundle.getSerializable("camera");
        deviceInfo = (CameraDeviceInfo) bundle.getSerializable("deviceInfo");

        loadingDialog = new SweetAlertDialog(VideoPlayActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.data_loding));
        loadingDialog.show();
        // Connects once the loading dialog shows, because the first frame dismisses it.
        connectCamera();


        controlButtonLayout = (RelativeLayout) findViewById(R.id.buttonView);//控制按钮View
        topFrameLayout = (RelativeLayout) findViewById(R.id.rl_frame_top);

        closeButton = (ImageView) findViewById(R.id.img_pop_close);
        voiceStateIcon = (ImageView) findViewById(R.id.img_pop_voice_state);
        settingButton = (ImageView) findViewById(R.id.img_pop_setting);
        definitionLayout = (LinearLayout) findViewById(R.id.ll_definition);
        definitionText = (TextView) findViewById(R.id.tv_definition);
        switchDefinitionLayout = (LinearLayout) findViewById(R.id.ll_switch_definition);
        ordinaryDefinitionText = (TextView) findViewById(R.id.tv_definition_ordinary);
        highDefinitionText = (TextView) findViewById(R.id.tv_definition_high);

        cameraButton = (ImageView) findViewById(R.id.img_pop_camera);
        fullscreenButton = (ImageView) findViewById(R.id.img_pop_fullscreen);
        voiceButton = (ImageView) findViewById(R.id.img_pop_voice);

        moveLeftButton = (ImageView) findViewById(R.id.img_move_left);
        moveRightButton = (ImageView) findViewById(R.id.img_move_right);
        moveBottomButton = (ImageView) findViewById(R.id.img_move_bottom);
        moveTopButton = (ImageView) findViewById(R.id.img_move_top);

        monitorView = (Monitor) findViewById(R.id.monitor);

        flipLayout = (LinearLayout) findViewById(R.id.ll_flip);
        flipText = (TextView) findViewById(R.id.tv_flip);
        switchFlipLayout = (LinearLayout) findViewById(R.id.ll_switch_flip);

        horizontalFlipText = (TextView) findViewById(R.id.tv_flip_horizontal);
        verticalFlipText = (TextView) findViewById(R.id.tv_flip_vertical);


        //视频设置按钮
        settingButton.setOnClickListener(this);
        //视频分辨率
        definitionText.setOnClickListener(this);
        //视频翻转
        flipText.setOnClickListener(this);
        //左右翻转
        horizontalFlipText.setOnClickListener(this);
        //上下翻转
        verticalFlipText.setOnClickListener(this);

        // The two definition choices share one listener that tells them apart by view id and then
        // restarts the stream.
        ordinaryDefinitionText.setOnClickListener(definitionClickListener);
        highDefinitionText.setOnClickListener(definitionClickListener);

        // Push-to-talk: holding the button talks and mutes listening, releasing it stops talking
        // and, if listening was on, resumes it.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        downTime = System.currentTimeMillis();
                        // Presses within 800 ms of the previous press only show a toast. Example:
                        // previous press down at 1000 ms, new press at 1500 ms gives 500 < 800, so
                        // talking does not start.
                        if(downTime - lastVoiceTapTime < 800){
                            ToastHelper.getInstance().show(VideoPlayActivity.this, "准备中!");
                        }else {
                            voiceButton.setImageResource(R.mipmap.ic_pop_voice_press);
                            if (camera != null){
                                // Talking starts before listening stops, and the listen icon is
                                // deselected so it matches the muted state during the press.
                                camera.startSpeaking(channelIndex);
                                camera.stopListening(channelIndex);
                                voiceStateIcon.setSelected(false);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Recorded on release rather than on press, so the 800 ms window is
                        // measured from the down time of the press that just ended.
                        lastVoiceTapTime = downTime;
                        voiceButton.setImageResource(R.mipmap.ic_pop_voice);
                        if (camera != null){
                            camera.stopSpeaking(channelIndex);

                            // The 500 ms sleep runs on the UI thread inside the touch callback, so
                            // the listen icon and startListening follow stopSpeaking only after
                            // that pause.
                            if(listening){
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                voiceStateIcon.setSelected(true);
                                camera.startListening(channelIndex, listenFlag);
                            }
                        }
                        break;
                }
                return true;
            }
        });
        //语音
        voiceStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles listening; turning it off also stops talking and clears the speaking
                // flag, while turning it on only starts listening.
                if (listening) {
                    camera.stopSpeaking(channelIndex);
                    camera.stopListening(channelIndex);
                    voiceStateIcon.setSelected(false);
                    listening = false;
                    speaking = false;
                } else {
                    listening = true;
                    voiceStateIcon.setSelected(true);
                    camera.startListening(channelIndex, listenFlag);
                }
            }
        });
        //关闭视频
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The handler sends a move command for every touch event, not only for the press, so one
        // tap sends at least two commands (down and up) and a held drag sends more.
        moveTopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveUp();
                return true;
            }
        });

        moveBottomButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveDown();
                return true;
            }
        });

        moveLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveLeft();
                return true;
            }
        });


        moveRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                moveRight();
                return true;
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots are only taken while the channel is connected and external storage is
                // mounted; otherwise nothing happens or a no-SD-card toast is shown.
                if (camera != null && camera.isChannelConnected(channelIndex)) {
                    if (isSdCardMounted()) {
                        // Snapshots go under Snapshot/<camera UID>/ on external storage, one
                        // folder per camera.
                        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                        final File pictureFile = new File(file.getAbsolutePath() + "/" + camera.getUID());

                        // mkdir creates a single level, so the Snapshot folder must exist before
                        // the per-camera folder below it; a SecurityException leaves the folder
                        // missing and is ignored.
                        if (!file.exists()) {
                            try {
                                file.mkdir();
                            } catch (SecurityException e) {
                            }
                        }
                        if (!pictureFile.exists()) {
                            try {
                                pictureFile.mkdir();
                            } catch (SecurityException e) {
                            }
                        }

                        // The full path is kept in snapshotPath before setSnapshot, because the
                        // completion callback carries no path of its own.
                        String name = pictureFile.getAbsoluteFile() + "/" + buildSnapshotFileName();
                        snapshotPath = name;
                        if (camera != null) {
                            camera.setSnapshot(VideoPlayActivity.this, name);
                        }
                    }else{
                        ToastHelper.getInstance().show(VideoPlayActivity.this,
                                getText(R.string.tips_no_sdcard).toString());
                    }
                }
            }
        });

        monitorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                definitionLayout.setVisibility(View.VISIBLE);
                flipLayout.setVisibility(View.VISIBLE);
                definitionLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.GONE);
                switchDefinitionLayout.setVisibility(View.GONE);
                switchFlipLayout.setVisibility(View.GONE);
                // Only a finger lift toggles the control bar between visible and invisible; every
                // touch on the video hides the settings and switch panels.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (controlButtonLayout.getVisibility() == View.VISIBLE){
                        controlButtonLayout.setVisibility(View.INVISIBLE);
                    }else {
                        controlButtonLayout.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so handleMessage may touch views even when the library posts from elsewhere.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Callbacks that send no channel or data, such as session results and the snapshot
            // message, arrive with an empty bundle, so channel reads as 0 and data as null.
            Bundle bundle = msg.getData();
            int channel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            St_SInfo info = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(camera.getMSID(), info);

            // msg.what mixes session and channel result codes, IOCtrl message types and the local
            // value 98 in one numbering space, so a new code must not clash with these cases;
            // unmatched values such as 99 from receiveFrameInfo are ignored.
            switch (msg.what) {
                case 1:
                    if (camera.isSessionConnected() && !camera.isChannelConnected(channelIndex)) {
                    }
                    break;
                case 2:
                    if (camera.isSessionConnected() && channel == channelIndex && camera.isChannelConnected(channelIndex)) {
                        invalidateOptionsMenu();
                    }
                    break;
                case 3:
                    invalidateOptionsMenu();
                    break;
                case 4:
                    invalidateOptionsMenu();
                    break;
                // Rebuilds the connection: stops talking, listening, showing and the channel,
                // disconnects, reconnects with the stored view account and password, restarts the
                // show and re-sends the same four info requests that connectCamera sends.
                case 6:
                    if (camera != null) {
                        camera.stopSpeaking(channelIndex);
                        camera.stopListening(channelIndex);
                        camera.stopShow(channelIndex);
                        camera.stop(channelIndex);
                        camera.disconnect();
                        camera.connect(camera.getUID());
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);

                        camera.startShow(channelIndex, true, true, true);
                        camera.connect(camera.getUID());
                        camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
                        camera.sendIOCtrl(0, 808, CameraCommands.SupportStreamRequest.build());
                        camera.sendIOCtrl(0, 816, CameraCommands.ConfigRequest.build());
                        camera.sendIOCtrl(0, 810,
                                CameraCommands.AudioFormatRequest.build());
                        camera.sendIOCtrl(0, 928, CameraCommands.TimeZoneRequest.build());
                        // Listening is restored only when the user had it on; talking is not
                        // restored here.
                        if (listening) {
                            camera.startListening(channelIndex, listenFlag);
                        }
                    }
                    break;
                case 8:
                    invalidateOptionsMenu();
                    break;
                // Posted by the media scanner callback once a snapshot is indexed, so the toast
                // appears only after the image is visible to other apps.
                case 98:
                    Toast.makeText(VideoPlayActivity.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
                    break;
                case 809:
                    invalidateOptionsMenu();
                    break;
                // Takes byte 4 of the IOCtrl payload as the stream quality; this relies on the
                // payload coming from receiveIOCtrlData, which always fills data.
                case 867:
                    streamQuality = data[4];
                    handleStreamQuality(streamQuality);
                    break;
            }
        }
    };

    /**
     * Reattaches the monitor and restarts showing, then restores listening or talking from the
     * saved flags; setupMonitor then detaches and attaches the view once more with the MediaCodec
     * listener and width.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (monitorView != null) {
            AnalyticsHandler.log("VideoPlayActivity", "onResume() called  monitor.enableDither monitor.attachCamera");

            monitorView.enableDither(camera.mEnableDither);
            monitorView.attachCamera(camera, channelIndex);
        }

        if (camera != null) {
            camera.startShow(channelIndex, true, true, true);
            if (listening) {
                camera.startListening(channelIndex, listenFlag);
            }
            if (speaking) {
                camera.startSpeaking(channelIndex);
            }
        }

        // Run last so the monitor is attached after startShow has been called again.
        setupMonitor();     // 每一次都重新刷新一下监控view
        Log.d("VideoPlayActivity", "setupViewInPortraitLayout() Call");
    }

    /**
     * Any pause ends the session: the loading dialog is dismissed if still up and onBackPressed
     * stops, disconnects and finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(loadingDialog.isShowing()){
            loadingDialog.dismissWithAnimation();
        }

        onBackPressed();
    }

    @Override
    protected void onStop() {
        // Drops any pending zoomRepeatTask posted on uiHandler so it cannot send control commands
        // after the activity stops.
        uiHandler.removeCallbacks(zoomRepeatTask);
        super.onStop();
    }

    // 连接摄像头
    private void connectCamera() {
        // Listeners are registered before connecting so callbacks produced by connect and start
        // already reach this activity.
        camera.registerIOTCListener(this);
        camera.SetCameraListener(this);

        // Connecting, logging in and the four info requests happen only when there is no session
        // yet; an existing session is reused as is.
        if (!camera.isSessionConnected()) {
            camera.connect(camera.getUID());
            camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
            AnalyticsHandler.log((Object) (camera.getUID() + "===" + deviceInfo.View_Account));
            camera.sendIOCtrl(0, 808, CameraCommands.SupportStreamRequest.build());
            camera.sendIOCtrl(0, 816, CameraCommands.ConfigRequest.build());
            camera.sendIOCtrl(0, 810, CameraCommands.AudioFormatRequest.build());
            camera.sendIOCtrl(0, 928, CameraCommands.TimeZoneRequest.build());
        }

        // Sent on every entry, connected or not: a stream control request with quality 0 and an
        // environment request, both for the device channel in deviceInfo.
        camera.sendIOCtrl(0, 800, CameraCommands.StreamControlRequest.build(deviceInfo.ChannelIndex, (byte) 0));
        camera.sendIOCtrl(0, 866, CameraCommands.EnvironmentRequest.build(deviceInfo.ChannelIndex));
        // Starts local display on channelIndex; the first frame that follows resets the monitor
        // and dismisses the loading dialog.
        camera.startShow(channelIndex, true, true, true);
    }

    /**
     * Reattaches the Monitor from scratch: detaches the old view, looks it up again, clears queued
     * frames and sets zoom, dither, camera and MediaCodec listener.
     */
    private void setupMonitor() {
        if (monitorView != null) {
            monitorView.deattachCamera();
        }
        monitorView = null;
        monitorView = (Monitor) findViewById(R.id.monitor);
        // Clearing the frame queue keeps frames decoded before reattaching from being drawn.
        monitorView.cleanFrameQueue();
        // Pinch zoom is capped at three times the base size.
        monitorView.setMaxZoom(3f);
        monitorView.enableDither(camera.mEnableDither);
        monitorView.attachCamera(camera, channelIndex);
        monitorView.setMediaCodecListener(this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // Only the width is set, from the display size, so the monitor spans the screen's current
        // width while its height comes from the layout.
        int w = outPoint.x;
        ViewGroup.LayoutParams surfaceViewParams = monitorView.getLayoutParams();
        surfaceViewParams.width = w;


    }

    /**
     * Lighter variant of setupMonitor used after the first frame or when the stream becomes
     * unavailable: no queue clearing and no MediaCodec listener, but it closes the loading dialog.
     */
    private void resetMonitor() {
        if (monitorView != null) {
            monitorView.deattachCamera();
        }
        monitorView = null;
        monitorView = (Monitor) findViewById(R.id.monitor);
        monitorView.setMaxZoom(3f);
        monitorView.enableDither(camera.mEnableDither);
        monitorView.attachCamera(camera, channelIndex);
        // The isShowing check makes repeated calls harmless once the dialog is gone.
        if(loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }


    }

    /**
     * Back, the close button and onPause all route here, so the camera is torn down before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        stopAndDisconnect(camera);
        super.onBackPressed();
    }

    /**
     * Ignores a null device; otherwise stops channel 0, disconnects and unregisters this activity
     * so no further IOTC callbacks arrive.
     */
    private void stopAndDisconnect(CameraDevice camera2) {
        if (camera2 != null) {
            camera2.stop(0);
            camera2.disconnect();
            camera2.unregisterIOTCListener(this);
        }
    }

    /**
     * All pan and zoom commands use IOCtrl type 4097 on channel 0 with the 8-byte payload built
     * below.
     */
    private void sendControlCommand(byte controlCode) {
        camera.sendIOCtrl(0, 4097, buildControlPayload(controlCode));
    }

    /**
     * Byte 0 holds the control code and the rest start at zero. Example: 0x17 gives {0x17, 10, 0,
     * 0, 0, 0, 0, 10}, while a pan code such as 0x01 gives 0x01 followed by seven zeros.
     */
    private static byte[] buildControlPayload(byte controlCode) {
        byte[] payload = new byte[8];
        payload[0] = controlCode;
        if (controlCode == (byte) 0x17) {////运动方向
            payload[1] = 10; //速度
            payload[7] = 10; ////通道
        }
        if (controlCode == (byte) 0x18) {//运动方向
            payload[1] = 10; //速度
            payload[7] = 10; ////通道
        }
        return payload;
    }

    private void handleStreamQuality(int streamQuality) {
    }
    //分辨率点击监听
    private View.OnClickListener definitionClickListener = new View.OnClickListener() {
        // Changes definition: sends the matching stream control request, updates the selection,
        // stores the choice per camera UID and restarts the picture two seconds later.
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_definition_ordinary: {
                    // The ordinary choice sends quality byte 3 and stores 3; the high choice below
                    // sends 1 and stores 1, the same values the tv_definition branch of onClick
                    // reads back.
                    camera.sendIOCtrl(0, 800, CameraCommands.StreamControlRequest.build(deviceInfo.ChannelIndex,(byte)3));
                    ordinaryDefinitionText.setSelected(true);
                    highDefinitionText.setSelected(false);

                    //数据保存
                    Camera cameraRecord = new Camera();
                    cameraRecord.setDefinition(3);
                    cameraRecord.setUid(camera.getUID());
                    // LitePal saveOrUpdate updates the row whose uid matches and inserts a new one
                    // otherwise, so each camera keeps a single stored definition.
                    cameraRecord.saveOrUpdate("uid = ?", camera.getUID());
                    break;
                }
                case R.id.tv_definition_high: {
                    camera.sendIOCtrl(0, 800, CameraCommands.StreamControlRequest.build(deviceInfo.ChannelIndex,(byte)1));
                    ordinaryDefinitionText.setSelected(false);
                    highDefinitionText.setSelected(true);
                    //数据保存
                    Camera cameraRecord = new Camera();
                    cameraRecord.setDefinition(1);
                    cameraRecord.setUid(camera.getUID());
                    cameraRecord.saveOrUpdate("uid = ?", camera.getUID());
                    break;
                }
            }

            // After 2000 ms the monitor is detached, queued frames are cleared and the show is
            // stopped and started again, so frames at the old definition are dropped.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monitorView.deattachCamera();
                    monitorView.cleanFrameQueue();
                    camera.stopShow(deviceInfo.ChannelIndex);
                    camera.startShow(deviceInfo.ChannelIndex, true, true, true);
                    monitorView.attachCamera(camera, channelIndex);
                }
            }, 2000);

        }
    };

    /**
     * Handles the settings and flip views; the definition choices have their own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the definition and flip entries and marks both as selected.
            case R.id.img_pop_setting:
                definitionLayout.setVisibility(View.VISIBLE);
                flipLayout.setVisibility(View.VISIBLE);

                definitionText.setSelected(true);
                flipLayout.setSelected(true);
                break;

            case R.id.tv_definition:
                switchDefinitionLayout.setVisibility(View.VISIBLE);

                // Reads the stored definition for this camera's UID. With no row definitionId
                // stays 0 and the ordinary choice is shown selected, as it is for the stored value
                // 3; only 1 selects high.
                List<Camera> camerList =  DataSupport.where("uid = ?",camera.getUID()).find(Camera.class);
                int definitionId = 0;
                if(!camerList.isEmpty()) {
                    definitionId = camerList.get(0).getDefinition();
                }
                switch (definitionId){
                    case 1:
                        ordinaryDefinitionText.setSelected(false);
                        highDefinitionText.setSelected(true);
                        break;

                    case 3:
                        ordinaryDefinitionText.setSelected(true);
                        highDefinitionText.setSelected(false);
                        break;

                    default:
                        ordinaryDefinitionText.setSelected(true);
                        highDefinitionText.setSelected(false);
                        break;
                }
                break;

            case R.id.tv_flip:
                switchFlipLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_flip_horizontal:
                toggleHorizontalFlip();
                break;

            case R.id.tv_flip_vertical:
                toggleVerticalFlip();
                break;
        }
    }


    //上下翻转
    private void toggleVerticalFlip() {
        // Flips vertically while keeping the horizontal state, encoded as 0 for none, 1 for
        // vertical, 2 for horizontal and 3 for both. Example: horizontal on and vertical off, a
        // tap sets vertical and sends 3.
        if (verticallyFlipped) {
            verticallyFlipped = false;
            if (!horizontallyFlipped) {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 0));
            } else {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 2));

            }
        } else {
            verticallyFlipped = true;
            if (!horizontallyFlipped) {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 1));
            } else {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 3));
            }
        }
    }
    //左右翻转
    private void toggleHorizontalFlip() {
        // Mirror of toggleVerticalFlip for the horizontal flag, using the same four-value
        // encoding. Example: both flipped, a tap clears horizontal and sends 1.
        if (horizontallyFlipped) {
            horizontallyFlipped = false;
            if (!verticallyFlipped) {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 0));
            } else {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 1));
            }
        } else {
            horizontallyFlipped = true;

            if (!verticallyFlipped) {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 2));
            } else {
                camera.sendIOCtrl(0,880,CameraCommands.VideoModeRequest.build(deviceInfo.ChannelIndex,(byte) 3));
            }
        }
    }
    /**
     * Tracks the decoded frame size for this camera and channel, and on the first frame from any
     * source detaches the monitor and runs resetMonitor, which also closes the loading dialog.
     */
    @Override
    public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel, Bitmap bmp) {
        if (this.camera == camera && avChannel == channelIndex) {
            if (bmp.getWidth() != videoWidth || bmp.getHeight() != videoHeight) {
                videoWidth = bmp.getWidth();
                videoHeight = bmp.getHeight();
            }
        }
        // Not limited by the camera and channel check above, so the first frame of any source
        // triggers the reset.
        if (awaitingFirstFrame){
            if (monitorView != null) {
                monitorView.deattachCamera();
            }
            this.getResources().getConfiguration(); //获取设置的配置信息
            resetMonitor();
            Log.d("VideoPlayActivity", "setupViewInPortraitLayout_wait() Call");

            awaitingFirstFrame = false;

        }

    }

    /**
     * Stores the latest rate, bitrate, viewer count and frame counters, and posts message 99,
     * which uiHandler has no case for.
     */
    @Override
    public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        // Callbacks are filtered to this activity's camera and channel.
        if (this.camera == camera && avChannel ==  channelIndex) {
            this.frameRate = frameRate;
            this.bitRate = bitRate;
            this.onlineCount = onlineNm;
            this.frameCount = frameCount;
            this.incompleteFrameCount = incompleteFrameCount;
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            Message msg = uiHandler.obtainMessage();
            msg.what = 99;
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Forwards channel results for this camera and channel to uiHandler, using the result code as
     * the message type.
     */
    @Override
    public void receiveChannelInfo(com.tutk.IOTC.Camera camera, int avChannel, int resultCode) {
        AnalyticsHandler.log("VideoPlayActivity", "receiveChannelInfo() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], resultCode = [" + resultCode + "]");
        if (this.camera == camera && avChannel == channelIndex) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            Message msg = uiHandler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Session results carry no channel, so the message gets an empty bundle and is filtered only
     * by camera identity.
     */
    @Override
    public void receiveSessionInfo(com.tutk.IOTC.Camera camera, int resultCode) {
        AnalyticsHandler.log("VideoPlayActivity", "receiveSessionInfo() called with: camera = [" + camera + "], resultCode = [" + resultCode + "]");
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            Message msg = uiHandler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Every IOCtrl reply from this camera, on any channel, is forwarded with its type as msg.what
     * and its payload in the bundle, which is how types 809 and 867 reach uiHandler.
     */
    @Override
    public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        AnalyticsHandler.log("VideoPlayActivity", "receiveIOCtrlData() called with: camera = [" + camera + "], avChannel = [" + avChannel + "], avIOCtrlMsgType = [" + avIOCtrlMsgType + "], data = [" + data + "]");
        if (this.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = uiHandler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void zoomSurface(float distance) {

    }

    /**
     * With a MediaCodecMonitor the video size is taken from the view's size instead of a bitmap.
     * On the first frame the monitor is detached and awaitingFirstFrame cleared, so
     * receiveFrameData's reset and dialog dismissal do not run after it.
     */
    @Override
    public void receiveFrameDataForMediaCodec(com.tutk.IOTC.Camera camera, int avChannel,
                                              byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
                                              boolean isIframe, int CodecId) {
        if (monitorView != null && monitorView.getClass().equals(MediaCodecMonitor.class)) {
            videoWidth = monitorView.getWidth();
            videoHeight = monitorView.getHeight();
        }
        if (awaitingFirstFrame) {
            if (monitorView != null) {
                monitorView.deattachCamera();
            }
            // In portrait this branch only logs from the UI thread; no monitor reset happens here.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("VideoPlayActivity", "setupViewInPortraitLayout_wait_Mediacodec() Call");
                    }
                });

            }

            awaitingFirstFrame = false;
        }
    }

    /**
     * Asks the media scanner to index the file saved at snapshotPath as an image; when scanning
     * finishes, message 98 shows the confirmation toast.
     */
    @Override
    public void OnSnapshotComplete() {
        //向图库添加照片时使用
        MediaScannerConnection.scanFile(this, new String[]{snapshotPath.toString()}, new String[]{"image/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        Message msg = uiHandler.obtainMessage();
                        msg.what = 98;
                        uiHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Detaches the monitor when the stream becomes unavailable; only in portrait is it reattached
     * through resetMonitor on the UI thread, and in landscape it stays detached.
     */
    @Override
    public void Unavailable() {
        if (monitorView != null) {
            monitorView.deattachCamera();
        }
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetMonitor();
                }
            });

        }
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; read-only or removed
     * storage counts as unavailable.
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds IMG_yyyyMMdd_HHmmss.jpg from the current local time, zero-padding each part below 10,
     * so month 3 becomes 03 and second 7 becomes 07. Calendar.MONTH starts at 0, hence the +1.
     */
    private String buildSnapshotFileName() {
        Calendar cal = Calendar.getInstance();

        int nYear = cal.get(Calendar.YEAR);
        int nMonth = cal.get(Calendar.MONTH) + 1;
        int nDay = cal.get(Calendar.DAY_OF_MONTH);
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        int nMin = cal.get(Calendar.MINUTE);
        int nSec = cal.get(Calendar.SECOND);

        StringBuffer sBuf = new StringBuffer(); // file name
        sBuf.append("IMG_");
        sBuf.append(nYear);
        if (nMonth < 10)
            sBuf.append('0');
        sBuf.append(nMonth);
        if (nDay < 10)
            sBuf.append('0');
        sBuf.append(nDay);
        sBuf.append('_');
        if (nHour < 10)
            sBuf.append('0');
        sBuf.append(nHour);
        if (nMin < 10)
            sBuf.append('0');
        sBuf.append(nMin);
        if (nSec < 10)
            sBuf.append('0');
        sBuf.append(nSec);
        sBuf.append(".jpg");

        return sBuf.toString();
    }

    /**
     * Each direction sends its own control code through sendControlCommand; these codes get no
     * extra bytes, unlike the two zoom codes.
     */
    public void moveLeft() {
        sendControlCommand((byte) 0x01);
    }

    public void moveRight() {
        sendControlCommand((byte) 0x02);
    }

    public void moveUp() {
        sendControlCommand((byte) 0x06);
    }

    public void moveDown() {
        sendControlCommand((byte) 0x03);
    }

}
