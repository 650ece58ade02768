/*
 * Holds a list of Activelsit entries and an int havemore on top of what BaseResult carries, with
 * plain getters and setters.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Activelsit;

import java.util.List;

public class ActiveListResult extends BaseResult {
    /**
     * Stays null until set, so callers get null rather than an empty list.
     */
    private List<Activelsit> activelsit;
    private int havemore;

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }

    public List<Activelsit> getActivelsit() {
        return activelsit;
    }

    public void setActivelsit(List<Activelsit> activelsit) {
        this.activelsit = activelsit;
    }
}
