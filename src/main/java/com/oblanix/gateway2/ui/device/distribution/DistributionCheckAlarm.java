/*
 * Manages a device's leak check: the user chooses a one-off manual check or a monthly automatic
 * check, and the screen shows when the last check ran. onCreate reads the DeviceInfo from the
 * intent, wires the views, builds the time picker and then asks the gateway for the current mode.
 * The reply arrives in onResponse, which selects the matching radio button and fills in the
 * last-check text. Every command goes through GatewayClient with the device id and its gateway id.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.alibaba.fastjson.JSON;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.oblanix.gateway2.ui.device.distribution.model.DistributionStatus;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.dialog.log.AnalyticsHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import worker8.com.github.radiogroupplus.RadioGroupPlus;

public class DistributionCheckAlarm extends BaseActivity {

	RadioGroupPlus radioGroup;

	CircleButton startCheckButton;

	TextView checkTipView;

	TextView lastCheckTimeView;

	TextView btnCheckTime;

	TimePickerView timePicker;
	/**
	 * Taken from the "device" intent extra; every gateway call here reads its ids, so it must be
	 * present before any button is used.
	 */
	DeviceInfo device;

	/**
	 * Codes sent to setCheckMode and compared with the mode in the "3072" reply; any reply mode
	 * other than 2 is shown as manual.
	 */
	public final int MODE_AUTO = 2;
	public final int MODE_CHECK = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribution_check_alarm);
		device = (DeviceInfo) getIntent().getSerializableExtra("device");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.back_icon);
		toolbar.setTitle("漏报检测");
		setSupportActionBar(toolbar);
		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_title);
		toolbarTitle.setText("漏报检测");

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		radioGroup = (RadioGroupPlus) findViewById(R.id.radio_group_plus);
		startCheckButton = (CircleButton) findViewById(R.id.img_start_check);
		checkTipView = (TextView) findViewById(R.id.textView28);
		lastCheckTimeView = (TextView) findViewById(R.id.tv_last_check_time);


		radioGroup.setOnCheckedChangeListener(new RadioGroupPlus.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroupPlus group, @IdRes int checkedId) {
				updateModeViews();
			}
		});
		startCheckButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only sends the start command; nothing on this screen changes here.
				GatewayClient.getInstance(getApplicationContext()).startLeakCheck(device.getId(), device.getGatewayId());

			}
		});


		btnCheckTime = (TextView) findViewById(R.id.btn_check_time);
		btnCheckTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// timePicker is built by initTimePicker() later in onCreate, before any click can
				// arrive; the chosen time is sent from its select callback.
				timePicker.show(v, false);//弹出时间选择器
			}
		});

		RadioButton auto_radio = (RadioButton) findViewById(R.id.rb_auto_check);
		auto_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing the automatic mode only swaps the visible controls; no mode is sent
				// until a time is picked.
				startCheckButton.setVisibility(View.INVISIBLE);
				checkTipView.setVisibility(View.INVISIBLE);
				btnCheckTime.setVisibility(View.VISIBLE);
			}
		});

		RadioButton check_radio = (RadioButton) findViewById(R.id.rb_check);
		check_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCheckButton.setVisibility(View.VISIBLE);
				checkTipView.setVisibility(View.VISIBLE);
				btnCheckTime.setVisibility(View.INVISIBLE);
				// The manual mode is sent at once, with 0 in the time argument that the automatic
				// mode fills with seconds from the start of the month.
				GatewayClient.getInstance(getApplicationContext()).setCheckMode(device.getId(), device.getGatewayId(), MODE_CHECK, 0);

			}
		});


		// The mode query is sent last, after every listener and the picker are in place.
		initTimePicker();
		requestCheckMode();
	}

	public void requestCheckMode() {
		// Only sends the query; the answer is handled by the "3072" branch of onResponse.
		GatewayClient.getInstance(getApplicationContext()).queryCheckMode(device.getId(), device.getGatewayId());
	}


	@Override
	protected void onResponse(final String response) {
		AnalyticsHandler.log(response);
		// Only replies whose head status is 0 and whose method is "3072" change this screen; a
		// null parse or any other reply goes straight on to super.onResponse, which runs for every
		// response.
		final EntityContainer gatewayMessage = GatewayParser.parseGateway(response);
		if (gatewayMessage != null) {
			switch (gatewayMessage.getHead().getStatus()) {
				case 0:
					switch (gatewayMessage.getHead().getMethod()) {
						case "3072": //检测模式及上次检测时间
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The body is pulled out with fastjson and mapped with Gson,
									// inside runOnUiThread because it updates views.
									String bodyString = JSON.parseObject(response).getString("body");
									Gson gson = new Gson();
									DistributionStatus status = gson.fromJson(bodyString, DistributionStatus.class);

									// A null status, missing modes or any mode other than
									// MODE_AUTO selects the manual button.
									if (status != null && status.modes != null && status.modes.mode == MODE_AUTO) {
										radioGroup.check(R.id.rb_auto_check);
									} else {
										radioGroup.check(R.id.rb_check);
									}
									updateModeViews();
									// A missing status or a stored time of 0 means no check has
									// run yet.
									if (status == null || status.modes == null || status.modes.last_check_time == 0) {

										lastCheckTimeView.setText("尚未检测");
									}else {
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
										// last_check_time is in seconds; the 1000L factor turns it
										// into milliseconds in long arithmetic before the Date is
										// built.
										String time = sdf.format(new Date(status.modes.last_check_time*1000L));
										lastCheckTimeView.setText("上次检测时间："+time);
									}
								}
							});
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		super.onResponse(response);
	}


	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void updateModeViews() {
		if (R.id.rb_auto_check == radioGroup.getCheckedRadioButtonId()) {
			startCheckButton.setVisibility(View.INVISIBLE);
			checkTipView.setVisibility(View.INVISIBLE);
			btnCheckTime.setVisibility(View.VISIBLE);
		} else if (R.id.rb_check == radioGroup.getCheckedRadioButtonId()) {
			startCheckButton.setVisibility(View.VISIBLE);
			checkTipView.setVisibility(View.VISIBLE);
			btnCheckTime.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Only the day, hour and minute wheels are shown, matching the label order year to second.
	 * Calendar months are zero-based, so 0 and 11 are the first and last months of the range.
	 */
	private void initTimePicker() {
		Calendar selectedDate = Calendar.getInstance();//系统当前时间
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		startDate.set(2013, 0, 1);
		endDate.set(2020, 11, 31);

		timePicker = new TimePickerView.Builder(DistributionCheckAlarm.this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				DateFormat sdf = new SimpleDateFormat("dd号HH时mm分");
				btnCheckTime.setText("每月： "+ sdf.format(date)+"  执行");
				// 距每月起始的秒数
				int day = (date.getDate() - 1) * 24 * 3600 + date.getHours() * 3600 + date.getMinutes() * 60;
				// day is in seconds: the 15th at 08:30 gives 14*86400 + 8*3600 + 30*60 = 1240200,
				// sent with MODE_AUTO. Year and month are not used.
				GatewayClient.getInstance(getApplicationContext()).setCheckMode(device.getId(), device.getGatewayId(), MODE_AUTO, day);
			}
		})
				.setType(new boolean[]{false, false, true, true, true, false})
				.setCancelText("取消")//取消按钮文字
				.setSubmitText("确定")//确认按钮文字
				.setContentSize(18)
				.setSubCalSize(20)
				.setTitleText("")//标题文字
				.setOutSideCancelable(false)
				.isCyclic(true)
				.setTitleColor(getApplicationContext().getResources().getColor(R.color.pale_blue))
				.setSubmitColor(getApplicationContext().getResources().getColor(R.color.font_red))
				.setCancelColor(getApplicationContext().getResources().getColor(R.color.pale_blue))
				.setTitleBgColor(getApplicationContext().getResources().getColor(R.color.pickerview_timebtn_pre))
				.setBgColor(getApplicationContext().getResources().getColor(R.color.white))
				.setDate(selectedDate)
				.setRangDate(startDate, endDate)//起始终止年月日设定
				.setLabel("年", "月", "日", "时", "分", "秒")//设置默认单位
				.isCenterLabel(false)
				.isDialog(false)
				.build();
	}
}
