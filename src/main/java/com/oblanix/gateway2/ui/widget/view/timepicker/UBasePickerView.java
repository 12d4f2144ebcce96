/*
 * Wraps a title-less Dialog whose window is pinned to the bottom edge at full width and holds a
 * white FrameLayout; subclasses add their views to contentContainer and callers drive the dialog
 * through show, dismiss, isShowing and setCancelable.
 */
package com.oblanix.gateway2.ui.widget.view.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;

/** A panel at the bottom of the screen; subclasses put their views into contentContainer. */
public class UBasePickerView {
    protected final Context context;
    protected ViewGroup contentContainer;
    private final Dialog dialog;

    public UBasePickerView(Context context) {
        this.context = context;
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * One flag covers both the back key and touches outside the panel; returns this for chaining.
     */
    public UBasePickerView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** True when the field holds more than blanks; otherwise shakes the field and returns false. */
    public boolean isNotNullAndAnimation(EditText editText) {
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
            return true;
        }
        // Shakes by moving 10px right and back: CycleInterpolator(5) repeats the move five times
        // over 500 ms, one cycle per 100 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        editText.startAnimation(shake);
        return false;
    }
}
