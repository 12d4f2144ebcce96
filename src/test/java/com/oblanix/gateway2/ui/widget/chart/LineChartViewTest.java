/*
 * Checks LineChartView's viewport rules under Robolectric. With calculation on, setting data makes
 * the maximum viewport span every series. With calculation switched off, a requested current
 * viewport is held inside that maximum, and both viewports stay unchanged when new data arrives.
 */
package com.oblanix.gateway2.ui.widget.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineChartViewTest {

    private static LineChartData hours(int count, float y) {
        List<PointValue> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each y rises by one per hour. For hours(24, 5) the main series runs from y 5 to y 28
            // over x 0 to 23, which gives the maximum's top and right.
            points.add(new PointValue(i, y + i, 0));
        }
        // The helper point at (0, 2) lies below every main point, so it alone sets the maximum's
        // bottom to 2.
        List<PointValue> helper = Arrays.asList(new PointValue(0, 2, 0));
        return new LineChartData(Arrays.asList(new LineSeries(points), new LineSeries(helper)));
    }

    /** The trend screen's sequence: data, calculation off, then the last five hours shown. */
    @Test
    public void viewportSpansTheDataAndShowsOnlyWhatLiesInIt() {
        LineChartView chart = new LineChartView(RuntimeEnvironment.getApplication());
        chart.setLineChartData(hours(24, 5));
        Viewport max = chart.getMaximumViewport();
        assertEquals(0, max.left, 0);
        assertEquals(23, max.right, 0);
        assertEquals(2, max.bottom, 0);
        assertEquals(28, max.top, 0);

        chart.setViewportCalculationEnabled(false);
        Viewport v = new Viewport(max);
        v.bottom = 0;
        v.left = 24 - 5;
        chart.setCurrentViewport(v);
        Viewport shown = chart.getCurrentViewport();
        assertEquals(19, shown.left, 0);
        assertEquals(23, shown.right, 0);
        // The requested bottom of 0 lies outside the maximum, whose bottom is 2, so the shown
        // viewport is kept at 2.
        assertEquals(2, shown.bottom, 0);

        chart.setLineChartData(hours(3, 0));
        // With calculation off, three new points leave the maximum viewport's right at 23.
        assertEquals(23, chart.getMaximumViewport().right, 0);
        assertEquals(19, chart.getCurrentViewport().left, 0);
    }
}
