/*
 * Adds a list of Activelsit entries and an int havemore, the same two fields as ActiveListResult,
 * to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Activelsit;

import java.util.List;

public class GetManActiveResult extends BaseResult {
    private List<Activelsit> activelsit;
    /**
     * 0 unless set.
     */
    private int havemore;

    public List<Activelsit> getActivelsit() {
        return activelsit;
    }

    public void setActivelsit(List<Activelsit> activelsit) {
        this.activelsit = activelsit;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
