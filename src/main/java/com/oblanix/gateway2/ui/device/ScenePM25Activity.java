/*
 * Lets the user pick a PM2.5 threshold from 0 to 999 with three single-digit pickers for hundreds,
 * tens and ones, starting from the device passed in the intent. Every digit change goes through
 * onValueChange into applyThreshold. applyThreshold rebuilds the number, recolors the background
 * and toolbar, and sets a quality label. It also writes the threshold both to this device object
 * and to the matching device in App's groups, so there is no separate save step on leaving.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.PM25Device;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;
import com.oblanix.gateway2.ui.widget.view.NumberPickerView;

public class ScenePM25Activity extends BaseDeviceActivity implements NumberPickerView.OnValueChangeListener {

    private NumberPickerView hundredsPicker;
    private NumberPickerView tensPicker;
    private NumberPickerView onesPicker;
    private LinearLayout container;
    private TextView stateText;
    private Toolbar toolbar2;

    /**
     * Last combined threshold, assigned only in applyThreshold; the local of the same name in
     * initViews shadows it.
     */
    private int threshold;
    private int hundreds;
    private int tens;
    private int ones;

    private PM25Device pm25Device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_pm25);

        pm25Device = (PM25Device) getIntent().getSerializableExtra("device");
        device = pm25Device;

        initViews();
        registerStatusReceiver();
    }

    private void initViews() {
        setupToolbarTitle(pm25Device.getName());
        hundredsPicker = (NumberPickerView) findViewById(R.id.np_1);
        tensPicker = (NumberPickerView) findViewById(R.id.np_2);
        onesPicker = (NumberPickerView) findViewById(R.id.np_3);
        container = (LinearLayout) findViewById(R.id.ll_container);
        stateText = (TextView) findViewById(R.id.tv_pm25_state);
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);

        hundredsPicker.setMaxValue(9);
        tensPicker.setMaxValue(9);
        onesPicker.setMaxValue(9);
        int threshold = pm25Device.getThreshold();
        // Splits the stored value into digits, e.g. 235 gives 2, 3 and 5; the % 10 keeps only the
        // last three digits, so 1234 would show as 234.
        hundreds = (threshold / 100) % 10;
        tens = (threshold / 10) % 10;
        ones = threshold % 10;
        hundredsPicker.setValue(hundreds);
        tensPicker.setValue(tens);
        onesPicker.setValue(ones);
        // Runs before the listeners are registered, so the starting value also sets colors and
        // label and is written back to the cache once.
        applyThreshold();
    }

    /**
     * 注册显示控件状态实时变化监听事件
     */
    private void registerStatusReceiver() {
        hundredsPicker.setOnValueChangedListener(this);
        tensPicker.setOnValueChangedListener(this);
        onesPicker.setOnValueChangedListener(this);
    }

    @Override
    protected void onNavigateBack() {
        super.onNavigateBack();
    }

    @Override
    public void onBackPressed() {
        // Runs the base navigate-back step, then the default back handling.
        onNavigateBack();
        super.onBackPressed();
    }

    /**
     * 根据阀值改变相关控件状态（如背景、文字描述等）
     */
    private void applyThreshold() {
        // e.g. digits 1, 2 and 0 give 120, which falls in the 100 to 149 band.
        threshold = hundreds * 100 + tens * 10 + ones;
        int c = colorForPm25(threshold);
        String s = labelForPm25(threshold);
        container.setBackgroundColor(c);
        toolbar2.setBackgroundColor(c);
        stateText.setText(s);
        pm25Device.setThreshold(threshold);
        updateSharedThreshold();
    }

    private int colorForPm25(int pm) {
        // The bands are below 50, 50 to 99, 100 to 149, 150 to 199, 200 to 299 and 300 up;
        // together they cover every int, so the -1 start value is always replaced.
        int color = -1;

        if (pm < 50) {
            color = ContextCompat.getColor(this, R.color.pm25_excellent);
        } else if (pm >= 50 && pm < 100) {
            color = ContextCompat.getColor(this, R.color.pm25_good);
        } else if (pm >= 100 && pm < 150) {
            color = ContextCompat.getColor(this, R.color.pm25_low);
        } else if (pm >= 150 && pm < 200) {
            color = ContextCompat.getColor(this, R.color.pm25_middle);
        } else if (pm >= 200 && pm < 300) {
            color = ContextCompat.getColor(this, R.color.pm25_high);
        } else if (pm >= 300) {
            color = ContextCompat.getColor(this, R.color.pm25_serious);
        }

        return color;
    }

    private String labelForPm25(int pm) {
        // Uses the same bands as colorForPm25, so the label and the color always belong to the
        // same band.
        String label = "";
        if (pm < 50) {
            label = getString(R.string.scene_pm_excellent);
        } else if (pm >= 50 && pm < 100) {
            label = getString(R.string.scene_pm_good);
        } else if (pm >= 100 && pm < 150) {
            label = getString(R.string.scene_pm_mild);
        } else if (pm >= 150 && pm < 200) {
            label = getString(R.string.scene_pm_moderate);
        } else if (pm >= 200 && pm < 300) {
            label = getString(R.string.scene_pm_serious);
        } else if (pm >= 300) {
            label = getString(R.string.scene_pm_extreme);
        }

        return label;
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        // The picker id selects which digit changed; the other two keep their last values.
        switch (picker.getId()) {
            case R.id.np_1:
                hundreds = newVal;
                break;
            case R.id.np_2:
                tens = newVal;
                break;
            case R.id.np_3:
                ones = newVal;
                break;
        }
        applyThreshold();
    }

    /**
     * Copies the threshold onto every cached device with the same id and gateway id; the cast
     * assumes any such match is a PM25Device.
     */
    public void updateSharedThreshold() {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device d : group.getDevices()) {
                if (d.getId() == pm25Device.getId() && d.getGatewayId().equals(pm25Device.getGatewayId())) {
                    ((PM25Device) d).setThreshold(pm25Device.getThreshold());
                }
            }
        }
    }
}
