package com.pribevan.idongyang.result;

/**
 * The counters of the mine tab: collections, comments and posts.
 */
public class GetCountResult extends BaseResult {

    /**
     * Each counter reads 0 until set, so a missing count shows as zero, not as unknown.
     */
    private int collectcount;
    private int commentcount;
    private int postcount;

    public int getCollectcount() {
        return collectcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public int getPostcount() {
        return postcount;
    }
}
