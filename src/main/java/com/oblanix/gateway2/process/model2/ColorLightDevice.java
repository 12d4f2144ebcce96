/*
 * Keeps a colour light's mode, hue, saturation and white on top of the level base. It builds a
 * submit object for each of its three kinds of change. Each builder first stores the new values on
 * this object, then passes a JSON object with only the changed keys to wrap.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A colour light: colour mode (ctype 0: hue, saturation, level) or white mode (ctype 1: white).
 */
public class ColorLightDevice extends AbstractLevelDevice {

    private int ctype;
    private int hue;
    private int saturation;
    private int white;

    public ColorLightDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, int level, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName, level, type, typeName);
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    /**
     * Hue (0..360 degrees) and saturation (0..1) go out on the 0..254 scale that RGBW reports
     * back and ColorPickerView.setHS reads.
     */
    public JSONObject toSubmitJson(float hue, float saturation, float value, int level) {
        // Scaling example: hue 90 gives 90 / 360 * 254 = 63.5, truncated to 63. For saturation,
        // 0.5 gives 127.
        this.hue = (int) (hue / 360 * 254);
        this.saturation = (int) (saturation * 254);
        // Stores the raw level as passed, with no rescaling.
        this.level = level;
        JSONObject command = new JSONObject();
        command.put("hue", this.hue);
        command.put("saturation", this.saturation);
        command.put("level", level);
        return wrap(command);
    }

    /**
     * A light switched on from level 0 is also sent onoff 1.
     */
    public JSONObject toSubmitJson(int level, boolean startedAtZero) {
        // When startedAtZero is false only the level key is sent. For example, level 50 gives
        // {"level":50} before wrapping.
        this.level = level;
        JSONObject command = new JSONObject();
        command.put("level", level);
        if (startedAtZero) {
            command.put("onoff", 1);
        }
        return wrap(command);
    }

    /**
     * White-mode change: stores white and sends only that key. ctype is left as it was.
     */
    public JSONObject toSubmitJsonW(int white) {
        this.white = white;
        JSONObject command = new JSONObject();
        command.put("white", white);
        return wrap(command);
    }
}
