/*
 * Adds a list of NewsInfo entries and an int newshavemore to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.NewsInfo;

import java.util.List;

public class GetSpecialNewsResult extends BaseResult {

    private List<NewsInfo> newlist;
    /**
     * Named newshavemore rather than havemore, so its accessors are getNewshavemore and
     * setNewshavemore.
     */
    private int newshavemore;

    public List<NewsInfo> getNewlist() {
        return newlist;
    }

    public void setNewlist(List<NewsInfo> newlist) {
        this.newlist = newlist;
    }

    public int getNewshavemore() {
        return newshavemore;
    }

    public void setNewshavemore(int newshavemore) {
        this.newshavemore = newshavemore;
    }
}
