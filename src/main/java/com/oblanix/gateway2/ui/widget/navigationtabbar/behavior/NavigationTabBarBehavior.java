/*
 * Hides the NavigationTabBar while content scrolls down and brings it back when content scrolls
 * up, by animating its Y translation between 0 and its height inside a CoordinatorLayout. Nested
 * scroll deltas pass through onNestedScroll and onScrollDirection to animateBarTo, which uses one
 * reused ViewPropertyAnimatorCompat on KitKat and later and a new ObjectAnimator before it. A
 * Snackbar or FloatingActionButton passed to onDependentViewChanged is stored, and the animation
 * listeners shift its bottom margin each frame so it moves with the bar. barHidden records the
 * last requested state, so repeated scrolls in one direction start no new animation.
 */
package com.oblanix.gateway2.ui.widget.navigationtabbar.behavior;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar.SnackbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.widget.navigationtabbar.ntb.NavigationTabBar;

@SuppressWarnings("unused")
public class NavigationTabBarBehavior extends VerticalScrollingBehavior<NavigationTabBar> {

    // Static member

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();

    // Members

    private ViewPropertyAnimatorCompat animator;
    /**
     * Used only below KitKat, and replaced by a new animator on every move.
     */
    private ObjectAnimator translationAnimator;
    /**
     * Last Snackbar seen. When set, its bottom margin follows the bar on each animation frame.
     */
    private SnackbarLayout snackbarLayout;
    private FloatingActionButton fab;

    /**
     * -1 until the first Snackbar is attached. Its height is recorded once and never refreshed.
     */
    private int snackbarHeight = -1;
    private float snackbarMargin = 0;

    /**
     * True after a hide was requested and false after a show. It is checked so that a hide or show
     * starts only on a change of direction.
     */
    private boolean barHidden;

    /**
     * Guards fabBottomMargin so the FAB's original bottom margin is read once; later reads would
     * pick up margins written by the animations.
     */
    private boolean fabMarginSet;
    private float fabMargin = 0;
    /**
     * Base bottom margin of the FAB. Each frame sets the FAB margin to this value minus the bar's
     * translation.
     */
    private float fabBottomMargin = 0;

    /**
     * When false, scroll events no longer move the bar, but showBarAnimated still can because it
     * forces the move.
     */
    private boolean autoHideEnabled = true;

    @SuppressWarnings("unused")
    public NavigationTabBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.NavigationTabBar);
        arr.recycle();

    }

    /**
     * Constructor to programmatically enable or disable auto hide
     *
     * @param autoHideEnabled - auto hide scrolling with true
     */
    public NavigationTabBarBehavior(boolean autoHideEnabled) {
        super();
        this.autoHideEnabled = autoHideEnabled;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, NavigationTabBar child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, NavigationTabBar child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, NavigationTabBar child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, NavigationTabBar child, View dependency) {
        // Each dependency change is offered to both attach methods, and each one ignores views of
        // the other type, so one call handles either a Snackbar or a FAB.
        attachSnackbar(child, dependency);
        attachFab(dependency);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onScrolledVertically(CoordinatorLayout coordinatorLayout, NavigationTabBar child, int direction, int currentOverScroll, int totalOverScroll) {
        // Do Nothing
    }

    @Override
    public void onPreScrollVertically(CoordinatorLayout coordinatorLayout, NavigationTabBar child, View target, int dx, int dy, int[] consumed, int scrollDirection) {
        // Do Nothing
    }

    /**
     * Returning false leaves flings unconsumed, so hiding and showing are driven only by
     * onNestedScroll.
     */
    @Override
    protected boolean onFlingVertically(CoordinatorLayout coordinatorLayout, NavigationTabBar child, View target, float velocityX, float velocityY, int scrollDirection) {
        return false;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, NavigationTabBar child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The sign of dyConsumed picks the direction: negative shows the bar and positive hides
        // it. Zero, as when the scroll is only unconsumed, changes nothing.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (dyConsumed < 0) {
            onScrollDirection(child, -1);
        } else if (dyConsumed > 0) {
            onScrollDirection(child, 1);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NavigationTabBar child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts a nested scroll whose axes are exactly vertical and leaves any other axes to the
        // superclass.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    private void onScrollDirection(NavigationTabBar navigationTabBar, int scrollDirection) {
        if (autoHideEnabled) {
            // Only a change of direction starts an animation: a hide needs the bar not hidden, and
            // a show needs it hidden. The hide target is the bar's full height, which moves it
            // down by its own height.
            if (scrollDirection == -1 && barHidden) {
                barHidden = false;
                animateBarTo(navigationTabBar, 0, false /* force */, true);
            } else if (scrollDirection == 1 && !barHidden) {
                barHidden = true;
                animateBarTo(navigationTabBar, navigationTabBar.getHeight(), false, true);
            }
        }
    }

    /**
     * Method to translate the bar animated
     *
     * @param navigationTabBar - the bar to move
     * @param translationY     - target translation, the bar height hides it, 0 shows it
     * @param force            - force to move the bar when autoHide is disabled
     * @param animate          - animation with true
     */
    @SuppressWarnings("SameParameterValue")
    private void animateBarTo(NavigationTabBar navigationTabBar, int translationY, boolean force, boolean animate) {
        if (autoHideEnabled || force) {
            // Below KitKat a fresh ObjectAnimator is built and started. From KitKat on, the single
            // property animator is reused, cancelled and retargeted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                animateTranslation(navigationTabBar, translationY, animate);
                translationAnimator.start();
            } else {
                setupPropertyAnimator(navigationTabBar, animate);
                animator.translationY(translationY).start();
            }
        }
    }

    /**
     * Creates or reconfigures the property animator of the bar
     *
     * @param child   - the bar to animate
     * @param animate - animation with true
     */
    private void setupPropertyAnimator(final NavigationTabBar child, boolean animate) {
        // The first call creates the animator and its margin listener, whose child stays fixed
        // from then on. Later calls only update the duration and cancel the running animation, so
        // the new translationY starts from the current position.
        if (animator == null) {
            animator = ViewCompat.animate(child);
            // A duration of 0 makes the move immediate when animate is false; otherwise it takes
            // 300 ms.
            animator.setDuration(animate ? 300 : 0);
            animator.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(View view) {
                    if (snackbarLayout != null && snackbarLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        // The Snackbar's bottom margin is the part of the bar still showing. With
                        // a bar height of 56 px and a translation of 20, the margin is 36; fully
                        // hidden at a translation of 56, it is 0.
                        snackbarMargin = child.getBarHeight() - view.getTranslationY();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarLayout.getLayoutParams();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) snackbarMargin);
                        snackbarLayout.requestLayout();
                    }
                    if (fab != null && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                        // The FAB moves down with the bar: a base margin of 72 px and a
                        // translation of 56 leave a margin of 16.
                        fabMargin = fabBottomMargin - view.getTranslationY();
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) fabMargin);
                        fab.requestLayout();
                    }
                }
            });
            // The interpolator is set only when the animator is created, and the reuse branch
            // keeps it.
            animator.setInterpolator(interpolator);
        } else {
            animator.setDuration(animate ? 300 : 0);
            animator.cancel();
        }
    }

    /**
     * Creates a ObjectAnimator for translation
     *
     * @param target       - target view
     * @param translationY - target translation on the y axis
     * @return ObjectAnimator for defined translationY
     */
    private static ObjectAnimator createTranslationAnimator(View target, int translationY) {
        // View.TRANSLATION_Y exists from API 14, so older versions set the same property by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, new float[]{translationY});
        } else {
            ObjectAnimator oa = new ObjectAnimator();
            oa.setTarget(target);
            oa.setPropertyName("translationY");
            oa.setFloatValues(translationY);
            return oa;
        }
    }

    /**
     * Creates & configures the ObjectAnimator for NavigationTabBar
     *
     * @param child           - the bar to animate
     * @param targetTranslate - target translation on the y axis
     * @param animate         - animation with true
     */
    private void animateTranslation(final NavigationTabBar child, int targetTranslate, boolean animate) {
        // Cancels the previous animator so two animations never drive translationY at once. The
        // new one starts from wherever the bar stopped.
        if (translationAnimator != null) {
            translationAnimator.cancel();
        }

        translationAnimator = createTranslationAnimator(child, targetTranslate);
        translationAnimator.setDuration(animate ? 300 : 0);
        translationAnimator.setInterpolator(interpolator);

        // Applies the same margin rules as the property-animator listener, but reads the
        // translation from child, since this listener receives the ValueAnimator rather than the
        // view.
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (snackbarLayout != null && snackbarLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    snackbarMargin = child.getBarHeight() - child.getTranslationY();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) snackbarLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) snackbarMargin);
                    snackbarLayout.requestLayout();
                }

                if (fab != null && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    fabMargin = fabBottomMargin - child.getTranslationY();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) fabMargin);
                    fab.requestLayout();
                }
            }
        });
    }

    /**
     * Enabling auto hide of the bar when scrolling
     *
     * @param autoHideEnabled - auto hide scrolling with true
     */
    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
    }

    /**
     * Moves the bar to the given translation, even with auto hide disabled, if it is not marked hidden yet,
     * and marks it hidden
     *
     * @param view    - bar to move
     * @param height  - target translation of the bar
     * @param animate - animation with true
     */
    public void showBarAnimated(NavigationTabBar view, int height, boolean animate) {
        // Does nothing when the bar is already marked hidden, so a repeated call does not restart
        // the move.
        if (!barHidden) {
            barHidden = true;
            animateBarTo(view, height, true, animate);
        }
    }

    /**
     * Adapts the margin of the Snackbar automatically
     *
     * @param child - NavigationTabBar
     * @param view  - the view to attach, a SnackbarLayout expected
     */
    public void attachSnackbar(final NavigationTabBar child, View view) {
        // Stores the Snackbar and places it above the bar. This runs on every change of a
        // dependent view, so the margin is reapplied each time.
        if (view != null && view instanceof SnackbarLayout) {
            snackbarLayout = (SnackbarLayout) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // When the Snackbar lays out again, the FAB margin is recomputed from the bar's
                // current translation. A new listener is added on each call here.
                snackbarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (fab != null && fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            fabMargin = fabBottomMargin - child.getTranslationY();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) fabMargin);
                            fab.requestLayout();
                        }
                    }
                });
            }

            // The height is taken from the first Snackbar only, with -1 marking it unset.
            if (snackbarHeight == -1) {
                snackbarHeight = view.getHeight();
            }

            // Get Bar height with offset
            int barOffset = (int) (child.getBarHeight() - child.getTranslationY());

            // Bring the bar to the front and drop the Snackbar's elevation so the bar stays above it
            child.bringToFront();
            // Elevation and the state list animator exist only from Lollipop, so on older versions
            // the z order set by bringToFront alone keeps the bar on top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setStateListAnimator(null);
                view.setElevation(0);
            }

            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The bottom margin equals the visible part of the bar. A bar height of 56 with
                // translation 0 gives 56, so the Snackbar sits on top of the bar; with the bar
                // hidden, the margin drops to 0.
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, barOffset);
                view.requestLayout();
            }
        }
    }

    /**
     * Adapts the margin of the FloatingActionButton automatically
     *
     * @param view - the view to attach, a FloatingActionButton expected
     */
    public void attachFab(View view) {
        if (view != null && view instanceof FloatingActionButton) {
            fab = (FloatingActionButton) view;
            // The base margin is read only on the first attach that has margin params. A FAB
            // attached later keeps the earlier base.
            if (!fabMarginSet && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                fabMarginSet = true;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                fabBottomMargin = params.bottomMargin;
            }
        }
    }
}
