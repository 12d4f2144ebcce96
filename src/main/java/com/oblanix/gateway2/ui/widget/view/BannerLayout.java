/*
 * Stacks a ViewPager under a centred row of dots held against the bottom. setViews copies the page
 * views, gives each one a click listener bound to its index, builds one dot per page and installs
 * an adapter that adds and removes those same view objects. Every page change recolours the dots.
 * A runnable that reposts itself advances the pager every TURN_INTERVAL_MS from attachment until
 * detachment, wrapping from the last page to the first.
 */
package com.oblanix.gateway2.ui.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages through the given views, turning to the next one every few seconds while shown, with
 * a dot per page along the bottom. A tap on a page reports that page's index.
 */
public class BannerLayout extends RelativeLayout {
    /**
     * Milliseconds between automatic turns, and also before the first turn after attaching.
     */
    private static final long TURN_INTERVAL_MS = 4000;
    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * The banner's own copy of the pages; the adapter reads this list, so it changes only in
     * setViews.
     */
    private final List<View> views = new ArrayList<>();
    private OnBannerItemClickListener listener;

    public interface OnBannerItemClickListener {
        void onItemClick(int index);
    }

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn to, but the runnable still reposts
            // itself.
            if (views.size() > 1) {
                // Example with 3 pages: page 0 goes to 1, 1 goes to 2, and 2 wraps to 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
            }
            postDelayed(this, TURN_INTERVAL_MS);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Gives the pager an id so it can take part in saving and restoring view state.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Overlays the dot row on the bottom of the pager, 8dp up from the edge.
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = dp(8);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the bright dot in step with both swipes and automatic turns.
                showIndicator(position);
            }
        });
    }

    private int dp(int value) {
        // Truncates rather than rounds; example at density 1.5: 6dp gives 9px and 3dp gives 4px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setViews(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
        indicator.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            // The index is captured per page, so the listener receives the page's position in the
            // list passed to setViews.
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, dotParams);
        }
        // A new adapter on each call makes the pager rebuild its pages from the new list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerLayout.this.views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = BannerLayout.this.views.get(position);
                // Adds the stored view itself, and destroyItem removes it again, so a page view
                // can have no other parent while shown.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks the first dot to match the page the pager starts on; with no pages there are no
        // dots to mark.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // A position outside the dot count leaves every dot dimmed.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.argb(110, 255, 255, 255));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any pending turn first, so repeated attaches never queue two timers.
        removeCallbacks(turn);
        postDelayed(turn, TURN_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so a detached banner stops reposting.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
