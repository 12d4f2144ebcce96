/*
 * Shows a color ring image with a draggable marker and reports the ring pixel under the marker as
 * a color. Measuring takes the size from the ring image and sets the center and the marker
 * position. Touch moves the marker, clamped to a circle inside the ring, and redraws. Lifting the
 * finger reads the pixel under the marker and passes it to the color listener. setHS places the
 * marker from hue and saturation values, and the marker image is freed on detach and loaded again
 * on attach.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.oblanix.gateway2.R;

public class ColorPickerView extends View {

    /**
     * Marker image drawn centered on mLeftSelectPoint.
     */
    private Bitmap mLeftBitmap;

    /**
     * Ring image; because it is drawn at its own size from the origin, its pixel coordinates equal
     * view coordinates.
     */
    private Bitmap bitmapTemp;

    private Paint mBitmapPaint;

    private int mWidth;
    private Point centerPoint;
    private int length;
    private Point mLeftSelectPoint;
    private int mHeight;
    /**
     * Half the marker width, truncated by integer division before widening (41 px wide gives 20),
     * so drawing at point minus radius centers the marker.
     */
    private float mLeftBitmapRadius;
    private OnColorChangedListener mChangedListener;
    private OnTouch mOnTouch;
    private Context mContext;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        bitmapTemp = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_rgb_color_ring);
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_rgb_target);
        mLeftBitmapRadius = mLeftBitmap.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The target rect equals the bitmap size, so the ring is drawn 1:1 and touch points can
        // index its pixels directly.
        canvas.drawBitmap(bitmapTemp, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
        canvas.drawBitmap(mLeftBitmap, mLeftSelectPoint.x - mLeftBitmapRadius, mLeftSelectPoint.y - mLeftBitmapRadius, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Size always comes from the ring bitmap, so centerPoint and the clamp radius follow the
        // image size, not the measured view size.
        mWidth = bitmapTemp.getWidth();
        mHeight = bitmapTemp.getHeight();

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            //都是wrap_content
            setMeasuredDimension(mWidth, mHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //此时控件的高度为精确值 设置为该值
            setMeasuredDimension(mWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //此时控件的宽度为精确值 设置为该值
            setMeasuredDimension(widthSize, mHeight);
        } else {
            //宽高都为精确值
            setMeasuredDimension(widthSize, heightSize);
        }

        // Each measure pass resets the center and puts the marker back at (mWidth/2, mWidth/2),
        // which is the center for a square ring image.
        centerPoint = new Point(mWidth / 2, mHeight / 2);
        mLeftSelectPoint = new Point((mWidth / 2), (mWidth / 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Called on every event, DOWN included, before the action is examined.
        mOnTouch.onTouch();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is truncated to int; the clamp radius is mWidth/2-12, so a 600 px
                // image gives 288, and a touch 300 px from the center is moved onto that circle
                // along the line from the center.
                length = getLength(event.getX(), event.getY(), centerPoint.x, centerPoint.y);
                if (length <= mWidth / 2-12) {
                    mLeftSelectPoint.set((int) event.getX(), (int) event.getY());
                } else {
                    //更新点1
                    mLeftSelectPoint = getBorderPoint(centerPoint, new Point((int) event.getX(), (int) event.getY()), mWidth / 2-12);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                length = getLength(event.getX(), event.getY(), centerPoint.x, centerPoint.y);
                if (length <= mWidth / 2-12) {
                    mLeftSelectPoint.set((int) event.getX(), (int) event.getY());
                } else {
                    //更新点
                    mLeftSelectPoint = getBorderPoint(centerPoint, new Point((int) event.getX(), (int) event.getY()), mWidth / 2-12);
                }
                // The pixel is read from the ring image at the marker point, which is valid
                // because of the 1:1 drawing.
                int mCenterBitmapColor = bitmapTemp.getPixel(mLeftSelectPoint.x, mLeftSelectPoint.y);
                invalidate();
                mChangedListener.onColorChanged(mCenterBitmapColor);
                break;
        }
        // Returning true for DOWN as well keeps the gesture, so MOVE and UP events keep arriving.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The marker bitmap recycled at a detach is loaded again for drawing.
        if (mLeftBitmap.isRecycled()) {
            mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_rgb_target);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the marker image is freed here; the ring image stays loaded.
        if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }
        super.onDetachedFromWindow();

    }

    public void setOnColorChangedListenner(OnColorChangedListener l) {
        mChangedListener = l;
    }

    public void setOnTouchListenner(OnTouch touchListenner) {
        this.mOnTouch = touchListenner;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnTouch {
        void onTouch();
    }

    /**
     * hue and sat use a 0..254 scale: hue 127 becomes 180°, putting the marker left of the center,
     * and sat 254 becomes half the image width, without the 12 px inset used by touch.
     */
    public void setHS(int hue, int sat) {
        //角度
        //饱和度占 大圆半径的百分比
        mLeftSelectPoint = radiusAngleToCoordinate(hue / 254.0 * 360.0, sat / 254.0 * (bitmapTemp.getWidth() / 2));
        invalidate();
    }

    /**
     * 极坐标点转换直角坐标系点
     *
     * @param angle  角度
     * @param radius 极径
     */
    private Point radiusAngleToCoordinate(double angle, double radius) {
        // y is subtracted because screen y grows downward, so angles run counterclockwise on
        // screen and 90° points straight up.
        int x = (int) (centerPoint.x + Math.cos(angle * Math.PI / 180) * radius);
        int y = (int) (centerPoint.y - Math.sin(angle * Math.PI / 180) * radius);
        return new Point(x, y);
    }

    /**
     * 根据两点坐标计算两点距离的函数
     */
    public int getLength(float x1, float y1, float x2, float y2) {
        // Truncates toward zero, so 287.9 becomes 287.
        return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * 根据圆心坐标，和半径，以及外部一点，获得外部点与圆的最近点（即：外部点与圆心连线，和圆的交叉点坐标）
     */
    public Point getBorderPoint(Point centerPoint, Point touch, int radius) {
        // Angle in radians, in the range -π..π, measured in screen coordinates.
        float radian = getRadian(centerPoint, touch);

        int pointX = centerPoint.x + (int) (radius * Math.cos(radian));

        // Adds the sine rather than subtracting it, which matches getRadian's screen orientation
        // where negative angles point up.
        int pointY = centerPoint.y + (int) (radius * Math.sin(radian));

        return new Point(pointX, pointY);

    }

    /**
     * 根据圆心 ，求被测点的弧度
     */
    public float getRadian(Point centerPoint, Point touchPoint) {

        float lenA = touchPoint.x - centerPoint.x;

        float lenB = touchPoint.y - centerPoint.y;

        float lenC = (float) Math.sqrt(lenA * lenA + lenB * lenB);

        // acos only yields 0..π, so the sign is restored from y; a touch straight above the center
        // gives lenA 0, acos π/2, negated to -π/2, and getBorderPoint then returns (cx, cy -
        // radius).
        float radian = (float) Math.acos(lenA / lenC);

        if (touchPoint.y < centerPoint.y) {

            radian = -1 * radian;

        }

        return radian;

    }
}
