package com.oblanix.gateway2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures its height with the largest AT_MOST size, so that all rows are shown.
 */

public class HeightGridView extends GridView {
  public HeightGridView(Context context,AttributeSet attrs){
    super(context,attrs);
  }

  public HeightGridView(Context context){
    super(context);
  }

  public HeightGridView(Context context,AttributeSet attrs,int defStyle){
    super(context,attrs,defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits. With
    // AT_MOST, GridView measures its full content height, so inside a scrolling parent every row
    // shows instead of one.
    int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, measureSpec);
  }
}
