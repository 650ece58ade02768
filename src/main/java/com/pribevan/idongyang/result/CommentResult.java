/*
 * A list of CommentInfo plus havemore, with BaseResult's code and message; the getters return the
 * fields as held.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.CommentInfo;

import java.util.List;

public class CommentResult extends BaseResult {

    private List<CommentInfo> commentlist;
    private int havemore;

    public List<CommentInfo> getCommentlist() {
        return commentlist;
    }

    public int getHavemore() {
        return havemore;
    }
}
