/*
 * Result wrapper, kept in the model package, that adds a PostDetail and an int havemore to
 * BaseResult, each with a getter and setter.
 */
package com.pribevan.idongyang.result.model;

import com.pribevan.idongyang.result.BaseResult;

/**
 * 描述：论坛详细结果
 */
public class GetFuromDetailResult extends BaseResult {
    private PostDetail PostDetail;
    private int havemore ;

    public PostDetail getPostDetail() {
        return PostDetail;
    }

    public void setPostDetail(PostDetail postDetail) {
        PostDetail = postDetail;
    }

    public int getHavemore() {
        return havemore;
    }

    public void setHavemore(int havemore) {
        this.havemore = havemore;
    }

}
