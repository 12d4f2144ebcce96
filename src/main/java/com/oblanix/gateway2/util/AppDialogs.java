/*
 * Static helpers for the app's screens: a phone-number format check, a set of warning dialogs, and
 * an app-wide five-second timer. Most of the dialogs offer to open a screen for adding something
 * that is missing. Every dialog method builds a warning-style SweetAlertDialog from string
 * resources and adds a cancel button that only closes it and a confirm button. It then shows the
 * dialog at once, and the caller gets no return value or handle. recordTime and isTimeExpired
 * share the static lastTimestamp, so the timer window is common to every caller rather than kept
 * per caller.
 */
package com.oblanix.gateway2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.ui.AddSceneActivity;
import com.oblanix.gateway2.ui.SearchDeviceActivity;
import com.oblanix.gateway2.ui.SearchGatewayActivity;
import com.oblanix.gateway2.ui.device.other.camera.AddCameraGetwayActivity;
import com.oblanix.gateway2.ui.settings.SecuritySceneActivity;
import com.oblanix.gateway2.ui.settings.SwitchRelationManagerActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppDialogs {
    /**
     * Accepts only strings of exactly eleven digits, because matches() must cover the whole input.
     * A match is either a three-digit prefix from the listed ranges plus eight digits, or 170
     * followed by 0, 5 or 9 and seven digits. For example, 13812345678 passes as 138 plus eight
     * digits. 15412345678 fails because 15 may not be followed by 4, and +8613812345678 fails on
     * its leading characters.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Inside the character class the comma is literal and \D means non-digits, so 15 may be
        // followed by any digit except 4.
        Pattern pattern = Pattern.compile("(13\\d|14[57]|15[^4,\\D]|17[3678]|18\\d)\\d{8}|170[059]\\d{7}");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    public static void releaseImage(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                }
            }
        }
    }

    /**
     * The context must be one a dialog can be shown in, such as an Activity; the same context
     * starts SearchGatewayActivity when the user confirms.
     */
    public static void showAddGatewayDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_gateway))
                .setContentText(context.getString(R.string.commonutil_no_gateway))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Cancelling before starting the next screen means the dialog is no longer on top
                // of the caller when the user comes back.
                sDialog.cancel();
                Intent intent = new Intent(context, SearchGatewayActivity.class);
                context.startActivity(intent);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Same flow as the gateway dialog, with device wording, and the confirm button opens
     * SearchDeviceActivity.
     */
    public static void showAddDeviceDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_device))
                .setContentText(context.getString(R.string.commonutil_no_device))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                Intent intent = new Intent(context, SearchDeviceActivity.class);
                context.startActivity(intent);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Camera wording; confirming opens AddCameraGetwayActivity.
     */
    public static void showAddCameraDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_camera))
                .setContentText(context.getString(R.string.commonutil_no_camera))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                Intent intent = new Intent(context, AddCameraGetwayActivity.class);
                context.startActivity(intent);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Security wording; confirming opens SecuritySceneActivity.
     */
    public static void showAddSecurityDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_security))
                .setContentText(context.getString(R.string.commonutil_no_security))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                Intent intent = new Intent(context, SecuritySceneActivity.class);
                context.startActivity(intent);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Takes an Activity rather than a Context because confirming calls startActivityForResult with
     * request code 2001. The result of SwitchRelationManagerActivity therefore returns to that
     * Activity's onActivityResult, which recognises it by code 2001.
     */
    public static void showAddSwitchDialog(final Activity context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_switch))
                .setContentText(context.getString(R.string.commonutil_no_switch))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                Intent intent = new Intent(context, SwitchRelationManagerActivity.class);
                context.startActivityForResult(intent, 2001);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Scene wording; confirming opens AddSceneActivity.
     */
    public static void showAddSceneDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.commonutil_add_scene))
                .setContentText(context.getString(R.string.commonutil_no_scene))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
                Intent intent = new Intent(context, AddSceneActivity.class);
                context.startActivity(intent);
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Unlike the others, both buttons only close the dialog and nothing is started, so the confirm
     * label is simply a second way to dismiss it.
     */
    public static void showNoUserDialog(final Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.door_cat_alert))
                .setContentText(context.getString(R.string.door_no_user))
                .setConfirmText(context.getString(R.string.addirm))
                .setCancelText(context.getString(R.string.cancel));

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Marks now as the start of the shared five-second window checked by isTimeExpired; calling it
     * again restarts the window.
     */
    public static void recordTime() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Returns true when at least 5000 ms have passed since the last recordTime, or when the
     * difference is zero or negative, such as a check in the same millisecond or after the clock
     * was set back. With recordTime at 10000 ms, a check at 12000 gives 2000 and returns false,
     * while one at 15000 gives 5000 and returns true. Before any recordTime the stored value is 0,
     * so the difference is the whole current time and the result is true.
     */
    public static boolean isTimeExpired() {
        long interval = 0;
        interval = System.currentTimeMillis() - lastTimestamp;
        if (interval <= 0 || interval >= 5000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static and shared by every caller; it stays 0 until recordTime is first called.
     */
    private static long lastTimestamp;
}
