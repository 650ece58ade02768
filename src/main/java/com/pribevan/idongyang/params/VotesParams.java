/*
 * Carries the region, contestantids, voteid and userid for a voting request. The fields are
 * declared after their accessors, which has no effect on behaviour. The constructor at the end
 * computes accesskey from this class and the access time that BaseParam stamped.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

/**
 * 投票
 */
public class VotesParams extends BaseParam{

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    private String region;

    public String getContestantids() {
        return contestantids;
    }

    /**
     * Contestant ids are kept as one string, exactly as the caller passes them.
     */
    public void setContestantids(String contestantids) {
        this.contestantids = contestantids;
    }

    private String contestantids;

    public String getVoteid() {
        return voteid;
    }

    public void setVoteid(String voteid) {
        this.voteid = voteid;
    }

    private String voteid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private String userid;

    /**
     * Instance fields are initialised before this body runs, so all four values are still null and
     * take no part in the key.
     */
    public VotesParams(){
        List<String> params = CommonUtils.getParams(VotesParams.class);
        setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
    }
}
