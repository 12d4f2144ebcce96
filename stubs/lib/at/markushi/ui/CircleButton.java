// Stand-in for CircleButton of the at.markushi.ui library (not served): an ImageView drawn on a
// filled circle, darker while pressed.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    /**
     * The stub's colours are fixed, while the library's CircleButton takes its fill colour from
     * the cb_color attribute.
     */
    private static final int COLOR = Color.rgb(0x3F, 0x8F, 0xD2);
    private static final int PRESSED_COLOR = Color.rgb(0x2A, 0x62, 0x91);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? PRESSED_COLOR : COLOR);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
