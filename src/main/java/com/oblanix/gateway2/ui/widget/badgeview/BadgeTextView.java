/*
 * Paints on top of the normal TextView content: onDraw lets TextView draw first, then adds a
 * filled red circle with the count centred in white. setBadgeCount stores the number and
 * invalidates the view, so the badge changes on the next draw.
 */
package com.oblanix.gateway2.ui.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView with a red count badge at its top right corner; a count of 0 hides the badge. */
public class BadgeTextView extends TextView {
    private int badgeCount;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        countPaint.setColor(Color.WHITE);
        countPaint.setTextAlign(Paint.Align.CENTER);
        // 10 scaled pixels, so the count follows the user's font size setting.
        countPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        invalidate();
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Negative counts hide the badge as well.
        if (badgeCount <= 0) {
            return;
        }
        String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
        // The larger of 0.8 times the text size and half the label width plus 4 pixels, so wide
        // labels such as "99+" still fit; text size 20 with a label 30 wide gives max(16, 19) =
        // 19.
        float radius = Math.max(countPaint.getTextSize() * 0.8f, countPaint.measureText(text) / 2 + 4);
        // Placed 1.5 radii right of the view's horizontal centre, not at its right edge, with the
        // top of the circle 2 pixels below the view's top.
        float cx = getWidth() / 2f + radius * 1.5f;
        float cy = radius + 2;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        // Ascent is negative, so shifting the baseline by half of descent plus ascent centres the
        // glyphs on cy.
        canvas.drawText(text, cx, cy - (countPaint.descent() + countPaint.ascent()) / 2, countPaint);
    }
}
