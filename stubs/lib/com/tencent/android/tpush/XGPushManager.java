package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's entry point. There is no push cloud: registering binds the
 * account on this device only and hands back a local token; a push arrives only when a test hands
 * one to {@link #showNotification}.
 */
public class XGPushManager {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /**
     * Test-only: shows a notification as the push service would, by broadcasting it to the app's
     * push receiver (the one whose manifest filter declares the push action).
     */
    public static void showNotification(Context context, String title, String content, String customContent) {
        context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
    }

    public static void registerPush(Context context) {
        registerPush(context, "*");
    }

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /**
     * Calls back at once on this thread, not after a server round trip.
     */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onSuccess(context.getPackageName() + ":" + account, 0);
        }
    }

    public static void unregisterPush(Context context) {
    }
}
