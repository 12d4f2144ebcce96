/*
 * Wraps a PopupWindow built by PopupWindowBuilder, which collects the view and size and creates
 * the inner window only in create(). Showing can lower the host activity's window alpha to 0.7.
 * The dismiss listener set in create() restores it to 1 however the popup closes, whether through
 * dissmiss(), an outside tap or otherwise. The builder holds a single CustomPopWindow, and each
 * create() returns that same object.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** A PopupWindow around a given view; "background dark" dims the activity while it shows. */
public class CustomPopWindow {
    private final Context context;
    private PopupWindow popupWindow;
    /**
     * Read both when showing and when the popup closes, so dimming and restoring stay paired.
     */
    private boolean backgroundDark;

    private CustomPopWindow(Context context) {
        this.context = context;
    }

    /**
     * create() must have run first, since it builds popupWindow.
     */
    public void showAsDropDown(View anchor) {
        if (backgroundDark) {
            setWindowAlpha(0.7f);
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void dissmiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        // Dimming applies only when the context is an Activity; any other context leaves its
        // window untouched.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow popWindow;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) {
            popWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            popWindow.backgroundDark = dark;
            return this;
        }

        public CustomPopWindow create() {
            // A second create() replaces the inner window on the same returned object.
            final CustomPopWindow result = popWindow;
            // focusable true lets the popup take input and close on the back key.
            result.popupWindow = new PopupWindow(view, width, height, true);
            // A transparent background drawable is set so that outside touches can dismiss the
            // popup.
            result.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            result.popupWindow.setOutsideTouchable(true);
            result.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (result.backgroundDark) {
                        result.setWindowAlpha(1f);
                    }
                }
            });
            return result;
        }
    }
}
