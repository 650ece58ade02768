/*
 * Adds a list of ReleaseInfo entries in postlist and an int havemore to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ReleaseInfo;

import java.util.List;

public class ReleaseResult extends BaseResult {
    private List<ReleaseInfo> postlist;
    /**
     * 0 until set.
     */
    private int havemore;

    public List<ReleaseInfo> getPostlist() {
        return postlist;
    }

    public void setPostlist(List<ReleaseInfo> postlist) {
        this.postlist = postlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
