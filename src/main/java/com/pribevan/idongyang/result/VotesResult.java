/*
 * Result wrapper that adds two int vote counters to BaseResult, each with a plain getter and
 * setter; both stay 0 until they are set.
 */
package com.pribevan.idongyang.result;

public class VotesResult extends BaseResult{
    private int eachnum;//每个人每天可用选票
    private int remainnum;//剩余选票

    public int getEachnum() {
        return eachnum;
    }

    public void setEachnum(int eachnum) {
        this.eachnum = eachnum;
    }

    public int getRemainnum() {
        return remainnum;
    }

    public void setRemainnum(int remainnum) {
        this.remainnum = remainnum;
    }
}
