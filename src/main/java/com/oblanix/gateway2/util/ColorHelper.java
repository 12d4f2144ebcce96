package com.oblanix.gateway2.util;

import android.content.Context;
import android.graphics.Color;

/**
 * The colour of the security index (0..100): green when safe, orange, then red.
 */
public class ColorHelper {

    /**
     * Bands: 80 and above green, 60..79 orange, anything lower red, negatives included.
     */
    public static int getLevelColor(Context context, int score) {
        if (score >= 80) {
            return Color.rgb(0x4C, 0xAF, 0x50);
        } else if (score >= 60) {
            return Color.rgb(0xFF, 0x98, 0x00);
        }
        return Color.rgb(0xF4, 0x43, 0x36);
    }
}
