/*
 * Lets the user set upper and lower temperature and humidity thresholds for a humiture device
 * received in the intent. Each threshold is switched on or off by tapping its icon and set with
 * its seek bar. initViews maps the stored device values to bar positions. The seek bar listeners
 * and onClick hold each max at or above its min while both are on. Leaving the screen writes the
 * enabled values back to the device and to the matching device in App's groups, or, if none is on,
 * offers preset defaults. The selected state of the four icons is the only record of which
 * thresholds are on.
 */
package com.oblanix.gateway2.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;
import com.oblanix.gateway2.process.model2.HumitureDevice;
import com.oblanix.gateway2.ui.base.BaseDeviceActivity;

public class SceneHumitureActivity extends BaseDeviceActivity implements View.OnClickListener {

    private ImageView tempMaxIcon;
    private ImageView tempMinIcon;
    private ImageView humMaxIcon;
    private ImageView humMinIcon;

    private SeekBar tempMaxBar;
    private SeekBar tempMinBar;
    private SeekBar humMaxBar;
    private SeekBar humMinBar;

    /**
     * Committed bar positions in progress units, set when a drag ends and also by initViews and
     * onClick; applyValues converts these, not the live progress, back to device units.
     */
    private int tempMaxValue;
    private int tempMinValue;
    private int humMaxValue;
    private int humMinValue;

    /**
     * Live bar positions, updated on every progress change including programmatic setProgress
     * calls; the listeners compare these to keep min from passing max during a drag.
     */
    private int humMaxProgress;
    private int humMinProgress;
    private int tempMaxProgress;
    private int tempMinProgress;

    private boolean modified = false;
    private HumitureDevice humitureDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_humiture);
        // syncCachedDevice later copies the edited thresholds from this object onto the matching
        // device in App's device groups.
        humitureDevice = (HumitureDevice) getIntent().getSerializableExtra("device");
        device = humitureDevice;

        setupToolbarTitle(humitureDevice.getName());

        initViews();
        initListeners();
    }

    private void initViews() {
        tempMaxIcon = (ImageView) findViewById(R.id.img_scene_humiture_tempmax);
        tempMinIcon = (ImageView) findViewById(R.id.img_scene_humiture_tempmin);
        humMaxIcon = (ImageView) findViewById(R.id.img_scene_humiture_hummax);
        humMinIcon = (ImageView) findViewById(R.id.img_scene_humiture_hummin);

        tempMaxBar = (SeekBar) findViewById(R.id.seekbar_scene_humiture_tempmax);
        tempMinBar = (SeekBar) findViewById(R.id.seekbar_scene_humiture_tempmin);
        humMaxBar = (SeekBar) findViewById(R.id.seekbar_scene_humiture_hummax);
        humMinBar = (SeekBar) findViewById(R.id.seekbar_scene_humiture_hummin);

        // Humidity 20 to 100 maps to progress 0 to 80, e.g. 70 becomes 50. A value outside the
        // range, such as the 65535 that applyValues writes for an off threshold, leaves the
        // progress and value at 0 and the icon unselected.
        if (humitureDevice.getHummax() >= 20 && humitureDevice.getHummax() <= 100) {
            humMaxProgress = humitureDevice.getHummax() - 20;
            humMaxValue = humitureDevice.getHummax() - 20;
            humMaxIcon.setSelected(true);
        }else {
            humMaxProgress = 0;
        }
        if (humitureDevice.getHummin() >= 20 && humitureDevice.getHummin() <= 100) {
            humMinProgress = humitureDevice.getHummin() - 20;
            humMinValue = humitureDevice.getHummin() - 20;
            humMinIcon.setSelected(true);
        }else {
            humMinProgress = 0;
        }
        // Temperature -10 to 40 maps to progress 0 to 50 by adding 10, e.g. 25 becomes 35; the
        // first test is tempmax >= -10 written with the offset applied.
        if (humitureDevice.getTempmax() + 10 >= 0 && humitureDevice.getTempmax() <= 40) {
            tempMaxProgress = humitureDevice.getTempmax() + 10;
            tempMaxValue = humitureDevice.getTempmax() + 10;
            tempMaxIcon.setSelected(true);
        }else {
            tempMaxProgress = 0;
        }
        if (humitureDevice.getTempmin() + 10 >= 0 && humitureDevice.getTempmin() <= 40) {
            tempMinProgress = humitureDevice.getTempmin() + 10;
            tempMinValue = humitureDevice.getTempmin() + 10;
            tempMinIcon.setSelected(true);
        }else {
            tempMinProgress = 0;
        }

        // The listeners are attached only afterwards in initListeners, so these initial
        // setProgress calls do not run the clamping logic.
        humMaxBar.setProgress(humMaxProgress);
        humMinBar.setProgress(humMinProgress);
        tempMaxBar.setProgress(tempMaxProgress);
        tempMinBar.setProgress(tempMinProgress);

    }

    private void initListeners() {
        tempMaxIcon.setOnClickListener(this);
        tempMinIcon.setOnClickListener(this);
        humMaxIcon.setOnClickListener(this);
        humMinIcon.setOnClickListener(this);

        tempMaxBar.setOnSeekBarChangeListener(tempMaxListener);
        tempMinBar.setOnSeekBarChangeListener(tempMinListener);
        humMaxBar.setOnSeekBarChangeListener(humMaxListener);
        humMinBar.setOnSeekBarChangeListener(humMinListener);
    }

    @Override
    public void onClick(View v) {
        // Before toggling, if the committed max lies below the committed min while the other
        // threshold of the pair is on, the max is raised (or the min lowered) to meet it.
        // setProgress also fires that bar's listener, which updates its live progress.
        switch (v.getId()) {
            case R.id.img_scene_humiture_tempmax:
                if (tempMaxValue < tempMinValue && tempMinIcon.isSelected()) {
                    tempMaxBar.setProgress(tempMinProgress);
                    tempMaxValue = tempMinValue;
                }
                // Inverts the state; the clamping above runs whether this tap turns the threshold
                // on or off.
                tempMaxIcon.setSelected(tempMaxIcon.isSelected() ? false : true);
                break;
            case R.id.img_scene_humiture_tempmin:
                if (tempMaxValue < tempMinValue && tempMaxIcon.isSelected()) {
                    // The min bar is moved to the committed max value here, not to the live max
                    // progress.
                    tempMinBar.setProgress(tempMaxValue);
                    tempMinValue = tempMaxValue;
                }
                tempMinIcon.setSelected(tempMinIcon.isSelected() ? false : true);
                break;
            case R.id.img_scene_humiture_hummax:
                if (humMaxValue < humMinValue && humMinIcon.isSelected()) {
                    humMaxBar.setProgress(humMinProgress);
                    humMaxValue = humMinValue;
                }
                humMaxIcon.setSelected(humMaxIcon.isSelected() ? false : true);
                break;
            case R.id.img_scene_humiture_hummin:
                if (humMaxValue < humMinValue && humMaxIcon.isSelected()) {
                    humMinBar.setProgress(humMaxValue);
                    humMinValue = humMaxValue;
                }
                humMinIcon.setSelected(humMinIcon.isSelected() ? false : true);
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        // At least one threshold must be on to leave normally. applyValues must run before
        // syncCachedDevice, because the sync copies whatever the device object holds at that
        // moment.
        if(tempMaxIcon.isSelected() || tempMinIcon.isSelected() || humMaxIcon.isSelected() || humMinIcon.isSelected()){
            applyValues();
            syncCachedDevice();
            super.onNavigateBack();
        }else {
            // With none on, the screen stays open unless the dialog's confirm button sets
            // defaults.
            showNoThresholdDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same threshold check instead of finishing directly.
        onNavigateBack();
    }


    /**
     * While both temperature thresholds are on, dragging max below the live min snaps it back,
     * e.g. with min at 30 a drag to 25 resets it to 30. The inner setProgress re-enters
     * onProgressChanged with the clamped value, which then passes the check.
     */
    private SeekBar.OnSeekBarChangeListener tempMaxListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tempMaxProgress = progress;
            if (tempMinProgress > tempMaxProgress && tempMaxIcon.isSelected() && tempMinIcon.isSelected()) {
                seekBar.setProgress(tempMinProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Committed only when a touch ends, so programmatic moves leave tempMaxValue
            // unchanged.
            tempMaxValue = seekBar.getProgress();
        }
    };

    /**
     * Mirror of the max listener: the min is held down to the live max while both temperature
     * thresholds are on.
     */
    private SeekBar.OnSeekBarChangeListener tempMinListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tempMinProgress = progress;
            if (tempMinProgress > tempMaxProgress && tempMinIcon.isSelected() && tempMaxIcon.isSelected()) {
                seekBar.setProgress(tempMaxProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tempMinValue = seekBar.getProgress();
        }

    };

    /**
     * Humidity counterparts of the temperature listeners, with the same clamping and
     * commit-on-release behavior.
     */
    private SeekBar.OnSeekBarChangeListener humMinListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            humMinProgress = progress;
            if (humMinProgress > humMaxProgress && humMinIcon.isSelected() && humMaxIcon.isSelected()) {
                seekBar.setProgress(humMaxProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            humMinValue = seekBar.getProgress();
        }
    };

    private SeekBar.OnSeekBarChangeListener humMaxListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            humMaxProgress = progress;
            if (humMinProgress > humMaxProgress && humMaxIcon.isSelected() && humMinIcon.isSelected()) {
                seekBar.setProgress(humMinProgress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            humMaxValue = seekBar.getProgress();
        }
    };


    /**
     * Converts progress back to device units, the reverse of the mapping in
     * initViews; for example, temperature progress 35 becomes 25. A threshold that is
     * off is written as 65535.
     */
    private void applyValues() {
        if (tempMaxIcon.isSelected()) {
            humitureDevice.setTempmax(tempMaxValue - 10);
        } else {
            humitureDevice.setTempmax(65535);
        }
        if (tempMinIcon.isSelected()) {
            humitureDevice.setTempmin(tempMinValue - 10);
        } else {
            humitureDevice.setTempmin(65535);
        }
        // Humidity adds back the 20 offset, e.g. progress 50 becomes 70.
        if (humMaxIcon.isSelected()) {
            humitureDevice.setHummax(humMaxValue + 20);
        } else {
            humitureDevice.setHummax(65535);
        }
        if (humMinIcon.isSelected()) {
            humitureDevice.setHummin(humMinValue + 20);
        } else {
            humitureDevice.setHummin(65535);
        }
    }

    /**
     * Matches on both id and gateway id and copies the four thresholds onto every match; the cast
     * assumes any such match is a HumitureDevice.
     */
    public void syncCachedDevice() {
        for (DeviceGroup group : App.getInstance().getDeviceGroups()) {
            for (Device d : group.getDevices()) {
                if (d.getId() == humitureDevice.getId() && d.getGatewayId().equals(humitureDevice.getGatewayId())) {
                    ((HumitureDevice) d).setTempmax(humitureDevice.getTempmax());
                    ((HumitureDevice) d).setTempmin(humitureDevice.getTempmin());
                    ((HumitureDevice) d).setHummax(humitureDevice.getHummax());
                    ((HumitureDevice) d).setHummin(humitureDevice.getHummin());
                }
            }
        }
    }

    public void showNoThresholdDialog() {

        // Cancel only closes the dialog and stays on the screen. Confirm writes defaults in device
        // units (temperature 20 to 30, humidity 40 to 70), syncs the cache and leaves through the
        // base onNavigateBack. That skips this class's override, so the threshold check does not
        // run again.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).
            setTitleText(getString(R.string.scene_humi_choose)).
            setContentText("").setConfirmText(getString(R.string.addirm))
            .setCancelText(getString(R.string.cancel)).
                setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();

                    }
                }).
                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        humitureDevice.setTempmax(30);
                        humitureDevice.setTempmin(20);
                        humitureDevice.setHummax(70);
                        humitureDevice.setHummin(40);
                        syncCachedDevice();
                        SceneHumitureActivity.super.onNavigateBack();
                    }
                }).show();
    }
}
