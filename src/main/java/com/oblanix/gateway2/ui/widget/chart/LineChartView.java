/*
 * Maps data values to pixels through two Viewports. setLineChartData computes maximumViewport from
 * the extremes of every point and, while viewport calculation is on, copies it into
 * currentViewport. onDraw recomputes the content rectangle from padding, margin and text height,
 * then draws the axis line, the axis labels in range and each series, clipped to the content width
 * plus margins. Touch events go to the scale detector first, and to the scroll detector only while
 * no pinch is in progress. Both gestures build a new window and pass it through
 * setCurrentViewport, which clamps it to the maximum. The pixel conversions use the content
 * rectangle from the latest onDraw, so they depend on a draw having happened.
 */
package com.oblanix.gateway2.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

/**
 * A line chart: draws each series of its LineChartData (lines, filled area, points, point labels) and
 * the bottom axis labels inside its current viewport. The maximum viewport spans the data; the current
 * viewport is the part shown, and the user scrolls and zooms it within the maximum one.
 */
public class LineChartView extends View {
    private LineChartData data;
    /**
     * Bounds of all data points; top holds the largest y and bottom the smallest.
     */
    private final Viewport maximumViewport = new Viewport();
    /**
     * The window currently mapped onto the content rectangle, kept inside maximumViewport by
     * setCurrentViewport.
     */
    private final Viewport currentViewport = new Viewport();
    private boolean zoomEnabled = true;
    /**
     * HORIZONTAL locks y and VERTICAL locks x for both scroll and pinch; any other type moves
     * both.
     */
    private ZoomType zoomType = ZoomType.HORIZONTAL_AND_VERTICAL;
    private boolean viewportCalculationEnabled = true;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on each draw and read by the pixel conversions and the gesture handlers.
     */
    private final RectF content = new RectF();
    private final Path path = new Path();
    private final GestureDetector scroller;
    private final ScaleGestureDetector scaler;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // 11dp labels; this size also sets the height reserved above and below the content.
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed, or the detector reports no later scroll for
                // that gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                Viewport v = new Viewport(currentViewport);
                // Turns the pixel drag into value units: a 100-pixel drag across 500 pixels of
                // content showing 10 units moves the window by 2. dy is negated because pixel y
                // grows downward while value y grows upward.
                float moveX = horizontal() ? dx / content.width() * v.width() : 0;
                float moveY = vertical() ? -dy / content.height() * v.height() : 0;
                // Limits the move so the window stops at the maximum's edges and keeps its size;
                // without this, setCurrentViewport would cut the window and shrink it. With left
                // at 1 and the maximum left at 0, at most 1 unit of leftward move is allowed.
                moveX = Math.max(maximumViewport.left - v.left, Math.min(maximumViewport.right - v.right, moveX));
                moveY = Math.max(maximumViewport.bottom - v.bottom, Math.min(maximumViewport.top - v.top, moveY));
                v.set(v.left + moveX, v.top + moveY, v.right + moveX, v.bottom + moveY);
                setCurrentViewport(v);
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Inverted because spreading the fingers (factor above 1) has to narrow the
                // window; a factor of 2 halves its width.
                float scale = 1 / detector.getScaleFactor();
                Viewport v = new Viewport(currentViewport);
                if (horizontal()) {
                    // Each edge is scaled about the value under the pinch focus, so that value
                    // stays under the fingers; focus 5 in window 0..10 with scale 0.5 gives
                    // 2.5..7.5.
                    float focus = toValueX(detector.getFocusX());
                    v.left = focus - (focus - v.left) * scale;
                    v.right = focus + (v.right - focus) * scale;
                }
                if (vertical()) {
                    float focus = toValueY(detector.getFocusY());
                    v.bottom = focus - (focus - v.bottom) * scale;
                    v.top = focus + (v.top - focus) * scale;
                }
                setCurrentViewport(v);
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }

    /** While on, each new data set recomputes the maximum viewport from the data and shows all of it. */
    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    /** Shows the given window, cut down to the maximum viewport. */
    public void setCurrentViewport(Viewport v) {
        Viewport max = maximumViewport;
        // Each edge is clamped on its own, so a window reaching past the maximum is cut, not
        // shifted; top is taken with min and bottom with max because top holds the larger y.
        currentViewport.set(Math.max(v.left, max.left), Math.min(v.top, max.top),
                Math.min(v.right, max.right), Math.max(v.bottom, max.bottom));
        invalidate();
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        // When this is off, the maximum and current viewports keep whatever the caller set and are
        // not checked against the new data.
        if (viewportCalculationEnabled) {
            calculateMaximumViewport();
            currentViewport.set(maximumViewport.left, maximumViewport.top, maximumViewport.right, maximumViewport.bottom);
        }
        invalidate();
    }

    private void calculateMaximumViewport() {
        // Starts from inverted extremes so the first point sets all four bounds.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (LineSeries series : data.getLines()) {
            for (PointValue p : series.getValues()) {
                left = Math.min(left, p.getX());
                right = Math.max(right, p.getX());
                bottom = Math.min(bottom, p.getY());
                top = Math.max(top, p.getY());
            }
        }
        // left above right means no point was seen, whether there are no series or every series is
        // empty; the maximum then collapses to zero size.
        if (left > right) {
            maximumViewport.set(0, 0, 0, 0);
        } else {
            maximumViewport.set(left, top, right, bottom);
        }
    }

    private boolean horizontal() {
        return zoomType != ZoomType.VERTICAL;
    }

    private boolean vertical() {
        return zoomType != ZoomType.HORIZONTAL;
    }

    private float toPixelX(float x) {
        float w = currentViewport.width();
        // A window of zero width, as from a single point or no data, would divide by zero, so
        // every x is placed at the content's centre. Otherwise x 5 in window 0..10 over content
        // 20..520 gives 20 + 0.5 × 500 = 270.
        return w <= 0 ? content.centerX() : content.left + (x - currentViewport.left) / w * content.width();
    }

    private float toPixelY(float y) {
        float h = currentViewport.height();
        // Measured up from content.bottom because screen y grows downward; y 2 in window 0..4 over
        // content 10..410 gives 410 − 200 = 210.
        return h <= 0 ? content.centerY() : content.bottom - (y - currentViewport.bottom) / h * content.height();
    }

    private float toValueX(float px) {
        // Inverse of toPixelX, used to find the value under the pinch focus.
        return currentViewport.left + (px - content.left) / content.width() * currentViewport.width();
    }

    private float toValueY(float py) {
        return currentViewport.bottom + (content.bottom - py) / content.height() * currentViewport.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off or no data the chart acts as a plain view and leaves the gesture to the
        // parent.
        if (!zoomEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        // Stops scrolling parents from taking the gesture while a finger is down and releases them
        // on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
                && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        scaler.onTouchEvent(event);
        // The scroll detector is skipped during a pinch, so two-finger movement is not also read
        // as a drag.
        if (!scaler.isInProgress()) {
            scroller.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float textHeight = textPaint.getTextSize();
        float margin = 12 * density;
        // Reserves text height plus margin at the top and bottom, for point labels above and axis
        // labels below, and a margin at each side; with density 2 that is 22 plus 24, so the
        // content starts 46 pixels below the top padding.
        content.set(getPaddingLeft() + margin, getPaddingTop() + textHeight + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - textHeight - margin);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(data.getAxisColor());
        // The axis line sits half a margin below the content and reaches one margin past each
        // side.
        canvas.drawLine(content.left - margin, content.bottom + margin / 2, content.right + margin,
                content.bottom + margin / 2, paint);
        Axis axis = data.getAxisXBottom();
        if (axis != null && axis.hasLabels()) {
            textPaint.setColor(data.getAxisColor());
            for (AxisValue value : axis.getValues()) {
                // Labels outside the current window are skipped, not clipped, so scrolling makes
                // them appear and vanish whole.
                if (value.getValue() >= currentViewport.left && value.getValue() <= currentViewport.right) {
                    String label = value.getLabel() != null ? value.getLabel() : String.valueOf(value.getValue());
                    // The baseline sits half a margin above the bottom padding, inside the space
                    // reserved below the content.
                    canvas.drawText(label, toPixelX(value.getValue()), getHeight() - getPaddingBottom() - margin / 2, textPaint);
                }
            }
        }

        canvas.save();
        // Clips only horizontally, with a margin on each side so edge points and their labels are
        // not cut, while parts of lines scrolled past the window are hidden.
        canvas.clipRect(content.left - margin, 0, content.right + margin, getHeight());
        for (LineSeries series : data.getLines()) {
            drawSeries(canvas, series);
        }
        // Matches the save above, so drawing after the series is not clipped.
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, LineSeries series) {
        List<PointValue> values = series.getValues();
        // An empty series draws nothing; the fill below needs a first and a last point.
        if (values.isEmpty()) {
            return;
        }
        path.reset();
        // The path follows list order, not x order, so the line only runs left to right when the
        // values are sorted by x.
        for (int i = 0; i < values.size(); i++) {
            PointValue p = values.get(i);
            if (i == 0) {
                path.moveTo(toPixelX(p.getX()), toPixelY(p.getY()));
            } else {
                path.lineTo(toPixelX(p.getX()), toPixelY(p.getY()));
            }
        }
        if (series.isFilled()) {
            // The fill reaches down to the base value but stops at the window's bottom, so a
            // NEGATIVE_INFINITY base fills to the bottom edge of the content.
            float base = Math.max(data.getBaseValue(), currentViewport.bottom);
            float baseY = Math.min(toPixelY(base), content.bottom);
            // Works on a copy, so the closing segments of the fill are not part of the stroked
            // line.
            Path area = new Path(path);
            area.lineTo(toPixelX(values.get(values.size() - 1).getX()), baseY);
            area.lineTo(toPixelX(values.get(0).getX()), baseY);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(series.getColor());
            // Set after setColor, which replaces the alpha with the colour's own; 64 of 255 is
            // about a quarter opacity.
            paint.setAlpha(64);
            canvas.drawPath(area, paint);
        }
        if (series.hasLines()) {
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width is given in dp and scaled by density here.
            paint.setStrokeWidth(series.getStrokeWidth() * density);
            paint.setColor(series.getColor());
            canvas.drawPath(path, paint);
        }
        // Also sets the label offset, so labels keep their distance even when points are hidden.
        float radius = series.getPointRadius() * density;
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(series.getColor());
        for (PointValue p : values) {
            float x = toPixelX(p.getX());
            float y = toPixelY(p.getY());
            if (series.hasPoints()) {
                paint.setColor(series.getPointColor());
                if (series.getPointShape() == ValueShape.SQUARE) {
                    canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
                } else {
                    canvas.drawCircle(x, y, radius, paint);
                }
            }
            if (series.hasLabels()) {
                String label = p.getLabel() != null ? p.getLabel() : String.valueOf(p.getY());
                // The baseline sits the point radius plus 4dp above the point; with no label set,
                // the y value itself is printed.
                canvas.drawText(label, x, y - radius - 4 * density, textPaint);
            }
        }
    }
}
