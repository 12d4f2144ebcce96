/*
 * The builder is also the dialog's handle: create inflates the dimmed container, installs the
 * content and the back and outside-touch listeners, and show and dismiss then add and remove that
 * container on the activity's content view. create must run before show or dismiss, and the
 * context must be an Activity, since create casts it. Both show and dismiss play the gravity's
 * animation, and dismiss removes the container only after its exit animation ends.
 */
package com.dialog.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.oblanix.gateway2.R;

/**
 * Shows a DialogContent over the activity's content view, on a dimmed layer, at the given gravity.
 * Built with with(context), the setters, then create(); back and a touch outside the content
 * dismiss it while it is cancelable.
 */
public class DialogBuilder {
    private final Context context;
    private DialogContent holder;
    private int gravity = Gravity.BOTTOM;
    private boolean cancelable = true;

    private ViewGroup decorView;
    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private boolean dismissing;

    private DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setContentHolder(DialogContent holder) {
        this.holder = holder;
        return this;
    }

    public DialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // attachToRoot is false: the layout takes decorView's layout params but is attached only
        // by show.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_container, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.dialog_content_container);
        // The holder's container throws on a key event until it has a listener.
        holder.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Other keys pass on to the rest of the view tree.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back is always consumed, even when not cancelable, so it does not reach the
                // activity through this view; dismissing only on ACTION_UP reacts once per press.
                if (event.getAction() == KeyEvent.ACTION_UP && cancelable) {
                    dismiss();
                }
                return true;
            }
        });
        View holderView = holder.createView(inflater, contentContainer);
        // Full width, own height, placed by gravity inside the container; BOTTOM, for example,
        // pins the content to the bottom edge.
        holderView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        contentContainer.addView(holderView);
        rootView.findViewById(R.id.dialog_outmost_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the dim layer are always consumed, so views under the dialog get
                // none; only ACTION_DOWN dismisses, once per gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN && cancelable) {
                    dismiss();
                }
                return true;
            }
        });
        return this;
    }

    private boolean isShowing() {
        // Showing means the container is attached; dismiss detaches it after its animation.
        return rootView.getParent() != null;
    }

    public void show() {
        // Without this, adding the same view twice would throw, since a view can have only one
        // parent.
        if (isShowing()) {
            return;
        }
        // Reset so a dialog dismissed earlier can be dismissed again.
        dismissing = false;
        decorView.addView(rootView);
        startAnimation(true, null);
        contentContainer.requestFocus();
    }

    public View getHolderView() {
        return holder.getView();
    }

    public void dismiss() {
        // The flag stops a second exit animation from starting while the first still runs.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        startAnimation(false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted so the view is removed after the animation callback returns rather than
                // during it.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(rootView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startAnimation(boolean in, Animation.AnimationListener listener) {
        int res = DialogUtils.getAnimationRes(gravity, in);
        // -1 means no animation for this gravity; the end callback is then called at once with
        // null, so dismiss still removes the container.
        if (res == -1) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, res);
        animation.setAnimationListener(listener);
        contentContainer.startAnimation(animation);
    }
}
