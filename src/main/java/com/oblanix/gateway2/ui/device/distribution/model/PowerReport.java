/*
 * One address's monthly energy totals. The fragment and adapter sum them and match them against
 * the current month.
 */
package com.oblanix.gateway2.ui.device.distribution.model;

import java.io.Serializable;
import java.util.List;

public class PowerReport implements Serializable {
    public int addr;
    public List<MonthlyPower> months;
    public class MonthlyPower implements Serializable {
        public int month;
        public double total;
    }

}
