/*
 * Adapts the platform NumberPicker change callback to a listener typed with NumberPickerView,
 * wrapping it so it receives this view rather than the base-class picker.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A NumberPicker whose change listener is handed this view type. */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Null clears the listener instead of being wrapped.
        super.setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
