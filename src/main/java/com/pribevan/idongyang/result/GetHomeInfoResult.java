/*
 * Adds two lists, infolist of Info and servicelist of ServiceInfo, plus an int havemore, to what
 * BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Info;
import com.pribevan.idongyang.result.model.ServiceInfo;

import java.util.List;

public class GetHomeInfoResult extends BaseResult {
    /**
     * One havemore value serves the whole result, and it is 0 if never set; either list stays null
     * until its setter is called.
     */
    private int havemore;
    private List<Info> infolist;
    private List<ServiceInfo> servicelist;


    public List<ServiceInfo> getServicelist() {
        return servicelist;
    }

    public void setServicelist(List<ServiceInfo> servicelist) {
        this.servicelist = servicelist;
    }

    public List<Info> getInfolist() {
        return infolist;
    }

    public void setInfolist(List<Info> infolist) {
        this.infolist = infolist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
