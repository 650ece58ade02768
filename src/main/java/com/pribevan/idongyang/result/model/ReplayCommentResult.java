package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.result.BaseResult;

/**
 * The comment replied to, with its replies as they are now.
 */
public class ReplayCommentResult extends BaseResult {

    /**
     * commentcount comes from the server and is not recounted from the list.
     */
    private int commentcount;
    /**
     * This is the replied comment with its replies as the server holds them after the reply.
     */
    private InfoCommentList comment;

    public int getCommentcount() {
        return commentcount;
    }

    public InfoCommentList getComment() {
        return comment;
    }
}
