/*
 * Holds commentid and userid strings with an access key computed by the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class LikeCommentParam extends BaseParam {
	private String commentid;
	private String userid;

	public LikeCommentParam(){
		// The key's only inputs are the class and the access time, and both fields start null.
		List<String> list = CommonUtils.getParams(LikeCommentParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
