package com.oblanix.gateway2.process.bean;

import java.io.Serializable;

/**
 * Plain serializable alarm payload; its fields are filled directly by whoever builds it.
 */
public class DeviceAlarm implements Serializable
{
    public int id;//id
    public String gateway;//网关

    public int addr;//地址

    public String name;//名字

    public int devtype;

    public int type;

    public int door_stat;//开关状态，0-关，1-开

    public int alarm;//是否报警，0-否，1-是

    public int alarmtype;

    public int openuser;//报警用户id

    public int opentype;

    public int zonetype;//报警分区值

    public int userid;

    public int usertype;//报警用户类型

    public int time;//报警时间

    public int power;//0-断电报警，1-恢复

    public int duration;//处理报警后布防时长
}
