/*
 * Carries userid, content and postid for a reply, keyed at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SendReplayParam extends BaseParam {
	private String userid;
	private String content;
	private String postid;

	public SendReplayParam(){
		// Only SendReplayParam.class and the access time feed the key, not the field values.
		List<String> list = CommonUtils.getParams(SendReplayParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}
}
