package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.SpecialCommentInfo;

/**
 * The comment replied to, with its replies as they are now.
 */
public class SpecialReplyResult extends BaseResult {

    /**
     * Null until set; check it before reading the replies of the comment.
     */
    private SpecialCommentInfo comment;

    public SpecialCommentInfo getComment() {
        return comment;
    }
}
