package com.oblanix.gateway2.ui.widget.navigationtabbar.behavior;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base behavior that turns nested-scroll callbacks into vertical direction and
 * accumulated-distance callbacks; subclasses decide what the child does.
 */
public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Running sum of unconsumed dy since the last change of sign; the sign of dy matches
     * scrollDirection.
     */
    private int scrollOffset = 0;
    /**
     * Running sum of pre-scroll dy since the last change of sign, tracked apart from scrollOffset.
     */
    private int preScrollOffset = 0;
    private int scrollDirection = ScrollDirection.SCROLL_NONE;
    private int flingDirection = ScrollDirection.SCROLL_NONE;

    /**
     * Source retention only: the annotation marks int parameters for lint and leaves nothing at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollDirection {
        public static final int SCROLL_DIRECTION_UP = 1;
        public static final int SCROLL_DIRECTION_DOWN = -1;
        public static final int SCROLL_NONE = 0;
    }

    /**
     * Default constructor for instantiating VerticalScrollingBehavior.
     */
    public VerticalScrollingBehavior() {
        super();
    }

    /**
     * Default constructor for inflating VerticalScrollingBehavior from layout.
     *
     * @param context The {@link Context}.
     * @param attrs   The {@link AttributeSet}.
     */
    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted; a purely horizontal scroll never reaches the
        // other callbacks.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Reset
        if ((dyUnconsumed > 0 && scrollOffset < 0) || (dyUnconsumed < 0 && scrollOffset > 0)) {
            scrollOffset = 0;
            scrollDirection = dyUnconsumed > 0 ? ScrollDirection.SCROLL_DIRECTION_UP : ScrollDirection.SCROLL_DIRECTION_DOWN;
        }
        // Added after the reset, so after a reversal the sum equals this dy. Example: offsets 30,
        // then dy -5 gives 0 - 5 = -5.
        scrollOffset += dyUnconsumed;

        // dyConsumed is passed as currentOverScroll, while the total is built from dyUnconsumed.
        onScrolledVertically(
                coordinatorLayout,
                (V) child,
                scrollDirection,
                dyConsumed,
                scrollOffset
        );
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        // Same reset rule as onNestedScroll, but on raw dy before the target consumes anything.
        // Positive dy is labelled SCROLL_DIRECTION_UP.
        if ((dy > 0 && preScrollOffset < 0) || (dy < 0 && preScrollOffset > 0)) {
            preScrollOffset = 0;
            flingDirection = dy > 0 ? ScrollDirection.SCROLL_DIRECTION_UP : ScrollDirection.SCROLL_DIRECTION_DOWN;
        }
        preScrollOffset += dy;

        // The pre-scroll direction is written into flingDirection, so a later fling overwrites it
        // and the reverse also holds.
        onPreScrollVertically(
                coordinatorLayout,
                (V) child,
                target,
                dx,
                dy,
                consumed,
                flingDirection
        );
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // Zero velocity counts as SCROLL_DIRECTION_DOWN, never SCROLL_NONE.
        flingDirection = velocityY > 0 ? ScrollDirection.SCROLL_DIRECTION_UP : ScrollDirection.SCROLL_DIRECTION_DOWN;
        // The subclass result decides whether the fling counts as consumed; the super result is
        // ignored.
        return onFlingVertically(coordinatorLayout, child, target, velocityX, velocityY, flingDirection);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        return super.onApplyWindowInsets(coordinatorLayout, child, insets);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout coordinatorLayout, V child) {
        return super.onSaveInstanceState(coordinatorLayout, child);
    }

    /**
     * Callback method of onNestedScroll from CoordinatorLayout.
     *
     * @param coordinatorLayout The {@link CoordinatorLayout}.
     * @param child             The child of the {@link View}.
     * @param direction         The direction of scrolling, so either it's
     *                          {@link ScrollDirection#SCROLL_DIRECTION_UP} or
     *                          {@link ScrollDirection#SCROLL_DIRECTION_DOWN}.
     * @param currentOverScroll The vertical distance consumed by the scrolling target.
     * @param totalOverScroll   The total ammount of overscroll applied during this touch scroll.
     */
    public abstract void onScrolledVertically(CoordinatorLayout coordinatorLayout, V child, @ScrollDirection int direction, int currentOverScroll, int totalOverScroll);

    /**
     * Callback method of onNestedPreScroll from CoordinatorLayout.
     */
    public abstract void onPreScrollVertically(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, @ScrollDirection int direction);

    /**
     * Callback method of onNestedFling from CoordinatorLayout.
     *
     * @param coordinatorLayout The {@link CoordinatorLayout}.
     * @param child             The child of the {@link View}.
     * @param direction         The direction of the fling, either it's
     *                          {@link ScrollDirection#SCROLL_DIRECTION_UP} or
     *                          {@link ScrollDirection#SCROLL_DIRECTION_DOWN}.
     * @return {@code true} if the fling was consumed.
     */
    protected abstract boolean onFlingVertically(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, @ScrollDirection int direction);
}
