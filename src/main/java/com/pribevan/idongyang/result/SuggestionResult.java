/*
 * Result wrapper that carries one FeedBack reply alongside whatever BaseResult holds.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.FeedBack;

/**
 * 描述：意见反馈回复
 */
public class SuggestionResult extends BaseResult {

    /**
     * The field has the same name as its type; inside the setter, FeedBack refers to this field.
     */
    FeedBack FeedBack;

    public FeedBack getFeedBack() {
        return FeedBack;
    }

    public void setFeedBack(FeedBack feedBack) {
        FeedBack = feedBack;
    }
}
