/*
 * Carries a contestantid for a detail request. With no constructor of its own, it leaves accesskey
 * at null until a caller sets it.
 */
package com.pribevan.idongyang.params;

/**
 * 投票详情
 */
public class GetContestantDetailParams extends BaseParam{
    private String contestantid;

    public String getContestantid() {
        return contestantid;
    }

    public void setContestantid(String contestantid) {
        this.contestantid = contestantid;
    }
}
