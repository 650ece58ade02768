/*
 * Holds userid and commentid strings, with the inherited access key fixed on construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class LikeReplayParamL extends BaseParam {
	private String userid;
	private String commentid;

	public LikeReplayParamL(){
		// The list for the key is derived from the class, so field values are not part of it.
		List<String> list = CommonUtils.getParams(LikeReplayParamL.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
}
