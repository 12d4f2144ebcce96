/*
 * A lazily created single instance that holds the application context and reports the device's
 * build details. Each getInstance call also refreshes the shared TelephonyManager from the context
 * passed in.
 */
package com.oblanix.gateway2.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceInfo {

    private static DeviceInfo instance;
    private Context appContext;

    private static TelephonyManager telephonyManager;

    /**
     * Keeps the application context, so holding the instance does not keep an Activity alive.
     */
    private DeviceInfo(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context appContext) {
        if (instance == null) {
            instance = new DeviceInfo(appContext);
        }

        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        return instance;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

}
