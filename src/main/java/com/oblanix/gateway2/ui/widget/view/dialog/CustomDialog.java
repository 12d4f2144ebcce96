package com.oblanix.gateway2.ui.widget.view.dialog;

import android.app.Dialog;
import android.content.Context;

/** A dialog with the given theme, content layout and window size. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        setContentView(layout);
        // Width and height are pixels or ViewGroup.LayoutParams constants, as Window.setLayout
        // takes them.
        getWindow().setLayout(width, height);
    }
}
