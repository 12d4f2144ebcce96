/*
 * Colour state as hue, saturation, white and level. toString prints all four fields, e.g.
 * RGBW{hue=0, saturation=0, white=0, level=0}.
 */
package com.oblanix.gateway2.process.bean;

public class RGBW {
    public int hue;
    public int saturation;
    public int white;
    public int level;

    @Override
    public String toString() {
        return "RGBW{" +
                "hue=" + hue +
                ", saturation=" + saturation +
                ", white=" + white +
                ", level=" + level +
                '}';
    }
}
