/*
 * Groups a RecyclerView's device list under section headers: getItemOffsets opens a gap above each
 * row whose tag differs from the previous row's, onDraw paints the header into that gap, and
 * onDrawOver paints the tag of the topmost visible row at the top of the list over everything
 * else. All three read mDatas by adapter position, so it has to stay in step with the adapter's
 * data.
 */
package com.oblanix.gateway2.ui.widget.view.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblanix.gateway2.configs.App;
import com.oblanix.gateway2.process.model.Gateway;
import com.oblanix.gateway2.process.model2.Device;
import com.oblanix.gateway2.process.model2.DeviceGroup;

import java.util.List;

/**
 * Draws a title over the first device of each run of devices that share a tag, and keeps the tag of
 * the topmost row pinned at the top of the list. The tag is the device's group name when its
 * suspension type is 0, its gateway's name when it is 1.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private List<Device> mDatas;
    private final int titleHeight;
    private final int textLeft;
    private final Paint background = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuspensionDecoration(Context context, List<Device> datas) {
        this.mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // Header height and text inset in pixels, for example 60 and 24 at density 2.
        titleHeight = (int) (30 * density);
        textLeft = (int) (12 * density);
        background.setColor(Color.parseColor("#EEEEEE"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setmDatas(List<Device> datas) {
        this.mDatas = datas;
    }

    /**
     * Any suspension type other than 1 goes by group; a missing gateway or group yields an empty
     * tag, so adjacent such devices form one run whose header shows no text.
     */
    private String getTag(int position) {
        Device device = mDatas.get(position);
        if (device.getSuspensionType() == 1) {
            Gateway gateway = App.getInstance().getGateway(device.getGatewayId());
            return gateway == null ? "" : gateway.getName();
        }
        DeviceGroup group = App.getInstance().findGroupOfDevice(device.getId(), device.getGatewayId());
        return group == null ? "" : group.getName();
    }

    /**
     * Position 0 always starts a run; any other row starts one when its tag differs from the row
     * above, compared with equals.
     */
    private boolean startsRun(int position) {
        return position == 0 || !getTag(position).equals(getTag(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Positions outside mDatas, such as NO_POSITION (-1) for a row being removed, get no gap.
        if (position >= 0 && position < mDatas.size() && startsRun(position)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position >= 0 && position < mDatas.size() && startsRun(position)) {
                // The header sits directly above the child's top margin, inside the gap reserved
                // by getItemOffsets.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - titleHeight, getTag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next run's title pushes the pinned one up as it arrives.
        if (position + 1 < mDatas.size() && !getTag(position).equals(getTag(position + 1))
                && first.getBottom() < top + titleHeight) {
            // With a 60px header, padding top 0 and the first row's bottom at 40, the header is
            // drawn from -20 to 40, so it slides off as the next run's header reaches it.
            top = first.getBottom() - titleHeight;
        }
        drawTitle(c, parent, top, getTag(position));
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, background);
        // Centres the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent puts the baseline below the middle by half the glyph height.
        float baseline = top + titleHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
        c.drawText(tag, parent.getPaddingLeft() + textLeft, baseline, textPaint);
    }
}
