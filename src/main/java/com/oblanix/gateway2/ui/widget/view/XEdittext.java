/*
 * Catches touch releases over the right compound drawable and passes them to the listener instead
 * of the normal EditText handling.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** An EditText that reports taps on its right compound drawable. */
public class XEdittext extends EditText {
    private DrawableRightListener drawableRightListener;

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public XEdittext(Context context) {
        super(context);
    }

    public XEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.drawableRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right-hand one.
        Drawable right = getCompoundDrawables()[2];
        // The hit area is the drawable's width just inside the right padding; releases elsewhere,
        // or with no drawable or no listener, go to EditText as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && right != null && drawableRightListener != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            drawableRightListener.onDrawableRightClick(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
