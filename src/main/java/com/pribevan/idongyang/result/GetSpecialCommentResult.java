/*
 * Adds a comment count, a list of SpecialCommentInfo entries and an int havemore to what
 * BaseResult carries, mirroring GetCommentListResult with a different element type.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.SpecialCommentInfo;

import java.util.List;

public class GetSpecialCommentResult extends BaseResult {

    /**
     * Kept apart from commentlist, so it need not match that list's size.
     */
    private int commencount;
    private List<SpecialCommentInfo> commentlist;
    private int havemore;

    public int getCommencount() {
        return commencount;
    }

    public void setCommencount(int commencount) {
        this.commencount = commencount;
    }

    public List<SpecialCommentInfo> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<SpecialCommentInfo> commentlist) {
        this.commentlist = commentlist;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }
}
