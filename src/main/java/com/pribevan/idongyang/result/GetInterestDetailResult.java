/*
 * Adds one InterestInfo, in the capitalised field Interest, and a list of InterestCommentList
 * entries to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.InterestCommentList;
import com.pribevan.idongyang.result.model.InterestInfo;

import java.util.List;

public class GetInterestDetailResult extends BaseResult {

    /**
     * Null until set; commentlist and Interest are independent, so either can be present without
     * the other.
     */
    private List<InterestCommentList> commentlist;
    private InterestInfo Interest;

    public List<InterestCommentList> getCommentlist() {
        return commentlist;
    }

    public void setCommentlist(List<InterestCommentList> commentlist) {
        this.commentlist = commentlist;
    }

    public InterestInfo getInterest() {
        return Interest;
    }

    public void setInterest(InterestInfo interest) {
        Interest = interest;
    }
}
