/*
 * Holds storage paths, a shared path list and two-byte command codes as static constants. filesDir
 * calls App.getInstance, so this class must not be loaded before App.onCreate has run.
 */
package com.oblanix.gateway2.configs;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    public static final String filesDir = App.getInstance().getFilesDir().getAbsolutePath();
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String fileCacheDir = AppConstants.filesDir + "fileCache/";
    public static List<String> pathList = new ArrayList<>();

    /**
     * Codes are grouped by their first byte. Within the 0x33 and 0x34 groups the second bytes are
     * distinct single bits: 1, 2, 4 and 8.
     */
    public static final byte[] commandCode1 = {0x31, 0x01};
    public static final byte[] commandCode2 = {0x31, 0x02};

    public static final byte[] commandCode3 = {0x32, 0x00};

    public static final byte[] commandCode4 = {0x33, 0x01};
    public static final byte[] commandCode5 = {0x33, 0x02};
    public static final byte[] commandCode6 = {0x33, 0x04};
    public static final byte[] commandCode7 = {0x33, 0x08};

    public static final byte[] commandCode8 = {0x34, 0x01};
    public static final byte[] commandCode9 = {0x34, 0x02};
    public static final byte[] commandCode10 = {0x34, 0x04};


}
