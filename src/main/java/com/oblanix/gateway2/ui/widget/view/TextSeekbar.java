/*
 * Draws the current progress as text centred above the thumb, after the normal seek bar drawing.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/** A SeekBar that writes its progress above the thumb. */
public class TextSeekbar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSeekbar(Context context) {
        this(context, null);
    }

    public TextSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // Reserves 1.5 times the text size at the top, or keeps a larger existing top padding, so
        // the text has room.
        int top = (int) (textPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), top), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect thumb = getThumb() == null ? null : getThumb().getBounds();
        // Thumb bounds are relative to the track, so left padding minus the thumb offset moves
        // them into view coordinates; without a thumb the text is centred.
        float x = thumb == null ? getWidth() / 2f : getPaddingLeft() - getThumbOffset() + thumb.centerX();
        // A baseline one text size down from the top puts the digits inside the reserved padding.
        canvas.drawText(String.valueOf(getProgress()), x, textPaint.getTextSize(), textPaint);
    }
}
