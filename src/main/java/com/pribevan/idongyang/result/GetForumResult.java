/*
 * Adds a list of ForInfo entries in subsectionlist and an int havemore to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.ForInfo;

import java.util.List;

public class GetForumResult extends BaseResult {

    /**
     * Both fields are package-private, so classes in this package can also read them directly.
     */
    List<ForInfo> subsectionlist;
    int havemore;

    public List<ForInfo> getSubsectionlist() {
        return subsectionlist;
    }

    public void setSubsectionlist(List<ForInfo> subsectionlist) {
        this.subsectionlist = subsectionlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
