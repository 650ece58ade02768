/*
 * Adds a comment count, a list of InfoCommentList entries and an int havemore to what BaseResult
 * carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InfoCommentList;

import java.util.List;

public class GetCommentListResult extends BaseResult {
    /**
     * Stored apart from commentlist, so it need not equal that list's size; it reads 0 when never
     * set.
     */
    private int commencount;
    private List<InfoCommentList> commentlist;
    private int havemore;


    public int getCommencount() {
        return commencount;
    }

    public void setCommencount(int commencount) {
        this.commencount = commencount;
    }

    public List<InfoCommentList> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<InfoCommentList> commentlist) {
        this.commentlist = commentlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
