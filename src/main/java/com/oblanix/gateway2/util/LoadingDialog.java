package com.oblanix.gateway2.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request is under way.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * The dialog is not shown yet; the caller shows it. With cancelable false, back does not
     * dismiss it.
     */
    public static LoadingDialog create(Context context, String msg, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
