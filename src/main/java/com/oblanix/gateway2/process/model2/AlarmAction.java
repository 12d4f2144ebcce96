/*
 * Holds a defence group's id, an optional name and its armed state. The two-argument constructor
 * leaves name null, and only alarm can change after construction.
 */
package com.oblanix.gateway2.process.model2;

import com.oblanix.gateway2.process.model.Action;

/**
 * A defence group used as a scene condition or action; alarm is its armed state.
 */
public class AlarmAction extends Action {
    /**
     * A fixed id keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = -7531864209753186420L;
    private String name;
    private int alarm;
    private int alarm_group_id;

    public AlarmAction(int alarm, int alarmGroupId) {
        this.alarm = alarm;
        this.alarm_group_id = alarmGroupId;
    }

    public AlarmAction(String name, int alarm, int alarmGroupId) {
        this(alarm, alarmGroupId);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getAlarm_group_id() {
        return alarm_group_id;
    }
}
