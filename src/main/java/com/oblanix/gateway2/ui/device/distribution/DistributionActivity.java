/*
 * Hosts three tabs for a power distribution device (home, power and security info) in a ViewPager
 * and relays gateway replies to them. Every tab fragment gets the same "device" entry in its
 * arguments. onResponse maps each successful reply, by method code, to an EventBus TextPair
 * holding a bus key and the raw reply; the fragment subscribed to that key does the parsing. The
 * toolbar is rebuilt on each page change so that its right-hand button acts for the current tab.
 * On tab 0 it opens a dialog that sends a line's name, power and current; on tab 2 it opens
 * DistributionCheckAlarm.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.ToastHelper;
import com.oblanix.gateway2.process.model.EntityContainer;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.deserializer.GatewayParser;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.dialog.ui.DialogBuilder;
import com.dialog.ui.DialogViewHolder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;

public class DistributionActivity extends BaseActivity {

    /**
     * Device from the launching intent, passed to each tab and used for the line parameter call.
     */
    DeviceInfo device;

    DistributionPowerFragment powerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);

        powerFragment = new DistributionPowerFragment();

        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        // Tab order fixes the positions that updateToolbar checks: 0 home, 1 power, 2 security
        // info. The adapter creates each fragment from its class and bundle.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("首页", DistributionHomeFragment.class, new Bundler().putSerializable("device", device).get())
                .add("电量", DistributionPowerFragment.class, new Bundler().putSerializable("device", device).get())
                .add("安全信息", DistributionAlarmFragment.class, new Bundler().putSerializable("device", device).get())
                .create());


        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        // The listener below reacts to page changes, so the toolbar for the starting tab is built
        // here.
        updateToolbar(0);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateToolbar(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResponse(final String response) {

        // Only status 0 replies are forwarded. Each of the three method codes becomes a bus key,
        // and any other code is dropped here. The post runs on the UI thread, where
        // DistributionAlarmFragment's MAIN-mode subscriber picks up "bus_update_alarm".
        EntityContainer container = GatewayParser.parseGateway(response);
        if (container != null) {
            if (container.getHead().getStatus() == 0) {

                if (container.getHead().getMethod().equals("3073")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TextPair("bus_update_power", response));
                        }
                    });
                } else if (container.getHead().getMethod().equals("3074")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TextPair("bus_update_alarm", response));
                        }
                    });
                } else if (container.getHead().getMethod().equals("3006")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new TextPair("bus_update_home", response));
                        }
                    });
                }

            } else {
                // A nonzero status shows an error toast instead of notifying any tab.
                ToastHelper.showError(currentActivity, container.getHead().getStatus());
            }
        }

        // The base class sees every reply, including ones that did not parse.
        super.onResponse(response);
    }

    /**
     * Each call looks up the toolbar again, resets its navigation icon and title, and calls
     * setSupportActionBar again. It then replaces both click listeners, which capture tabIndex. An
     * index other than 0, 1 or 2 leaves the title and right-hand text as they were but still
     * rebinds the listeners.
     */
    private void updateToolbar(final int tabIndex) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_icon);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        TextView tv_right = (TextView) toolbar.findViewById(R.id.tv_right);
        if (tabIndex == 0) {
            tv_title.setText("智能家居");

            tv_right.setText("设置线路");
            tv_right.setVisibility(View.VISIBLE);
        } else if (tabIndex == 1) {
            tv_title.setText("电量");

            tv_right.setText("智能家居");
            // INVISIBLE hides the power tab's right button but keeps its space in the toolbar.
            tv_right.setVisibility(View.INVISIBLE);
        } else if (tabIndex == 2) {
            tv_title.setText("安全信息");

            tv_right.setText("漏报检测");
            tv_right.setVisibility(View.VISIBLE);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 opens a cancelable dialog for a new line's settings. Tab 2 starts
                // DistributionCheckAlarm with the device. Tab 1 does nothing.
                if (tabIndex == 0) {
                    final DialogBuilder dialog = DialogBuilder.with(DistributionActivity.this)
                            .setContentHolder(new DialogViewHolder(R.layout.dialog_distribution_settings)).setGravity(80).setCancelable(true).create();

                    dialog.show();
                    final View dialogView = dialog.getHolderView();

                    Button btn_sumbmit = (Button) dialogView.findViewById(R.id.btn_sumbmit);
                    btn_sumbmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Fields are checked in the order name, power, current. Only the first
                            // empty one gets an error, and the dialog stays open.
                            if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edt_line_name)).getText())) {
                                ((EditText) dialogView.findViewById(R.id.edt_line_name)).setError("参数不能为空");
                            } else if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edt_line_power)).getText())) {
                                ((EditText) dialogView.findViewById(R.id.edt_line_power)).setError("参数不能为空");
                            } else if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edt_line_current)).getText())) {
                                ((EditText) dialogView.findViewById(R.id.edt_line_current)).setError("参数不能为空");
                            } else {
                                String line_name = ((EditText) dialogView.findViewById(R.id.edt_line_name)).getText().toString();
                                // Text that is not a whole number within int range gets an error
                                // on its field, and the dialog stays open.
                                int line_power;
                                int line_current;
                                try {
                                    line_power = Integer.parseInt(((EditText) dialogView.findViewById(R.id.edt_line_power)).getText().toString());
                                } catch (NumberFormatException e) {
                                    ((EditText) dialogView.findViewById(R.id.edt_line_power)).setError("参数格式错误");
                                    return;
                                }
                                try {
                                    line_current = Integer.parseInt(((EditText) dialogView.findViewById(R.id.edt_line_current)).getText().toString());
                                } catch (NumberFormatException e) {
                                    ((EditText) dialogView.findViewById(R.id.edt_line_current)).setError("参数格式错误");
                                    return;
                                }

                                // The request is sent and the dialog closed only after both
                                // numbers parse. For example, power "1500" with current "x" marks
                                // the current field and sends nothing.
                                addLine(line_name, line_power, line_current);
                                dialog.dismiss();

                                // Once the dialog is gone, the soft keyboard is hidden using the
                                // activity window's token.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(DistributionActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                                }
                            }
                        }
                    });
                } else if (tabIndex == 2) {
                    Intent intent = new Intent(getApplicationContext(), DistributionCheckAlarm.class);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the line settings for this device. Current comes before power in the call, the reverse
     * of this method's parameter order.
     */
    private void addLine(String line_name, int line_power, int line_current) {

        GatewayClient.getInstance(getApplicationContext()).setDeviceParams(device.getId(), device.getGatewayId(), line_name, line_current, line_power);
    }

}
