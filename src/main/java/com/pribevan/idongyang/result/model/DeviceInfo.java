package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.result.BaseResult;

/**
 * The device as a web page asks for it: devicetype 1 is Android.
 */
public class DeviceInfo extends BaseResult {

    /**
     * Setters only; as a BaseResult it carries a code and message too.
     */
    private String deviceid;
    private int devicetype;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }
}
