/*
 * Adds a list of InterestInfo entries and an int havemore to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InterestInfo;

import java.util.List;

public class GetInterestListResult extends BaseResult {

    /**
     * Reads 0 when never set, as does any unset int field.
     */
    private int havemore;
    private List<InterestInfo> interestlist;

    public List<InterestInfo> getInterestlist() {
        return interestlist;
    }

    public void setInterestlist(List<InterestInfo> interestlist) {
        this.interestlist = interestlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
