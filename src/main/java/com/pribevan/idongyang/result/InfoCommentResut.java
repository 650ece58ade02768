/*
 * A comment count, a page of InfoCommentList and havemore, beside BaseResult's status.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InfoCommentList;

import java.util.List;

public class InfoCommentResut extends BaseResult {

    private int commentcount;
    private List<InfoCommentList> commentlist;
    private int havemore;

    public int getCommentcount() {
        return commentcount;
    }

    /**
     * Returns the list itself, not a copy, so edits made by callers change this result.
     */
    public List<InfoCommentList> getCommentlist() {
        return commentlist;
    }

    public int getHavemore() {
        return havemore;
    }
}
