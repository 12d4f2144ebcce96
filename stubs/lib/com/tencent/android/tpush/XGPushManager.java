package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XG push SDK's entry point. There is no push cloud: registering binds the
 * account on this device only, hands back a local token and never delivers a push.
 */
public class XGPushManager {

    public static void registerPush(Context context) {
        registerPush(context, "*");
    }

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) {
            callback.onSuccess(context.getPackageName() + ":" + account, 0);
        }
    }

    public static void unregisterPush(Context context) {
    }
}
