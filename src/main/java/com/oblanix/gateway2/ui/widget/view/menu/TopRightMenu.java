/*
 * Collects menu items and settings through chained setters, then builds the whole popup in code on
 * each showAsDropDown: a rounded, dark, vertical list with one row per item, each an icon and
 * white text. A row tap calls the listener with that item's position and then closes the popup.
 * The built PopupWindow is kept so dismiss() can close it. Settings changed after a show take
 * effect only on the next show.
 */
package com.oblanix.gateway2.ui.widget.view.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A drop-down menu of icon and text rows; a tap reports the row's position and closes the menu. */
public class TopRightMenu {
    private final Activity activity;
    private final List<MenuItem> items = new ArrayList<>();
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 means keep the PopupWindow's default animation.
     */
    private int animationStyle = -1;
    private OnMenuItemClickListener listener;
    private PopupWindow popupWindow;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public TopRightMenu(Activity activity) {
        this.activity = activity;
    }

    public TopRightMenu setHeight(int height) {
        this.height = height;
        return this;
    }

    public TopRightMenu setWidth(int width) {
        this.width = width;
        return this;
    }

    public TopRightMenu setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public TopRightMenu addMenuItem(MenuItem item) {
        items.add(item);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new list and popup and stores it, so dismiss() acts on the most recent
     * one.
     */
    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(230, 40, 40, 40));
        background.setCornerRadius(4 * density);
        list.setBackground(background);
        for (int i = 0; i < items.size(); i++) {
            // Captured per row, so the listener receives the item's index in the order items were
            // added.
            final int position = i;
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Doubled right padding leaves extra space after the text.
            row.setPadding(pad, pad, 2 * pad, pad);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(items.get(i).getIcon());
            row.addView(icon, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView text = new TextView(activity);
            text.setText(items.get(i).getText());
            text.setTextColor(Color.WHITE);
            text.setPadding(pad, 0, 0, 0);
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(position);
                    }
                    // Closes the menu after the listener runs, and also when no listener is set.
                    dismiss();
                }
            });
            list.addView(row);
        }
        // focusable true lets the popup take touches and back presses.
        popupWindow = new PopupWindow(list, width, height, true);
        // A background drawable has to be set for outside touches to close the popup; the list's
        // own rounded background is what shows.
        popupWindow.setBackgroundDrawable(new GradientDrawable());
        popupWindow.setOutsideTouchable(true);
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // Offsets are in pixels from the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        return this;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
