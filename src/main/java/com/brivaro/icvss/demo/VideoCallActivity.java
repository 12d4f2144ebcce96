/*
 * Shows a video call with the uid passed in the launching intent, with push-to-talk, mute,
 * snapshot and hang-up controls. The call opens once the SurfaceView's surface exists. The callId
 * it returns gates every audio call into the user instance taken from UserICVSSModule. Audio
 * routing is shared state: setTalking switches between recording and playback and toggles the
 * speakerphone, refreshMuteState mutes the music stream, and onDestroy restores the volume read in
 * onCreate. Pausing, pressing Back or tapping the hang-up button closes any open call and finishes
 * the activity.
 */
package com.brivaro.icvss.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.brivaro.icvss.api.ICVSSUserInstance;
import com.brivaro.icvss.utils.ELog;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/*
 *视频/语音通话界面
 */
public class VideoCallActivity extends Activity {

    private final String logTag = "VideoCallActivity";

    private final int modeLow=0;
    private final int modeHigh=2;
    /**
     * A value of 9 selects the 16:9 sizes and anything else selects 4:3. The field starts at 0, so
     * the 4:3 branches are taken unless it is changed.
     */
    private int aspectMode=0;

    int defaultWidth=640;
    int defaultHeight=480;

    /**
     * Null until the surface exists and the open-call method returns. Mute and push-to-talk skip
     * the instance's audio calls while it is null.
     */
    private String callId;

    private SurfaceView surfaceView;
    private Button snapshotButton;
    private Button muteButton;
    private Button hangupButton;
    private Button talkButton;
    private LinearLayout panelLayout;
    private  String uid;

    private ICVSSUserInstance userInstance;

    private AudioManager audioManager;

    /**
     * originalVolume is the music volume at creation, and unmute and onDestroy restore it;
     * savedVolume is read again around each speakerphone switch.
     */
    private int originalVolume;
    private int savedVolume;
    long timeoutMillis=5000;
    long elapsedMillis =0;

    private int screenWidth;
    private int screenHeight;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            if(!receiverFired) {
                receiverFired = true;
                String action = intent.getAction();
            }
        }
    };
    private boolean receiverFired ;
    private boolean muted;

    private TextView msg;
    private boolean horizontalEnabled;
    private RelativeLayout topBar;
    private boolean horizontalVisible;

    private int unusedLevel;
    private int unusedCount;
    private int unusedIndex;
    private String unusedText;
    private boolean unusedFlag;

    /**
     * Push-to-talk is half duplex. While the button is held, the microphone records, playback
     * stops and the earpiece is used. On release, playback resumes, recording stops and the
     * speaker is used unless a wired headset is plugged in.
     */
    private void setTalking(boolean talking) {
    	Button talkSwitch=talkButton;
        if (talking) {
            talkSwitch.setText("\u677e\u5f00 \u7ed3\u675f");
            if(callId != null){
                userInstance.brivaroAudioRecordEnable(true, callId);
                userInstance.brivaroAudioPlayEnable(false, callId);
            }
            disableSpeakerphone();
        } else {
            talkSwitch.setText("\u6309\u4f4f \u8bf4\u8bdd");
            if(callId != null){
                userInstance.brivaroAudioPlayEnable(true, callId);
                userInstance.brivaroAudioRecordEnable(false, callId);
            }
            if (!audioManager.isWiredHeadsetOn()) {
                enableSpeakerphone();
            }
        }
    }

    /**
     * One handler type serves the snapshot, mute, hang-up and top-bar clicks by switching on the
     * view id; initViews gives each view its own instance.
     */
    class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id){
                case R.id.button_snap:
                    String snapshotDir=getSnapshotDirectory();
                    if (ensureDirectory(snapshotDir)) {
                        // join with no separator concatenates the parts, so the path is the
                        // snapshot directory followed by test.jpg, and every snapshot uses that
                        // same path.
                        String snapshotPath = StringUtils.join(new String[] { snapshotDir, "test", ".jpg" });
                        if(aspectMode==9){
                            defaultHeight=360;
                        }
                        userInstance.brivaroSnapCapture(5,snapshotPath);
                        // The success toast is shown as soon as the capture call returns.
                        ELog.showToastLong(VideoCallActivity.this, "\u6293\u62cd\u6210\u529f\n\u56fe\u7247\u4fdd\u5b58\u5730\u5740:" + snapshotPath);
                    } else {
                        ELog.showToastLong(VideoCallActivity.this, "\u6293\u62cd\u5931\u8d25");
                    }
                    break;
                case R.id.button_mute:
                    if(callId != null){
                        // Mute toggles only once a call is open; refreshMuteState then applies the
                        // new value to the stream and the call.
                        muted = muted?false:true;
                        refreshMuteState();
                    }
                    break;
                case R.id.button_hangup:
                    hangUp();
                    break;
                case R.id.horizontal_bar :
                    if(horizontalEnabled) {
                        // The current flag is passed in and setHorizontalVisibility stores its
                        // opposite, so each click flips horizontalVisible. Nothing changes while
                        // horizontalEnabled is false, and onCreate sets it to false.
                        setHorizontalVisibility(horizontalVisible);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Keeps the screen on during the call and lets the activity show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );

        setContentView(R.layout.demo_video_call);
        // Passing null gives the existing singleton, or, if none exists yet, creates the user
        // instance with a null listener.
        userInstance = UserICVSSModule.getInstance(null).getUserInstance();

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        originalVolume = audioManager.getStreamVolume((AudioManager.STREAM_MUSIC));
        // Setting the volume to its own current value leaves it unchanged; the step that matters
        // here is capturing originalVolume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);

        savedVolume = originalVolume;
        receiverFired = false;

        horizontalEnabled = false;

        Intent intent = getIntent();
        // uid has to be read before initViews, because the surface callback uses it to open the
        // call.
        uid = intent.getStringExtra("uid");

        horizontalVisible = false;


        initViews();

        // Starts on the speaker unless a wired headset is plugged in, which matches the released
        // state of push-to-talk.
        if (!audioManager.isWiredHeadsetOn()) {
            enableSpeakerphone();
        }
    }


    private void initViews() {

        surfaceView = (SurfaceView)findViewById(R.id.video_call_surface_view);
        snapshotButton = (Button)findViewById(R.id.button_snap);
        snapshotButton.setOnClickListener(new ButtonClickListener());
        muteButton = (Button)findViewById(R.id.button_mute);
        muteButton.setOnClickListener(new ButtonClickListener());
        hangupButton = (Button)findViewById(R.id.button_hangup);
        hangupButton.setOnClickListener(new ButtonClickListener());
        
        talkButton = (Button)findViewById(R.id.talk_switch);
        // A touch listener is used rather than a click listener so that pressing and releasing map
        // to talking and not talking.
        talkButton.setOnTouchListener(new TalkTouchListener());

        panelLayout = (LinearLayout)findViewById(R.id.panel_layout_frame);
        topBar = (RelativeLayout)findViewById(R.id.horizontal_bar);
        topBar.setOnClickListener(new ButtonClickListener());
        
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                ELog.i(logTag, " surfaceCreated start ");
                // The call opens on this surface as soon as it is created. surfaceDestroyed does
                // nothing, so hangUp is what closes the call.
                callId = userInstance.brivaroOpenCall(uid, holder.getSurface());
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });

        // Sizes the surface and reads screenWidth, which the panel height below is derived from.
        updateScreenSize();

        LinearLayout.LayoutParams params;
        if(aspectMode == 9) {
            // The panel is a fifth of the screen width tall in 16:9 mode and a seventh otherwise;
            // for example, 1080 px wide gives 154 px.
            params = new LinearLayout.LayoutParams(screenWidth, screenWidth/5);
        } else {
            params = new LinearLayout.LayoutParams(screenWidth, screenWidth/7);
        }

        panelLayout.setLayoutParams(params);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the video after rotation; Android calls this only for configuration changes the
        // activity declares it handles.
        updateScreenSize();
    }

    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // A reported width of exactly 1812 is treated as 1920 for all sizing below.
        if(screenWidth == 1812) {
            screenWidth = 1920;
        }
        // The mute state is reapplied on every resize. When not muted, this restores
        // originalVolume and puts push-to-talk back to listening.
        refreshMuteState();
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Landscape stretches the video to the whole screen; portrait keeps the full width and
        // derives the height from the aspect ratio.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceView.getHolder().setFixedSize(screenWidth,screenHeight);
        } else {
            setVideoSize();
        }
    }

    private void setVideoSize() {
        int realScreenHeight;

        if(aspectMode == 9) {
            // Integer division rounds down: 1080 wide gives 607 in 16:9 mode and 810 in the 4:3
            // branch.
            realScreenHeight = (screenWidth * 9) / 16;
        } else {
            realScreenHeight = (screenWidth * 3) / 4;
        }

        surfaceView.getHolder().setFixedSize(screenWidth,realScreenHeight);
    }

    public String formatTwoDigits(int value) {
        String str = new StringBuilder().append(value).toString();
        // Pads one-character results with a zero: 5 gives "05" and 12 stays "12". A negative digit
        // such as -5 already has two characters and stays "-5".
        return (str.length() == 1) ? ( "0" + str ) : str ;
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it hangs up, which ends any open call and finishes.
        hangUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends an open call and finishes; if no call has opened yet, the
        // activity stays.
        if(callId != null) {
            hangUp();
        }
    }

    private void releaseReceiver() {
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the mute and volume changes made during the call before switching off the
        // speakerphone.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);

        disableSpeakerphone();
    }

    private class TalkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:{
                    setTalking(true);
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    setTalking(false);
                    break;
                }
                default:
                    break;
            }
            return true;    // We did consume the event
        }
    }

    private void setHorizontalVisibility(boolean visible) {

        if(!horizontalEnabled) {
            ELog.e(logTag, " setHorizontalVisibility config is false !!");
            return;
        }

        if(visible) {
            // Stores the opposite of the argument: true leads to false, and false leads to true.
            horizontalVisible = false;
        } else {
            horizontalVisible = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retValue=true;
    	
    	// The volume keys adjust the music stream, the one mute and restore act on, and are
    	// consumed; every other key goes to the default handling.
    	switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);// 调高声音
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);// 调低声音
			break;

		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
    	
        return retValue;
    }

    public void enableSpeakerphone() {
        try {
            // Fetches the AudioManager again and acts only when the speaker is off. The volume
            // read before the switch is set again afterwards, so switching keeps the same level.
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            savedVolume = audioManager.getStreamVolume((AudioManager.STREAM_MUSIC));

            if(!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume, 0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void disableSpeakerphone() {
        try {
            if(audioManager != null) {
                if(audioManager.isSpeakerphoneOn()) {
                    // Like enableSpeakerphone, this reads the volume before switching and writes
                    // it back afterwards.
                    savedVolume = audioManager.getStreamVolume((AudioManager.STREAM_MUSIC));
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshMuteState() {
        // Mute silences the stream and stops both playback and recording on the call. Unmute
        // restores the starting volume and goes back to listening through setTalking(false).
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,muted);

        if(muted) {
            if(callId != null){
                userInstance.brivaroAudioPlayEnable(false, callId);
                userInstance.brivaroAudioRecordEnable(false, callId);
            }
            muteButton.setText("\u9759\u97f3\u6a21\u5f0f");
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);
            setTalking(false);
            muteButton.setText("\u5916\u653e\u6a21\u5f0f");
        }
    }

    private void hangUp() {
        // With no callId there is nothing to close, but the activity still finishes.
        if(callId != null) {
            userInstance.brivaroCloseCall(callId);
        }
        finish();
    }

    public boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public String getStoragePath() {
        // Uses external storage when it reports mounted, and otherwise the data directory, each
        // with a trailing slash.
        return isSdCardMounted() ? (Environment.getExternalStorageDirectory().getAbsolutePath() + "/") : (Environment.getDataDirectory().getAbsolutePath() + "/");
    }

    public String getSnapshotDirectory() {
        String storagePath = getStoragePath();
        return storagePath + "DingDong" + File.separator;
    }

    public boolean ensureDirectory(String snapshotPath) {
        if (null == snapshotPath)
            return false;

        File path = new File(snapshotPath);
        // exists is true for files as well as directories, so an existing path of either kind
        // returns true. Otherwise mkdirs creates any missing parents and returns false if it
        // cannot.
        if (path.exists()) return true;
        return path.mkdirs();
    }

}
