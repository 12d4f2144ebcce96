/*
 * Shows short Toast messages, including messages picked from numeric server result codes. Two
 * paths feed one static Toast. show posts to the main Looper with a Handler and uses the
 * application Context; the private showToast runs through Activity.runOnUiThread and uses the App
 * instance. Both paths create the Toast once, then only change its text and show it again.
 * showError maps each known result code to a string resource, and any unlisted code falls back to
 * a generic failure text.
 */
package com.oblanix.gateway2.command;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.configs.App;

public class ToastHelper {

    /**
     * Shared by every call on both paths. It is read and written only inside Runnables that run on
     * the main thread, which keeps the lazy creation below from racing.
     */
    private static Toast toast;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    /**
     * Shows a text through the same reused Toast, from any thread.
     */
    public void show(Context context, final String message) {
        // Only the application Context goes into the Toast, so the static field never holds on to
        // the Activity or other Context passed in.
        final Context app = context.getApplicationContext();
        // Handler.post always queues the Runnable, even when called from the main thread, so the
        // Toast appears only after the current main-thread work returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The first call creates the Toast with this message. Later calls only replace its
                // text before show, so one Toast object serves every message.
                if (toast == null) {
                    toast = Toast.makeText(app, message, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * An instance-level alias of show. Unlike the private static showToast below, it takes a
     * Context and text, not an Activity and a resource id.
     */
    public void showToast(Context context, String message) {
        show(context, message);
    }

    /**
     * Each case passes an int resource id. Inside this static method, the call resolves to the
     * private static showToast(Activity, Object), because the instance overload needs a String and
     * a receiver; the int is boxed to Integer. Codes are grouped as 0 to 21, the 300s, 500s,
     * 1000s, 2000s and 3000s, plus -1.
     */
    public static void showError(Activity parent, int resultCode) {
        switch (resultCode) {
            case 0:
                showToast(parent, R.string.success);
                break;
            case 1:
                showToast(parent, R.string.username_or_password_is_wrong);
                break;
            case 2:
                showToast(parent, R.string.username_is_not_exist);
                break;
            case 3:
                showToast(parent, R.string.session_timeout);
                break;
            case 4:
                showToast(parent, R.string.username_is_existed);
                break;
            case 5:
                showToast(parent, R.string.password_is_too_short);
                break;
            case 6:
                showToast(parent, R.string.username_no_can_be_empty);
                break;
            case 7:
                showToast(parent, R.string.header_wrong);
                break;
            case 8:
                showToast(parent, R.string.body_wrong);
                break;
            case 9:
                showToast(parent, R.string.no_authority);
                break;
            case 10:
                showToast(parent, R.string.bing_failed);
                break;
            case 11:
                showToast(parent, R.string.no_phone_number);
                break;
            case 12:
                showToast(parent, R.string.vcode_nomatch);
                break;
            case 13:
                showToast(parent, R.string.vcode_time_out);
                break;
            case 14:
                showToast(parent, R.string.user_arrears);
                break;
            case 15:
                showToast(parent, R.string.over_the_maxof_bind_gw_numbers);
                break;
            case 17:
                showToast(parent, R.string.no_user_data);
                break;
            case 18:
                showToast(parent, R.string.session_no_match);
                break;
            case 19:
                showToast(parent, R.string.error_password);
                break;
            case 20:
                showToast(parent, R.string.user_already_logged);
                break;
            case 21:
                showToast(parent, R.string.ym_err_ukey);
                break;

            case 300:
                showToast(parent, R.string.group_is_existed);
                break;
            case 301:
                showToast(parent, R.string.group_is_not_existed);
                break;
            case 302:
                showToast(parent, R.string.group_control_parameters_wrong);
                break;

            case 500:
                showToast(parent, R.string.device_is_not_existed);
                break;
            case 501:
                showToast(parent, R.string.get_device_information_failed);
                break;
            case 502:
                showToast(parent, R.string.device_is_offline);
                break;
            case 503:
                showToast(parent, R.string.device_timeout);
                break;
            case 504:
                showToast(parent, R.string.low_power);
                break;
            case 505:
                showToast(parent, R.string.device_control_parameters_wrong);
                break;
            case 506:
                showToast(parent, R.string.not_found_new_device);
                break;
            case 507:
                showToast(parent, R.string.device_is_existed);
                break;
            case 508:
                showToast(parent, R.string.dev_no_pm25);
                break;
            case 509:
                showToast(parent, R.string.dev_no_temp);
                break;
            case 510:
                showToast(parent, R.string.dev_no_gas);
                break;
            case 511:
                showToast(parent, R.string.dev_no_combustible_gas);
                break;
            case 512:
                showToast(parent, R.string.dev_no_water);
                break;
            case 513:
                showToast(parent, R.string.dev_no_door);
                break;
            case 514:
                showToast(parent, R.string.dev_no_infrared);
                break;
            case 515:
                showToast(parent, R.string.dev_no_sos);
                break;
            case 516:
                showToast(parent, R.string.security_information_expire);
                break;
            case 517:
                showToast(parent, R.string.error_doorlock_sleep);
                break;
            case 518:
                showToast(parent, R.string.error_doorlock_pwd);
                break;
            case 519:
                showToast(parent, R.string.error_doorlock_user_no_auth);
                break;

            case 1000:
                showToast(parent, R.string.scene_is_existed);
                break;
            case 1001:
                showToast(parent, R.string.scene_number_is_too_large);
                break;
            case 1002:
                showToast(parent, R.string.scene_is_noe_existed);
                break;
            case 1003:
                showToast(parent, R.string.scene_control_paramaters_wrong);
                break;
            case 1004:
                showToast(parent, R.string.error_add_scene);
                break;
            case 1005:
                showToast(parent, R.string.error_scene_unreasonable);
                break;

            case 2000:
                showToast(parent, R.string.not_support_command);
                break;
            case 2001:
                showToast(parent, R.string.invalid_object);
                break;
            case 2002:
                showToast(parent, R.string.gateway_suspending);
                break;
            case 2003:
                showToast(parent, R.string.gateway_starting);
                break;
            case 2005:
                showToast(parent, R.string.vcode_session_timeout);
                break;
            case 2006:
                showToast(parent, R.string.modify_group_error);
                break;
            case 2007:
                showToast(parent, R.string.gateway_offline);
                break;
            case 2008:
                showToast(parent, R.string.no_gateway);
                break;
            case 2009:
                showToast(parent, R.string.gateway_name_existed);
                break;
            case 2010:
                showToast(parent, R.string.device_name_existed);
                break;
            case 2011:
                showToast(parent, R.string.unsupported_json_protocol_version);
                break;
            case 2012:
                showToast(parent, R.string.unsupported_message_identifier);
                break;
            case 2013:
                showToast(parent, R.string.error_app_gateway);
                break;
            case 2014:
                showToast(parent, R.string.gateway_is_bound);
                break;

            case 3000:
                showToast(parent, R.string.infrared_code_out_of_range);
                break;
            case 3001:
                showToast(parent, R.string.infrared_code_match_time_out);
                break;
            case 3002:
                showToast(parent, R.string.infrared_code_match_error);
                break;
            case 3003:
                showToast(parent, R.string.bms_gatew_bind);
                break;
            case 3004:
                showToast(parent, R.string.bms_ac_added);
                break;
            case 3005:
                showToast(parent, R.string.bms_ac_not_exist);
                break;
            case 3006:
                showToast(parent, R.string.obtain_ac_state_fail);
                break;
            case 3007:
                showToast(parent, R.string.already_bind_other_endpoint);
                break;
            // -1 gets its own unknown-error text, distinct from the generic fail text shown by
            // default.
            case -1:
                showToast(parent, R.string.unknown_error);
                break;
            // Code 16 has no case, so it reaches this branch and shows R.string.fail. The same
            // happens for 2004 and any other number not listed above.
            default:
                showToast(parent, R.string.fail);
                break;
        }
    }

    private static void showToast(Activity activity, final Object message) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise. A call from the main thread therefore shows the Toast before returning,
        // unlike show.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s = "";
                // An Integer is treated as a string resource id and resolved through App's
                // resources. A String is shown as is. Any other type, or null, leaves the text
                // empty.
                if (message instanceof Integer) {
                    int msg = (int) message;
                    s = App.getInstance().getResources().getString(msg);
                } else if (message instanceof String) {
                    s = (String) message;
                }
                if (toast == null) {
                    // The Toast is built on App.getInstance() rather than the Activity, so the
                    // shared static field does not keep the Activity reachable. The Activity is
                    // used only to reach its UI thread.
                    toast = Toast.makeText(App.getInstance(), s,
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(s);
                }
                toast.show();
            }
        });

    }

}
