/*
 * Serializable readings for one addressed line. The name is text, and the electrical values and
 * switch state are all integers.
 */
package com.oblanix.gateway2.ui.device.distribution.model;

import java.io.Serializable;

public class DistributionItem implements Serializable {
    public String name;
    public int voltage;
    public int current;
    public int temperature;
    public int leakage_current;
    public int power;
    public int onoff; //开关 0:关, 1:开
    public int addr;
}
