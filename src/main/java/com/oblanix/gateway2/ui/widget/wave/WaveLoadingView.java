/*
 * Draws a square or circular gauge: each frame, onDraw rebuilds the outline and a sine-edged fill
 * whose level follows progressValue, clips the fill to the outline, strokes the border, then draws
 * the two optional titles. Setters only store a value and invalidate; the wave moves because
 * onDraw schedules its own next frame while the view is attached and visible.
 */
package com.oblanix.gateway2.ui.widget.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A shape filled up to the progress (0..100) with a moving sine wave, with a title in the centre and
 * one under it.
 */
public class WaveLoadingView extends View {
    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int progressValue = 50;
    private int amplitudeRatio = 50;
    /**
     * The default wave colour has alpha 0x80, so it is half transparent.
     */
    private int waveColor = Color.parseColor("#8000A0E8");
    private int borderColor = Color.WHITE;
    private String centerTitle;
    private String bottomTitle;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shape = new Path();
    private final Path wave = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setTextSize(sp(36));
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setColor(Color.WHITE);
        bottomPaint.setTextSize(sp(14));
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setProgressValue(int progressValue) {
        // Clamped to 0..100, so the fill level stays within the shape.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    /** Wave height, 1..100 thousandths of the view's height. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public void setBottomTitleSize(float sizeSp) {
        bottomPaint.setTextSize(sp(sizeSp));
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the side or the radius, less the stroke width, which keeps the stroked border
        // inside the view.
        float half = size / 2 - borderPaint.getStrokeWidth();
        shape.reset();
        if (shapeType == ShapeType.CIRCLE) {
            shape.addCircle(cx, cy, half, Path.Direction.CW);
        } else {
            shape.addRect(cx - half, cy - half, cx + half, cy + half, Path.Direction.CW);
        }

        // Progress 0 puts the level at the bottom edge and 100 at the top; with cy 150, half 100
        // and progress 50 it is 150, the centre.
        float level = cy + half - 2 * half * progressValue / 100f;
        // Scaled by the shorter side: size 300 at ratio 50 gives a 15px swing above and below the
        // level.
        float amplitude = size * amplitudeRatio / 1000f;
        // One full phase turn every 2000 ms of uptime; as the phase grows the crests move left.
        double phase = (SystemClock.uptimeMillis() % 2000) / 2000.0 * 2 * Math.PI;
        wave.reset();
        wave.moveTo(cx - half, cy + half);
        // Samples every 4px across the shape, one full sine period over its width; the last sample
        // may fall short of the right edge, which the following lineTo covers.
        for (float x = cx - half; x <= cx + half; x += 4) {
            wave.lineTo(x, (float) (level + amplitude * Math.sin(2 * Math.PI * (x - cx + half) / (2 * half) + phase)));
        }
        wave.lineTo(cx + half, cy + half);
        wave.close();
        canvas.save();
        // Clipping to the outline gives the fill the circle's shape; the border is drawn after
        // restore so it is not clipped.
        canvas.clipPath(shape);
        wavePaint.setColor(waveColor);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        borderPaint.setColor(borderColor);
        canvas.drawPath(shape, borderPaint);

        if (centerTitle != null) {
            canvas.drawText(centerTitle, cx, cy - (centerPaint.ascent() + centerPaint.descent()) / 2, centerPaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, cx, cy + half * 0.6f, bottomPaint);
        }
        // Repaints every 40 ms, about 25 frames a second, and stops once the view is detached or
        // not visible.
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
