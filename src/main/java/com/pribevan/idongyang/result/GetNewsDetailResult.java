/*
 * Adds one NewInfo in the field New, a list of InfoCommentList entries and an int havemore to what
 * BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InfoCommentList;
import com.pribevan.idongyang.result.model.NewInfo;

import java.util.List;

public class GetNewsDetailResult extends BaseResult {
    private List<InfoCommentList> commentlist;
    /**
     * The field keeps the capitalised name New; its setter parameter is aNew because new is a Java
     * keyword.
     */
    private NewInfo New;
    private int havemore;

    public List<InfoCommentList> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<InfoCommentList> commentlist) {
        this.commentlist = commentlist;
    }

    public NewInfo getNew() {
        return New;
    }

    public void setNew(NewInfo aNew) {
        New = aNew;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
