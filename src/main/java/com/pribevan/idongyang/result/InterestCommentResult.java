/*
 * Adds one list of InterestCommentList entries to what BaseResult carries, the same comment field
 * GetInterestDetailResult holds, but without the InterestInfo.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InterestCommentList;

import java.util.List;

public class InterestCommentResult extends BaseResult {

    private List<InterestCommentList> commentlist;

    public List<InterestCommentList> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<InterestCommentList> commentlist) {
        this.commentlist = commentlist;
    }

}
