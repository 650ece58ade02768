/*
 * Adds a list of PostListInfo entries in subsectionlist and an int havemore to what BaseResult
 * carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.PostListInfo;

import java.util.List;

public class GetPopPostListResult extends BaseResult {

    /**
     * Same field name as in GetForumResult, but with PostListInfo elements instead of ForInfo.
     */
    private List<PostListInfo> subsectionlist;
    private int havemore;

    public List<PostListInfo> getSubsectionlist() {
        return subsectionlist;
    }

    public void setSubsectionlist(List<PostListInfo> subsectionlist) {
        this.subsectionlist = subsectionlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
