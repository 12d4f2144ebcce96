package com.dialog.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * What a DialogBuilder shows: builds the dialog's view and gives back its content.
 */
public interface DialogContent {

    void addHeader(View view);

    void addFooter(View view);

    void setBackgroundResource(int resid);

    /**
     * Builds the dialog's view from the given inflater and parent; getView then gives back the
     * content.
     */
    View createView(LayoutInflater inflater, ViewGroup parent);

    void setOnKeyListener(View.OnKeyListener keyListener);

    View getView();
}
