package com.oblanix.gateway2.ui.widget.chart;

/** A window over chart values: x from left to right, y from bottom up to top. */
public class Viewport {
    /**
     * The fields are public and changed in place; a copy made by the copy constructor does not
     * follow later changes.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public Viewport(Viewport v) {
        set(v.left, v.top, v.right, v.bottom);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    /**
     * y grows upward, so with top 10 and bottom 2 the height is 8.
     */
    public float height() {
        return top - bottom;
    }
}
