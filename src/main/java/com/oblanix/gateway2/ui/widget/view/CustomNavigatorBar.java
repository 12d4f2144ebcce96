/*
 * Builds a title bar in code: an image pinned to each side and a 17sp text centred between them,
 * each with a generated id. When inflated from a layout it reads the text and the two drawables
 * from platform attributes and applies them. Built from code alone, all three stay empty until
 * set. Callers reach the parts through the click-listener setters, setMidText and the getters.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a left image, a centred text and a right image. A layout gives them with the platform
 * attributes android:text, android:drawableLeft and android:drawableRight.
 */
public class CustomNavigatorBar extends RelativeLayout {
    /**
     * The TypedArray indexes 0, 1 and 2 read below follow the order of this array.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.drawableLeft, android.R.attr.drawableRight};
    private final ImageView leftImage;
    private final TextView midText;
    private final ImageView rightImage;

    public CustomNavigatorBar(Context context) {
        this(context, null);
    }

    public CustomNavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels, used as padding on every side of both images, so each tap area is larger
        // than its drawable.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        leftImage = addImage(pad, ALIGN_PARENT_LEFT);

        midText = new TextView(context);
        midText.setId(View.generateViewId());
        midText.setGravity(Gravity.CENTER);
        midText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Wraps its width but fills the height, so Gravity.CENTER also centres the text vertically
        // in the bar.
        LayoutParams mid = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mid.addRule(CENTER_IN_PARENT);
        addView(midText, mid);

        rightImage = addImage(pad, ALIGN_PARENT_RIGHT);

        if (attrs != null) {
            // A missing attribute gives null text or a null drawable, which leaves that view
            // empty.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            midText.setText(a.getText(0));
            leftImage.setImageDrawable(a.getDrawable(1));
            rightImage.setImageDrawable(a.getDrawable(2));
            // A TypedArray must be recycled once read.
            a.recycle();
        }
    }

    /**
     * Creates an image padded on every side, pins it with the given RelativeLayout rule at full
     * bar height, adds it to the bar and returns it.
     */
    private ImageView addImage(int pad, int rule) {
        ImageView image = new ImageView(getContext());
        image.setId(View.generateViewId());
        image.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(image, params);
        return image;
    }

    public void setLeftImageOnClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public void setRightImageOnClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setMidText(String text) {
        midText.setText(text);
    }

    public ImageView getLeftImageView() {
        return leftImage;
    }

    public TextView getMidText() {
        return midText;
    }
}
