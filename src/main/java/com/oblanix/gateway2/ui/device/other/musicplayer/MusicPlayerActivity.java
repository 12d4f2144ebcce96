/*
 * Lets the user control one gateway music player device from a screen with play, previous, next,
 * loop-mode, style and song-list controls. On creation it reads the device from the intent, sends
 * code 7 and requests status, then wires buttons that each call setDeviceLevel with a numeric code
 * and value. Song entries arrive one per "3040" response in onResponse and collect in songs, which
 * the popup list's adapter shows. Status objects reach onStatusLoaded, which runs updateState to
 * sync the play icon, title, loop mode and style, then pushes the level to matching grouped
 * devices. Click handlers and status updates share playing, modeIndex and styleIndex, so a later
 * status can overwrite a choice made locally.
 */
package com.oblanix.gateway2.ui.device.other.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.device.model.LevelDevice;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.ui.adapter.PopMusicAdapter;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.ArrayList;

/**
 * 背景音乐
 */
@SuppressLint("ViewConstructor")
public class MusicPlayerActivity extends BaseDeviceActivity {

    TextView soundNameView;    //歌名
    TextView singerNameView;   //歌手名字
    TextView originalSoundView;  //原唱
    ImageView sequentialView;    //顺序
    ImageView playView;          //播放按钮
    ImageView previousView;      //上一首
    ImageView nextView;          //下一首
    ImageView soundListView;     //歌曲列表
    PopMusicAdapter listAdapter;
    /**
     * Last status copied in updateState; created in setupDevice before the first status request.
     */
    PlayerState state;
    DisplayMetrics displayMetrics;
    Device player;
    boolean startingUp = true;
    /**
     * Decides whether the play button sends code 1 or 2; set by that button, by list taps and by
     * updateState.
     */
    boolean playing = false;
    String tag3 = "MusicPlayerActivity";
    private String[] songFields;          //歌单
    /**
     * The same list object is handed to listAdapter, so adding here and calling
     * notifyDataSetChanged shows new rows.
     */
    private ArrayList<SongItem> songs = new ArrayList<>();
    private int[] modeIcons;              //播放模式
    private String[] styleNames;          //风格
    /**
     * Index into modeIcons, also the value sent with code 5; each status overwrites it with
     * loopmode.
     */
    private int modeIndex = 0;            //播放模式
    private int styleIndex = 0;           //风格
    private RelativeLayout headLayout;
    /**
     * Local counter kept within 0..15 by onKeyDown; it starts at 0 and is never read from the
     * device status.
     */
    int volume = 0;  //音量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicplayer_layout);
        // Views must be bound before listeners are attached, and setupDevice fills player and the
        // mode and style arrays those handlers read.
        bindViews();
        setupDevice();
        setupClickListeners();
        postDelayedOnUi(new Runnable() {
            @Override
            public void run() {
                startingUp = false;
            }
        }, 500);
    }

    private void setupDevice() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The extra must be a LevelDevice; onStatusLoaded and updateGroupLevels cast player back
        // to that type.
        player = (LevelDevice) getIntent().getSerializableExtra("device");
        setupToolbarTitle(player.getName());
        device = player;
        // The array index is the value sent with code 5 and compared with status loopmode, so
        // reordering changes which icon goes with each value.
        modeIcons = new int[]{
                R.mipmap.musicplayer_random,
                R.mipmap.musicplayer_mode_single,
                R.mipmap.musicplayer_sequential
        };
        // Six names; the index is sent with code 6 and read back from status effect, so reordering
        // changes which name is shown for a given effect value.
        styleNames = new String[]{
                getResources().getString(R.string.classic),
                getResources().getString(R.string.modern),
                getResources().getString(R.string.rock),
                getResources().getString(R.string.pop),
                getResources().getString(R.string.dance_music),
                getResources().getString(R.string.original_sound)
        };

        displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // state and listAdapter are created before the commands below so that handlers running
        // afterwards find them set.
        state = new PlayerState();
        listAdapter = new PopMusicAdapter(currentActivity, songs);
        // Code 7 with value 0 is sent here and again each time the song list opens, right after
        // songs is cleared.
        GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(7, 0, player);
        requestStatus(player);
    }

    private void bindViews() {
        soundNameView = (TextView) findViewById(R.id.tv_sound_name);
        singerNameView = (TextView) findViewById(R.id.tv_singer_name);
        originalSoundView = (TextView) findViewById(R.id.tv_original_sound);
        sequentialView = (ImageView) findViewById(R.id.iv_sequential);
        playView = (ImageView) findViewById(R.id.iv_play);
        previousView = (ImageView) findViewById(R.id.iv_previous);
        nextView = (ImageView) findViewById(R.id.iv_next);
        soundListView = (ImageView) findViewById(R.id.iv_soundlist);
        headLayout = (RelativeLayout)findViewById(R.id.head_layout);
    }

    private void setupClickListeners() {
        soundListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundList();
                // The popup's dismiss listener sets the title back to the background-music string.
                setupToolbarTitle(getString(R.string.music_list));
            }
        });

        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change at once, before any status confirms them; code 1 is
                // sent when playing and code 2 otherwise, both with value -1, the same numbers
                // updateState reads as level.
                if (playing) {
                    playing = false;
                    GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(1, -1, player);
                    playView.setImageResource(R.mipmap.musicplayer_play);
                } else {
                    playing = true;
                    GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(2, -1, player);
                    playView.setImageResource(R.mipmap.musicplayer_pause);
                }
            }
        });
        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous sends code 3 and next sends code 0, both with value 0; neither changes
                // the shown title, which changes only when a later status names a new play id.
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(3, 0, player);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(0, 0, player);
            }
        });
        sequentialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 0: from 2 the increment gives 3, which exceeds length-1 and
                // wraps to 0; a status value above 2 left in modeIndex also wraps to 0 on the next
                // tap.
                modeIndex++;
                if (modeIndex > modeIcons.length - 1) {
                    modeIndex = 0;
                }
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(5, modeIndex, player);
                sequentialView.setImageResource(modeIcons[modeIndex]);
            }
        });
        originalSoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cycling over the six styles: index 5 becomes 6 and wraps to 0.
                styleIndex++;
                if (styleIndex > styleNames.length - 1) {
                    styleIndex = 0;
                }
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(6, styleIndex, player);
                originalSoundView.setText(styleNames[styleIndex]);
            }
        });

    }


    public void updateState(JSONObject hashMap) {
        // Only level 1 or 2 changes the play flag and icon; any other level leaves them as they
        // were.
        if (hashMap.getIntValue("level") == 1) {
            playing = false;
            playView.setImageResource(R.mipmap.musicplayer_play);
        } else if (hashMap.getIntValue("level") == 2) {
            playing = true;
            playView.setImageResource(R.mipmap.musicplayer_pause);
        }

        state.setEffect(hashMap.getIntValue("effect"));
        state.setLevel(hashMap.getIntValue("level"));
        state.setLoopmode(hashMap.getIntValue("loopmode"));
        state.setPlay(hashMap.getIntValue("play"));
        state.setProgress(hashMap.getString("progress"));

        // Matches songId against play as decimal text, so play 12 matches "12" but not "012"; with
        // no match the title and singer keep their previous text.
        for (SongItem song : songs) {
            if (song.getSongId().equals("" + state.getPlay())) {
                soundNameView.setText(song.getSoundName());
                singerNameView.setText(song.getSingerName());
            }
        }
        // Both indexes are taken even when out of range, so the next tap wraps from them; the icon
        // and style text change only when the value is below the array length.
        modeIndex = state.getLoopmode();
        styleIndex = state.getEffect();
        if (modeIndex < modeIcons.length) {
        	sequentialView.setImageResource(modeIcons[modeIndex]);
        }
        if (styleIndex < styleNames.length) {
        	originalSoundView.setText(styleNames[styleIndex]);
        }

    }

    @Override
    protected void onStatusLoaded(JSONObject json) {
        // updateState runs only when a status object was delivered.
        if (json != null) {
            updateState(json);
        }
        // The new level goes into player and every grouped copy before super.onStatusLoaded runs.
        if (json != null && json.containsKey("level")) {
            int level = json.getIntValue("level");
            LevelDevice levelDevice = (LevelDevice) player;
            levelDevice.setLevel(level);
            updateGroupLevels();
        }
        super.onStatusLoaded(json);
    }

    /**
     * Walks all device groups held by App; a device matches when both its id and its gateway id
     * equal player's, and each match in each group gets player's level.
     */
    public void updateGroupLevels() {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device deviceTemp : group.getDevices()) {
                if (deviceTemp.getId() == player.getId() && deviceTemp.getGatewayId().equals(player.getGatewayId())) {
                    ((LevelDevice) deviceTemp).setLevel(((LevelDevice) player).getLevel());
                }
            }
        }
    }


    @Override
    protected void onResponse(String json) {
        // The response is parsed twice: GatewayParser gives the head for the status and method
        // checks, and fastjson gives the body; only status 0 and method 3040 are handled.
        super.onResponse(json);
        EntityContainer container = GatewayParser.parseGateway(json);
        if (container != null && container.getHead().getStatus() == 0) {
            JSONObject object = JSON.parseObject(json).getJSONObject("body");
            switch (container.getHead().getMethod()) {
                case "3040":
                    // songlist holds one song as exactly five comma-separated fields (id, title,
                    // album, singer, duration); any other count drops the song, so a title
                    // containing a comma is skipped.
                    songFields = object.getString("songlist").split(",");
                    if (songFields != null && songFields.length == 5) {
                        SongItem songItem = new SongItem();
                        songItem.setSongId(songFields[0]);

                        songItem.setSoundName(songFields[1]);
                        songItem.setAlbum(songFields[2]);
                        songItem.setSingerName(songFields[3]);
                        // The last two characters of the duration field are removed before parsing
                        // as milliseconds: digits 195000 give 195 s, minute 3 and second 15.
                        int minute = (int) (Long.parseLong(songFields[4].substring(0, songFields[4].length() - 2)) / 1000 / 60);
                        int second = (int) (Long.parseLong(songFields[4].substring(0, songFields[4].length() - 2)) / 1000 % 60);

                        // Zero-padded to two digits, so 3 and 15 give "03:15"; minutes of 100 or
                        // more show all their digits.
                        String mString = minute < 10 ? "0" + minute : "" + minute;
                        String sString = second < 10 ? "0" + second : "" + second;
                        songItem.setDurationText(mString + ":" + sString);
                        songItem.setDurationMillis(Long.parseLong(songFields[4].substring(0, songFields[4].length() - 2)));

                        // A repeated songId is skipped, so repeated replies add no duplicate rows,
                        // and the adapter is notified only when a row is added.
                        boolean constains = false;
                        for (SongItem item : songs) {
                            if (item.getSongId().equals(songItem.getSongId())) {
                                constains = true;
                                break;
                            }
                        }
                        if (!constains) {
                            songs.add(songItem);
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
            }
        }
    }

    /**
     * 歌曲列表
     */
    private void showSoundList() {
        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) currentActivity
                .getSystemService(Context.WINDOW_SERVICE);
        View view = inflater.inflate(R.layout.group_list, null);

        final ListView groupListView = (ListView) view.findViewById(R.id.lvGroup);

        // songs is emptied before code 7 is sent, so rows reappear only as onResponse adds them
        // again.
        songs.clear();
        GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(7, 0, player);
        groupListView.setAdapter(listAdapter);
        // Full display width; being focusable and outside-touchable with a background drawable,
        // the popup closes on an outside touch.
        final PopupWindow window = new PopupWindow(view,
                wm.getDefaultDisplay().getWidth(),
                ViewGroup.LayoutParams.FILL_PARENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.popwin_anim_style2);
        // Anchored below headLayout and shifted right by the display width minus 100 pixels.
        window.showAsDropDown(headLayout, wm.getDefaultDisplay().getWidth() - 100, 0);


        groupListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Sends code 2 with the row's songId parsed as an int, sets playing
                        // without changing the play icon, and shows the tapped song's title and
                        // singer at once.
                        GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(2, Integer.parseInt(songs.get(position).getSongId()), player);
                        playing = true;

                        soundNameView.setText(songs.get(position).getSoundName());
                        singerNameView.setText(songs.get(position).getSingerName());
                        window.dismiss();
                    }
                });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setupToolbarTitle(getString(R.string.background_music));
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // 24, 25 and 164 are Android's volume up, volume down and mute key codes; these return
        // true so the phone's own volume is left alone, while other keys go to super.
        switch (keyCode) {
            case 25:  //音量减
                // Sent with code 4 on every press, even at a limit, so volume up at 15 sends 15
                // again.
                if (volume > 0) {
                    volume--;
                }
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(4, volume, player);
                break;
            case 24:
                if (volume < 15) {
                    volume++;
                }
                GatewayCommandSender.getInstance(currentActivity).setDeviceLevel(4, volume, player);
                break;
            // Mute is consumed without sending any command.
            case 164:
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
}
