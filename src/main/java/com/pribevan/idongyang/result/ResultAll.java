/*
 * Groups three objects, a PageState, a UserState and a DeviceInfo, on top of what BaseResult
 * carries, each with a plain getter and setter.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.DeviceInfo;
import com.pribevan.idongyang.result.model.PageState;
import com.pribevan.idongyang.result.model.UserState;

public class ResultAll extends BaseResult {

    /**
     * The three fields are package-private and independent, and any that is not set stays null.
     */
    PageState pageState;
    UserState userState;
    DeviceInfo deviceInfo;

    public UserState getUserState() {
        return userState;
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    public PageState getPageState() {
        return pageState;
    }

    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
