/*
 * Holds the commentid for a request. The constructor computes the accesskey from this class and
 * the creation time inherited from BaseParam.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class LikeReplayParamNL extends BaseParam {
	String commentid;

    /**
     * The key is built before commentid is set and is not refreshed when the setter runs.
     */
    public LikeReplayParamNL(){
        List<String> params = CommonUtils.getParams(LikeReplayParamNL.class);
        setAccesskey(CommonUtils.getAccessKey(getAccesstime(), params));
    }

    public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	
}
