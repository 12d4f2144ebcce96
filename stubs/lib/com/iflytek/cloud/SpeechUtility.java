// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud, a speech cloud service that can't be had):
// there is no cloud account to set up, so createUtility keeps nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    /** params is iFlytek's "appid=..." string, which no one reads here. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
