/*
 * Builds three NumberPicker wheels for hours, minutes and seconds under a Cancel/OK button row
 * inside the base bottom panel. OK turns the wheel values into a Date through getTime, passes it
 * to the listener if one is set, and dismisses; Cancel only dismisses. The listener may be set at
 * any time before OK is pressed.
 */
package com.oblanix.gateway2.ui.widget.view.timepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a time of day as hours, minutes and seconds. Mode 0 (a timing) starts at the current time,
 * mode 1 (a delay) at 00:00:00. OK hands today's date at the picked time to the listener.
 */
public class UTimePickerView extends UBasePickerView {
    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;
    private UOnTimeSelectListener listener;

    public enum Type {
        HOURS_MINS_SECOND
    }

    public interface UOnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    public UTimePickerView(Context context, Type type, int mode) {
        super(context);
        Calendar now = Calendar.getInstance();
        // Any mode other than 0 starts every wheel at zero; the Calendar is read once, so the
        // three starting values come from the same instant.
        hours = picker(23, mode == 0 ? now.get(Calendar.HOUR_OF_DAY) : 0);
        minutes = picker(59, mode == 0 ? now.get(Calendar.MINUTE) : 0);
        seconds = picker(59, mode == 0 ? now.get(Calendar.SECOND) : 0);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(hours);
        wheels.addView(minutes);
        wheels.addView(seconds);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTimeSelect(getTime());
                }
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        // Zero width with weight 1 splits the row into two equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(buttons);
        panel.addView(wheels);
        contentContainer.addView(panel);
    }

    /**
     * Values run from 0 to max inclusive, so 23 gives 24 hours and 59 gives 60 minutes or seconds.
     */
    private NumberPicker picker(int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public void setOnTimeSelectListener(UOnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the date at the moment OK is pressed and replaces its time with the wheel values:
     * wheels at 7, 5 and 30 give today at 07:05:30.000. Milliseconds are zeroed so the same pick
     * always yields an equal Date.
     */
    private Date getTime() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hours.getValue());
        time.set(Calendar.MINUTE, minutes.getValue());
        time.set(Calendar.SECOND, seconds.getValue());
        time.set(Calendar.MILLISECOND, 0);
        return time.getTime();
    }
}
