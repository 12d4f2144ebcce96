/*
 * Runs a remote control for one gateway-linked device, with three swipeable pages for a set-top
 * box, a TV and an air conditioner. The visible page sets deviceType (3, 2 or 1), which goes into
 * every key and match command. Set-top box and TV buttons map straight to fixed numeric key ids.
 * Air conditioner buttons instead change the shown power, mode, fan speed, wind direction or
 * temperature, then ask RemoteDBHelper for the key id of that whole state. sendKey wraps the id in
 * JSON for GatewayClient, and onResponse shows an error toast when the gateway reports a non-zero
 * status.
 */
package com.oblanix.gateway2.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.io.database.RemoteDBHelper;
import com.alibaba.fastjson.JSONObject;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.MessageHead;
import com.oblanix.gateway2.process.model.ThresholdConfig;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.RemoteDevice;
import com.oblanix.gateway2.ui.adapter.RemoteMyAdapter;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 遥控器入口类
 */

public class RemoteControlActivity extends BaseDeviceActivity implements View.OnClickListener {

	/**
	 * Read from the "device" intent extra; its id and gateway id address every command this screen
	 * sends.
	 */
	RemoteDevice remoteDevice;
	RelativeLayout stbNumberTab,stbElseTab,stbKongTab,tvNumberTab,tvElseTab,tvKongTab,stbNumberPanel,stbElsePanel,stbControlPanel,tvNumberPanel,tvElsePanel,tvControlPanel;
	ImageView acPowerButton, tvAvButton, tvSwitchButton, tvMuteButton, stbSwitchButton,stbMuteButton;
	TextView acTemperatureText, acVolumeText, acModeText, acWindText;
	private TextView stbMatchButton, tvMatchButton, acMatchButton;
	private int selectedPage = 0;
	private int modeIndex = 0;
	private int volumeIndex = 0;
	private int windIndex = 0;
	/**
	 * The devtype value sent with each key; 3 matches page 0, the page the pager starts on.
	 */
	private int deviceType = 3;
	private short defaultKey = 0x17;
	private Context context;
	/**
	 * Last chosen key id as a decimal string. It is a field, so a click that sets no new value
	 * leaves the previous one in place.
	 */
	String keyCode;
	/**
	 * Requested start page from the "number" extra; 2 also decides whether onNavigateBack returns
	 * the AC state.
	 */
	int startPage;

	/**
	 * Filled in initAcState from string-array resources; modeIndex, volumeIndex and windIndex
	 * point into these arrays.
	 */
	private String[] modeNames = null;
	private String[] volumeNames = null;
	private String[] windNames = null;

	private ArrayList<ThresholdConfig> deviceList = new ArrayList<ThresholdConfig>();

	HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();

	private RemoteMyAdapter pagerAdapter;
	/**
	 * Holds the pages in a fixed order (0 set-top box, 1 TV, 2 AC), which the onPageSelected
	 * switch relies on.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ViewPager viewPager;

	/**
	 * AC state kept as display text. These same strings are the lookup values for RemoteDBHelper
	 * and the values put in the result extras.
	 */
	String acPowerState = "关机";
	String acMode = "自动";
	String acVolume = "自动";
	String acWind = "自动";
	String acTemperature = "25℃";
	/**
	 * Set-top box and TV toggles are tracked only here to pick an icon; the device gets the same
	 * key whichever way they toggle.
	 */
	String stbMuteState = "静音";
	String stbPowerState = "开机";
	String tvPowerState = "开机";
	String tvInputState = "av";
	String tvMuteState = "静音";


	/**
	 * Order matters: initViews fills the view fields that bindListeners and initAcState use, and
	 * pageViews must be filled before the adapter is built from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device_remotecontrol);

		context = currentActivity;
		// The extra is cast to RemoteDevice and also stored in the base class's device field.
		remoteDevice = (RemoteDevice) getIntent().getSerializableExtra("device");
		this.device = remoteDevice;
		initViews();
		bindListeners();
		initAcState();

		// Falls back to the field's current value, 0, when the intent has no "number" extra.
		startPage = getIntent().getIntExtra("number", startPage);

		// viewpager
		pagerAdapter = new RemoteMyAdapter(pageViews);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 设置页面切换事件监听器
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float v, int i1) {
			}
			@Override
			public void onPageSelected(int position) {
				// Page position to devtype: set-top box page 0 gives 3, TV page 1 gives 2, AC page
				// 2 gives 1. Other positions leave deviceType unchanged.
				switch (position) {
					case 0:
						deviceType = 3;
						break;
					case 1:
						deviceType = 2;
						break;
					case 2:
						deviceType = 1;
						break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		// The listener is attached before the adapter is set, so the page selection below goes
		// through onPageSelected; page 0 is already current and fires nothing, hence deviceType
		// starts at its devtype 3.
		viewPager.setAdapter(pagerAdapter);

		// Start pages 1 and 2 go through onPageSelected and set deviceType to 2 or 1; any value
		// outside 0 to 2 asks for item 3.
		if (startPage == 0) {viewPager.setCurrentItem(0);}
		else if (startPage == 1) {viewPager.setCurrentItem(1);}
		else if (startPage == 2) {viewPager.setCurrentItem(2);}
		else {
			viewPager.setCurrentItem(3);}
	}

	/**
	 * Views are looked up in the three inflated page layouts, not in the activity layout, because
	 * they live inside pager pages.
	 */
	private void initViews() {

		final View tvView = this.getLayoutInflater().inflate(R.layout.activity_device_remote_tv, null);
		final View stbView = this.getLayoutInflater().inflate(R.layout.activity_device_remote_stb, null);
		final View acView = this.getLayoutInflater().inflate(R.layout.activity_device_remote_ac, null);

		// Adding order fixes the page positions: set-top box, TV, AC.
		pageViews.add(stbView);
		pageViews.add(tvView);
		pageViews.add(acView);

		stbNumberTab = (RelativeLayout) stbView.findViewById(R.id.layout_stb_number);
		stbElseTab = (RelativeLayout) stbView.findViewById(R.id.layout_stb_else);
		stbKongTab = (RelativeLayout) stbView.findViewById(R.id.layout_stb_kong);
		stbMuteButton = (ImageView) stbView.findViewById(R.id.iv_stb_mute);
		stbSwitchButton = (ImageView) stbView.findViewById(R.id.iv_stb_switch);
		stbMatchButton = (TextView) stbView.findViewById(R.id.tv_stb_match);

		tvNumberTab = (RelativeLayout) tvView.findViewById(R.id.layout_tv_number);
		tvElseTab = (RelativeLayout) tvView.findViewById(R.id.layout_tv_else);
		tvKongTab = (RelativeLayout) tvView.findViewById(R.id.layout_tv_kong);
		tvMuteButton = (ImageView) tvView.findViewById(R.id.iv_tv_mute);
		tvSwitchButton = (ImageView) tvView.findViewById(R.id.iv_tv_switch);
		tvAvButton = (ImageView) tvView.findViewById(R.id.iv_tv_av);
		tvMatchButton =(TextView) tvView.findViewById(R.id.tv_tv_match);

		acPowerButton =  (ImageView) acView.findViewById(R.id.ac_power);
		acTemperatureText = (TextView) acView.findViewById(R.id.ac_temperature);
		acVolumeText = (TextView) acView.findViewById(R.id.ac_volumetext);
		acModeText = (TextView) acView.findViewById(R.id.ac_mode);
		acWindText = (TextView) acView.findViewById(R.id.ac_windtext);
		acMatchButton = (TextView) acView.findViewById(R.id.tv_ac_match);

		stbNumberPanel = (RelativeLayout) stbView.findViewById(R.id.stb_number);
		stbElsePanel = (RelativeLayout) stbView.findViewById(R.id.stb_else);
		stbControlPanel = (RelativeLayout) stbView.findViewById(R.id.stb_control);

		tvNumberPanel = (RelativeLayout) tvView.findViewById(R.id.tv_number);
		tvElsePanel = (RelativeLayout) tvView.findViewById(R.id.tv_else);
		tvControlPanel = (RelativeLayout) tvView.findViewById(R.id.tv_control);
	}
	/**
	 * Wires tab and toggle clicks. AC step buttons and key buttons are not bound here, yet onClick
	 * still handles their ids.
	 */
	private void bindListeners() {

		// A view holds one click listener, so the six tab views get the anonymous listeners set
		// further down in place of this activity.
		stbNumberTab.setOnClickListener(this);
		stbElseTab.setOnClickListener(this);
		stbKongTab.setOnClickListener(this);
		tvNumberTab.setOnClickListener(this);
		tvElseTab.setOnClickListener(this);
		tvKongTab.setOnClickListener(this);
		stbMuteButton.setOnClickListener(this);
		stbSwitchButton.setOnClickListener(this);
		tvMuteButton.setOnClickListener(this);
		tvSwitchButton.setOnClickListener(this);
		tvAvButton.setOnClickListener(this);
		acPowerButton.setOnClickListener(this);
		// All three match buttons send setDeviceType with the current deviceType. Each button sits
		// on its own page, so while that page is shown the devtype matches it.
		acMatchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GatewayCommandSender.getInstance(currentActivity).setDeviceType(remoteDevice.getId(), deviceType, remoteDevice.getGatewayId());
					}
				});
		stbMatchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GatewayCommandSender.getInstance(currentActivity).setDeviceType(remoteDevice.getId(), deviceType, remoteDevice.getGatewayId());
					}
				});
		tvMatchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GatewayCommandSender.getInstance(currentActivity).setDeviceType(remoteDevice.getId(), deviceType, remoteDevice.getGatewayId());
			}
		});

		// Each tab shows its own panel and hides the other two, so exactly one panel per page is
		// visible after a tab click.
		stbNumberTab.setOnClickListener(new View.OnClickListener() {
			   @Override
			public void onClick(View view) {
				stbNumberPanel.setVisibility(View.VISIBLE);
				stbElsePanel.setVisibility(View.GONE);
				stbControlPanel.setVisibility(View.GONE);

			}
		});
		stbKongTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stbNumberPanel.setVisibility(View.GONE);
				stbElsePanel.setVisibility(View.GONE);
				stbControlPanel.setVisibility(View.VISIBLE);
			}
		});
		stbElseTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stbNumberPanel.setVisibility(View.GONE);
				stbElsePanel.setVisibility(View.VISIBLE);
				stbControlPanel.setVisibility(View.GONE);

			}
		});
		tvNumberTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvNumberPanel.setVisibility(View.VISIBLE);
				tvElsePanel.setVisibility(View.GONE);
				tvControlPanel.setVisibility(View.GONE);
			}
		});
		tvElseTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvNumberPanel.setVisibility(View.GONE);
				tvElsePanel.setVisibility(View.VISIBLE);
				tvControlPanel.setVisibility(View.GONE);
			}
		});
		tvKongTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvNumberPanel.setVisibility(View.GONE);
				tvElsePanel.setVisibility(View.GONE);
				tvControlPanel.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * The AC page hands its last state back to RemoteActivity, which opens it there next time.
	 */
	@Override
	protected void onNavigateBack() {
		// A result is set only when the screen was opened on the AC page; other start pages leave
		// the result untouched.
		if (startPage == 2) {
			setResult(RESULT_OK, new Intent().putExtra("remote_state", acPowerState).putExtra("remote_mode", acMode)
					.putExtra("remote_airvolume", acVolume).putExtra("remote_winddirection", acWind).putExtra("remote_temperature", acTemperature));
		}
		super.onNavigateBack();
	}

	/**
	 * Sets the AC page to its starting state: the one RemoteActivity hands over in the remote_*
	 * extras, else "自动" everywhere and "25℃"; the power icon matches acPowerState.
	 */
	private void initAcState() {
		// Resets the index fields before the intent may replace them.
		selectedPage = 0;

		modeNames = App.getInstance().getResources().getStringArray(R.array.airconditioner_mode_name);
		volumeNames = App.getInstance().getResources().getStringArray(R.array.blowing_rate_name);
		windNames = App.getInstance().getResources().getStringArray(R.array.wind_direction_name);
		// The presence of remote_temperature alone decides the branch; the other four remote_*
		// extras are then read as if present.
		if (getIntent().hasExtra("remote_temperature")) {
			acPowerState = getIntent().getStringExtra("remote_state");
			acMode = getIntent().getStringExtra("remote_mode");
			acVolume = getIntent().getStringExtra("remote_airvolume");
			acWind = getIntent().getStringExtra("remote_winddirection");
			// RemoteActivity keeps only the digits of a temperature it got back ("26℃" -> "26").
			acTemperature = getIntent().getStringExtra("remote_temperature").substring(0, 2) + "℃";
			// indexOf gives -1 for a value not in the array; the step handlers in onClick then
			// move from there (ac_down, for example, goes from -1 to 0).
			modeIndex = Arrays.asList(modeNames).indexOf(acMode);
			volumeIndex = Arrays.asList(volumeNames).indexOf(acVolume);
			windIndex = Arrays.asList(windNames).indexOf(acWind);
		}
		// Shows whichever state was chosen, defaults or handed-over values.
		acWindText.setText(acWind);
		acVolumeText.setText(acVolume);
		acModeText.setText(acMode);
		acTemperatureText.setText(acTemperature);

		// Comparing with the literal on the left means a null acPowerState falls to the "on" icon.
		if("关机".equals(acPowerState)){acPowerButton.setImageResource(R.mipmap.icon_key_switch_off);}
		else {acPowerButton.setImageResource(R.mipmap.icon_key_switch);}
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id selects the switch case below.
		int file = v.getId();

		// Copies the shown AC values into the fields first, so every lookup and the result extras
		// match what the user sees.
		acTemperature = acTemperatureText.getText().toString();
		acVolume = acVolumeText.getText().toString();
		acMode = acModeText.getText().toString();
		acWind = acWindText.getText().toString();

		switch (file) {
			case R.id.iv_stb_mute:
				// Flips the icon and the tracked state; key 15 is sent in both directions.
				if(stbMuteState == "静音"){
					stbMuteButton.setImageResource(R.mipmap.icon_key_mute);
					stbMuteState = "音量";
				}else {
					stbMuteButton.setImageResource(R.mipmap.icon_key_mute_off);
					stbMuteState = "静音";
				}
				keyCode = "15";
				break;
			case R.id.iv_stb_switch:
				// Power toggle for the set-top box; key 1 is sent whether turning on or off.
				if(stbPowerState == "开机"){
					stbSwitchButton.setImageResource(R.mipmap.icon_key_switch);
					stbPowerState = "关机";
				}else {
					stbSwitchButton.setImageResource(R.mipmap.icon_key_switch_off);
					stbPowerState = "开机";
				}
				keyCode = "1";
				break;

			case R.id.iv_tv_mute:
				if(tvMuteState == "静音"){
					tvMuteButton.setImageResource(R.mipmap.icon_key_mute);
					tvMuteState = "音量";
				}else {
					tvMuteButton.setImageResource(R.mipmap.icon_key_mute_off);
					tvMuteState = "静音";
				}
				keyCode = "15";
				break;
			case R.id.iv_tv_switch:
				if(tvPowerState == "开机" ){
					tvSwitchButton.setImageResource(R.mipmap.icon_key_switch);
					tvPowerState = "关机";
				}else {
					tvSwitchButton.setImageResource(R.mipmap.icon_key_switch_off);
					tvPowerState = "开机";
				}
				keyCode = "1";
				break;
			case R.id.iv_tv_av:
				// Switches between the "av" and "tv" icons; key 2 is sent each time.
				if(tvInputState == "av"){
					tvAvButton.setImageResource(R.mipmap.icon_tv);
					tvInputState = "tv";
				}else {
					tvAvButton.setImageResource(R.mipmap.icon_av);
					tvInputState = "av";
				}
				keyCode = "2";
				break;
			case R.id.ac_power:    //空调开关机
				// The state is flipped before the lookup, so the key id matches the new power
				// state with the current mode, fan speed, wind direction and temperature.
				if (acPowerState.equals("关机")) {
					acPowerState = "开机";
					acPowerButton.setImageResource(R.mipmap.icon_key_switch);
				} else {
					acPowerState = "关机";
					acPowerButton.setImageResource(R.mipmap.icon_key_switch_off);

				}

				// The returned string must be a decimal number for the parseInt at the end of
				// onClick.
				keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				break;
			case R.id.ac_up:    //上一个模式
				// Steps the mode back by one, for example index 2 becomes 1. At index 0, or at -1
				// from initAcState, it jumps to index 4.
				if ((modeIndex < (modeNames.length + 1)) && (modeIndex > 0)) {
					modeIndex = modeIndex - 1;
				} else {modeIndex = 4;}

				acModeText.setText(modeNames[modeIndex]);
				acMode = acModeText.getText().toString();

				keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				break;
			case R.id.ac_plus:   //温度减一
				// Reads the first two characters as the temperature, so the text must start with a
				// two-digit number, for example "25℃". The value never goes below 16: "25℃"
				// becomes "24℃", and at "16℃" nothing changes and no key is sent.
				if ((Integer.parseInt(acTemperatureText.getText().toString().substring(0, 2))) > 16) {
					acTemperatureText.setText((new String(String.valueOf("" + (Integer.parseInt(acTemperatureText.getText()
							.toString().substring(0, 2)) - 1)))) + "℃");
					acTemperature = acTemperatureText.getText().toString();

					keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				} else {return;}

				break;
			case R.id.ac_down:     //下一个模式
				// Steps the mode forward and wraps at the end. With five names, index 3 becomes 4
				// and index 4 becomes 0.
				if ((modeIndex < ((modeNames.length - 1)))) {
					modeIndex = modeIndex + 1;
				} else {modeIndex = 0;}

				acModeText.setText(modeNames[modeIndex]);
				acMode = acModeText.getText().toString();

				keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				break;
			case R.id.ac_minus:   //温度加一
				// Raises the temperature by one up to a maximum of 30, for example "29℃" becomes
				// "30℃". At 30 nothing changes and no key is sent.
				if (Integer.parseInt(acTemperatureText.getText().toString().substring(0, 2)) < 30) {
					acTemperatureText.setText((new String(String.valueOf("" + (Integer.parseInt(acTemperatureText.getText()
							.toString().substring(0, 2)) + 1)))) + "℃");
					acTemperature = acTemperatureText.getText().toString();

					keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				} else {return;}
				break;
			case R.id.ac_winddirection:    //风向
				// Cycles wind direction forward. With three names, index 2 wraps to 0.
				if (windIndex < (windNames.length - 1)) {
					windIndex = windIndex + 1;
				} else {windIndex = 0;}
				acWindText.setText(windNames[windIndex]);
				acWind = acWindText.getText().toString();

				keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				break;
			case R.id.ac_airvolume:    //风量
				// Cycles fan speed the same way: at the last index it wraps to 0.
				if (volumeIndex < (volumeNames.length - 1)) {
					volumeIndex = volumeIndex + 1;
				} else { volumeIndex = 0; }
				acVolumeText.setText(volumeNames[volumeIndex]);
				acVolume = acVolumeText.getText().toString();

				keyCode = RemoteDBHelper.getInstance().getRemoteNum(acPowerState, acMode, acVolume, acWind, acTemperature);
				break;

			// Exit buttons return before sendKey, so leaving the screen sends no key.
			case R.id.iv_ac_exit: //退出键
				onNavigateBack();
				return;

			// Digits 1 to 9 send ids 3 to 11 and digit 0 sends 12. The TV page uses the same ids,
			// so only devtype tells the devices apart.
			case R.id.iv_stb_number1:
				keyCode = "3";
				break;
			case R.id.iv_stb_number2:
				keyCode = "4";
				break;
			case R.id.iv_stb_number3:
				keyCode = "5";
				break;
			case R.id.iv_stb_number4:
				keyCode = "6";
				break;
			case R.id.iv_stb_number5:
				keyCode = "7";
				break;
			case R.id.iv_stb_number6:
				keyCode = "8";
				break;
			case R.id.iv_stb_number7:
				keyCode = "9";
				break;
			case R.id.iv_stb_number8:
				keyCode = "10";
				break;
			case R.id.iv_stb_number9:
				keyCode = "11";
				break;
			case R.id.iv_stb_number0:
				keyCode = "12";
				break;
			case R.id.iv_stb_back:
				keyCode = "13";
				break;
			case R.id.iv_stb_back1:
				keyCode = "26";
				break;
			case R.id.iv_stb_ok:
				keyCode = "23";
				break;
			// The plain and "_type" variants of OK and the arrows send the same ids.
			case R.id.iv_stb_ok_type:
				keyCode = "23";
				break;
			case R.id.iv_stb_up:
				keyCode = "19";
				break;
			case R.id.iv_stb_down:
				keyCode = "20";
				break;
			case R.id.iv_stb_left:
				keyCode = "21";
				break;
			case R.id.iv_stb_right:
				keyCode = "22";
				break;
			case R.id.iv_stb_up_type:
				keyCode = "19";
				break;
			case R.id.iv_stb_down_type:
				keyCode = "20";
				break;
			case R.id.iv_stb_left_type:
				keyCode = "21";
				break;
			case R.id.iv_stb_right_type:
				keyCode = "22";
				break;
			case R.id.iv_stb_quit:
				keyCode = "14";
				break;
			case R.id.iv_stb_minus:
				keyCode = "17";
				break;
			case R.id.iv_stb_plus:
				keyCode = "18";
				break;
			case R.id.iv_stb_menu:
				keyCode = "16";
				break;
			case R.id.iv_stb_video:
				keyCode = "29";
				break;
			case R.id.iv_stb_down_channel:
				keyCode = "24";
				break;
			case R.id.iv_stb_up_channel:
				keyCode = "25";
				break;
			case R.id.iv_stb_red:
				keyCode = "32";
				break;
			case R.id.iv_stb_green:
				keyCode = "33";
				break;
			case R.id.iv_stb_yellow:
				keyCode = "34";
				break;
			case R.id.iv_stb_blue:
				keyCode = "35";
				break;
			case R.id.iv_stb_advance:
				keyCode = "28";
				break;
			case R.id.iv_stb_stop:
				keyCode = "31";
				break;
			case R.id.iv_stb_suspend:
				keyCode = "30";
				break;
			case R.id.iv_stb_play:
				keyCode = "27";
				break;
			case R.id.iv_stb_exit: //退出键
				onNavigateBack();
				return;

			// TV keys repeat the set-top box id table.
			case R.id.iv_tv_number1:
				keyCode = "3";
				break;
			case R.id.iv_tv_number2:
				keyCode = "4";
				break;
			case R.id.iv_tv_number3:
				keyCode = "5";
				break;
			case R.id.iv_tv_number4:
				keyCode = "6";
				break;
			case R.id.iv_tv_number5:
				keyCode = "7";
				break;
			case R.id.iv_tv_number6:
				keyCode = "8";
				break;
			case R.id.iv_tv_number7:
				keyCode = "9";
				break;
			case R.id.iv_tv_number8:
				keyCode = "10";
				break;
			case R.id.iv_tv_number9:
				keyCode = "11";
				break;
			case R.id.iv_tv_number0:
				keyCode = "12";
				break;
			case R.id.iv_tv_back:
				keyCode = "13";
				break;
			case R.id.iv_tv_back1:
				keyCode = "26";
				break;
			case R.id.iv_tv_ok:
				keyCode = "23";
				break;
			case R.id.iv_tv_ok_type:
				keyCode = "23";
				break;
			case R.id.iv_tv_up:
				keyCode = "19";
				break;
			case R.id.iv_tv_left:
				keyCode = "21";
				break;
			case R.id.iv_tv_right:
				keyCode = "22";
				break;
			case R.id.iv_tv_up_type:
				keyCode = "19";
				break;
			case R.id.iv_tv_down_type:
				keyCode = "20";
				break;
			case R.id.iv_tv_left_type:
				keyCode = "21";
				break;
			case R.id.iv_tv_right_type:
				keyCode = "22";
				break;
			case R.id.iv_tv_quit:
				keyCode = "14";
				break;
			case R.id.iv_tv_minus:
				keyCode = "17";
				break;
			case R.id.iv_tv_plus:
				keyCode = "18";
				break;
			case R.id.iv_tv_menu:
				keyCode = "16";
				break;
			case R.id.iv_tv_video:
				keyCode = "29";
				break;
			case R.id.iv_tv_up_channel:
				keyCode = "25";
				break;
			case R.id.iv_tv_down_channel:
				keyCode = "24";
				break;
			case R.id.iv_tv_red:
				keyCode = "32";
				break;
			case R.id.iv_tv_green:
				keyCode = "33";
				break;
			case R.id.iv_tv_yellow:
				keyCode = "34";
				break;
			case R.id.iv_tv_blue:
				keyCode = "35";
				break;
			case R.id.iv_tv_advance:
				keyCode = "28";
				break;
			case R.id.iv_tv_stop:
				keyCode = "31";
				break;
			case R.id.iv_tv_suspend:
				keyCode = "30";
				break;
			case R.id.iv_tv_play:
				keyCode = "27";
				break;
			case R.id.iv_tv_exit: //退出键
				onNavigateBack();
				return;
			// Custom keys 1 to 8 send ids 36 to 43.
			case R.id.iv_tv_custom1:
				keyCode = "36";
				break;
			case R.id.iv_tv_custom2:
				keyCode = "37";
				break;
			case R.id.iv_tv_custom3:
				keyCode = "38";
				break;
			case R.id.iv_tv_custom4:
				keyCode = "39";
				break;
			case R.id.iv_tv_custom5:
				keyCode = "40";
				break;
			case R.id.iv_tv_custom6:
				keyCode = "41";
				break;
			case R.id.iv_tv_custom7:
				keyCode = "42";
				break;
			case R.id.iv_tv_custom8:
				keyCode = "43";
				break;
			// Unknown ids keep keyCode from the previous click, so that value is sent again.
			default:
				break;
		}

		// Reached by every case that breaks out of the switch; keyCode must hold a decimal string
		// here or parseInt throws.
		sendKey(Integer.parseInt(keyCode));
	}

	/**
	 * Builds {"device": {"id", "gateway", "command": {"devtype", "keyid"}}}; for example, digit 5
	 * on the TV page gives devtype 2 and keyid 7.
	 */
	private void sendKey(int keyid) {

		MessageHead head = new MessageHead(App.getInstance().getSession(), "3003");

		JSONObject cmd = new JSONObject();

		// Uses deviceType as it stands at send time, which is the page visible when the button was
		// tapped.
		cmd.put("devtype", deviceType);
		cmd.put("keyid", keyid);
		JSONObject dev = new JSONObject();
		dev.put("id", remoteDevice.getId());
		dev.put("gateway", remoteDevice.getGatewayId());
		dev.put("command", cmd);

		JSONObject container = new JSONObject();
		container.put("device", dev);

		// Passes the JSON and the device's gateway id to the shared GatewayClient instance for
		// this activity.
		GatewayClient.getInstance(currentActivity).handleDeviceReport(container, remoteDevice.getGatewayId());
	}

	@Override
	public void onResponse(String message) {
		super.onResponse(message);

		EntityContainer container = GatewayParser.parseGateway(message);
		// A null parse result is ignored; otherwise any non-zero head status is passed to
		// ToastHelper.showError.
		if (container !=null && container.getHead().getStatus() != 0) {
			ToastHelper.showError(currentActivity, container.getHead().getStatus());
		}

	}

}
