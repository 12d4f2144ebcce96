/*
 * A ListView that reports the combined height of all its rows, instead of a scrolled window, by
 * replacing the height spec in onMeasure.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AddWeatherListView extends ListView {

    public AddWeatherListView(Context context) {
        super(context);
    }

    public AddWeatherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddWeatherListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure at full height so the list can sit inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);
        // A measure spec keeps its mode in the top two bits, so the size is shifted right by two
        // to fit the remaining bits; with AT_MOST, ListView then measures every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
