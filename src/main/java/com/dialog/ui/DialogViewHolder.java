/*
 * Builds a dialog's body from the dialog_view layout. createView applies the stored background,
 * puts the content view into the content container, routes its key events to the listener, and
 * records the header and footer containers. setBackgroundResource must run before createView to
 * take effect. addHeader and addFooter work only after createView, because the containers are
 * looked up there.
 */
package com.dialog.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;

import com.oblanix.gateway2.R;

public class DialogViewHolder implements DialogContent {

    /**
     * -1 means no layout to inflate; inflateContent then reuses the existing content view.
     */
    private int contentLayoutId = -1;

    private int background;

    private OnKeyListener keyListener;

    private View contentView;

    private ViewGroup headerContainer;

    private ViewGroup footerContainer;

    private View headerView;

    private View footerView;

    public DialogViewHolder(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    @Override
    public void addHeader(View header) {
        if (header != null) {
            // Null headers are ignored; each non-null one is appended to the container and kept as
            // the latest header.
            headerContainer.addView(header);
            this.headerView = header;
        }
    }

    @Override
    public void addFooter(View footer) {
        if (footer != null) {
            footerContainer.addView(footer);
            this.footerView = footer;
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        background = resid;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.dialog_view, parent, false);
        rootView.findViewById(R.id.dialogplus_outmost_container)
                .setBackgroundResource(background);
        ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.dialogplus_view_container);
        // The wrapper reads keyListener when an event arrives, so the listener may be set after
        // createView; an event with none set throws.
        OnKeyListener onKeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyListener == null) {
                    throw new NullPointerException("keyListener should not be null");
                } else {
                    return keyListener.onKey(view, keyCode, event);
                }
            }
        };
        contentContainer.setOnKeyListener(onKeyListener);
        inflateContent(inflater, parent, contentContainer);
        headerContainer = (ViewGroup) rootView.findViewById(R.id.dialogplus_header_container);
        footerContainer = (ViewGroup) rootView.findViewById(R.id.dialogplus_footer_container);
        return rootView;
    }

    private void inflateContent(LayoutInflater inflater, ViewGroup parent, ViewGroup contentContainer) {
        if (contentLayoutId != -1) {
            contentView = inflater.inflate(contentLayoutId, parent, false);
        } else {
            // A view can have only one parent, so it is detached from any earlier container before
            // being added here; otherwise addView would throw.
            ViewGroup needRemovedContainer = (ViewGroup)contentView.getParent();
            if (needRemovedContainer != null) {
                needRemovedContainer.removeView(contentView);
            }
        }
        contentContainer.addView(contentView);
    }

    @Override
    public void setOnKeyListener(OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public View getView() {
        return contentView;
    }
}
