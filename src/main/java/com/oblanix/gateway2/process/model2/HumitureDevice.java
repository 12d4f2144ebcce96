/*
 * Keeps the last temperature and humidity readings as strings and four alarm limits as ints. It
 * sends only the limits as its command. The readings come in through the constructor and setters
 * and never go into toCommand.
 */
package com.oblanix.gateway2.process.model2;

import com.alibaba.fastjson.JSONObject;

/**
 * A temperature and humidity sensor; 65535 in a limit means it is not set.
 */
public class HumitureDevice extends DeviceAction {

    private String temperature;
    private String humidity;
    /**
     * All four limits start at 65535, so a new device's command carries no set limits until a
     * setter changes one.
     */
    private int tempmax = 65535;
    private int tempmin = 65535;
    private int hummax = 65535;
    private int hummin = 65535;

    public HumitureDevice(int offline, int id, String name, String mac, String gatewayId, String gatewayName, String temperature, String humidity, int type, String typeName) {
        super(offline, id, name, mac, gatewayId, gatewayName);
        this.temperature = temperature;
        this.humidity = humidity;
        this.type = type;
        this.typeName = typeName;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public int getTempmax() {
        return tempmax;
    }

    public void setTempmax(int tempmax) {
        this.tempmax = tempmax;
    }

    public int getTempmin() {
        return tempmin;
    }

    public void setTempmin(int tempmin) {
        this.tempmin = tempmin;
    }

    public int getHummax() {
        return hummax;
    }

    public void setHummax(int hummax) {
        this.hummax = hummax;
    }

    public int getHummin() {
        return hummin;
    }

    public void setHummin(int hummin) {
        this.hummin = hummin;
    }

    @Override
    public JSONObject toCommand() {
        // All four keys go out every time, unset ones included. For example, with only tempmax set
        // to 30, the command is tempmax 30 and 65535 for the other three.
        JSONObject command = new JSONObject();
        command.put("tempmax", tempmax);
        command.put("tempmin", tempmin);
        command.put("hummax", hummax);
        command.put("hummin", hummin);
        return command;
    }
}
