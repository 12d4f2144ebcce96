/*
 * Draws a row of equal-width tab cells and tracks which one is selected. setModels copies the
 * given tabs into the bar's own list. A touch release maps its x position to a cell index and
 * passes it to setModelIndex, which stores the index, requests a redraw and calls the listener's
 * start and end callbacks. onDraw reads the stored index to fade the other tabs and underline the
 * selected one; it starts at -1, so no tab is selected until one is set or tapped.
 */
package com.oblanix.gateway2.ui.widget.navigationtabbar.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of tabs, each drawn as its icon over its title in the model's colour; the selected tab is
 * drawn opaque and underlined, the others faded. A tap selects that tab and tells the listener.
 */
public class NavigationTabBar extends View {
    private final List<TabModel> models = new ArrayList<>();
    /**
     * -1 means no selection; setModelIndex only stores an index that is in range for the list at
     * that moment, and setModels does not reset it.
     */
    private int modelIndex = -1;
    private OnTabSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once and used for the icon size, the gaps and the underline height.
     */
    private final float density;

    public interface OnTabSelectedListener {
        void onStartTabSelected(TabModel model, int index);

        void onEndTabSelected(TabModel model, int index);
    }

    public static class TabModel {
        private final Drawable icon;
        private final int color;
        private String title;

        TabModel(TabModelBuilder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
        }

        public String getTitle() {
            return title;
        }

        public static class TabModelBuilder {
            private final Drawable icon;
            private final int color;
            private String title;

            public TabModelBuilder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public TabModelBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public TabModel build() {
                return new TabModel(this);
            }
        }
    }

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted with the scaled density, so the title follows the user's font-size
        // setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setModels(ArrayList<TabModel> models) {
        this.models.clear();
        // Copies the entries, so later changes to the caller's list don't alter the bar.
        this.models.addAll(models);
        invalidate();
    }

    public void setOnTabBarSelectedIndexListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getModelIndex() {
        return modelIndex;
    }

    /** Selects a tab; with force false, selecting the current tab again does nothing. */
    public void setModelIndex(int index, boolean force) {
        // Out-of-range indexes are dropped here, so the listener never receives one.
        if (index < 0 || index >= models.size() || (index == modelIndex && !force)) {
            return;
        }
        modelIndex = index;
        invalidate();
        if (listener != null) {
            // Both callbacks fire straight after each other, with the same model and index.
            listener.onStartTabSelected(models.get(index), index);
            listener.onEndTabSelected(models.get(index), index);
        }
    }

    public float getBarHeight() {
        return getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (models.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each cell is width / count wide; example: width 300 with 3 tabs gives 100px cells,
            // so a release at x 250 maps to index 2.
            int index = (int) (event.getX() / (getWidth() / (float) models.size()));
            // The clamp turns a release at or past the right edge into the last tab, and one left
            // of zero into the first; force false makes a tap on the selected tab do nothing.
            setModelIndex(Math.min(Math.max(index, 0), models.size() - 1), false);
        }
        // Consumes every event while tabs exist, so the gesture's ACTION_UP reaches this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (models.isEmpty()) {
            return;
        }
        float cell = getWidth() / (float) models.size();
        float textHeight = paint.getTextSize();
        // The icon is at most 24dp, shrinks to the height left after the text and an 8dp margin,
        // and never goes below zero; example at density 2 with 40px text and height 120: min(48,
        // 120 - 40 - 16 = 64) = 48.
        int iconSize = (int) Math.max(0, Math.min(24 * density, getHeight() - textHeight - 8 * density));
        for (int i = 0; i < models.size(); i++) {
            TabModel model = models.get(i);
            int alpha = i == modelIndex ? 255 : 128;
            int cx = (int) (cell * i + cell / 2);
            // Centres the icon-and-title block vertically, with a 2dp gap counted into its height.
            int top = (int) ((getHeight() - iconSize - textHeight - 2 * density) / 2);
            if (model.icon != null) {
                model.icon.setBounds(cx - iconSize / 2, top, cx + iconSize / 2, top + iconSize);
                model.icon.setAlpha(alpha);
                model.icon.draw(canvas);
            }
            paint.setColor(model.color);
            // setColor also sets the alpha from the colour, so the fade has to be applied after
            // it.
            paint.setAlpha(alpha);
            if (model.title != null) {
                // drawText's y is the baseline, so the title's baseline sits one text height below
                // the icon's bottom.
                canvas.drawText(model.title, cx, top + iconSize + textHeight, paint);
            }
            if (i == modelIndex) {
                // The underline spans the middle half of the cell, 2dp tall against the bottom
                // edge, in the tab's colour at full alpha.
                canvas.drawRect(cell * i + cell / 4, getHeight() - 2 * density, cell * (i + 1) - cell / 4, getHeight(), paint);
            }
        }
    }
}
