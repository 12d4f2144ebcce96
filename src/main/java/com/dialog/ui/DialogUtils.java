/*
 * View helpers for dialogs: reads the status bar height, animates a container's height, tests
 * whether a list is scrolled to the top, inflates content only when no view is given, and picks
 * enter or exit animations by gravity.
 */
package com.dialog.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

import com.oblanix.gateway2.R;

final class DialogUtils {

    static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    static void animateHeight(View container, int toHeight, Animation.AnimationListener listener) {
        // Starts from the container's current height and runs for 200 ms, reporting to the
        // listener.
        int fromHeight = container.getHeight();
        HeightAnimation heightAnimation = new HeightAnimation(container, fromHeight, toHeight);
        heightAnimation.setAnimationListener(listener);
        heightAnimation.setDuration(200);
        container.startAnimation(heightAnimation);
    }

    static boolean isListAtTop(AbsListView list) {
        // True for an empty list, or when the first visible child sits exactly at the top padding;
        // a child scrolled 5 px up has top paddingTop - 5 and gives false.
        return list.getChildCount() == 0 || list.getChildAt(0)
                .getTop() == list.getPaddingTop();
    }

    static View inflateView(Context context, int layoutId, View contentView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A supplied view wins over the layout id; with no view and id -1 the result is null.
        if (contentView == null && layoutId != -1) {
            contentView = inflater.inflate(layoutId, null);
        }
        return contentView;
    }

    static int getAnimationRes(int gravity, boolean isInAnim) {
        int animationRes;
        switch (gravity) {
            case Gravity.TOP:
                animationRes = isInAnim ? R.anim.slide_in_top : R.anim.slide_out_top;
                break;
            // 17 is Gravity.CENTER; only exact TOP, CENTER or BOTTOM match, so combined values
            // such as TOP | CENTER_HORIZONTAL get -1.
            case 17:
                animationRes = isInAnim ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
            case Gravity.BOTTOM:
                animationRes = isInAnim? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
            default:
                animationRes = -1;
                break;
        }
        return animationRes;
    }
}
