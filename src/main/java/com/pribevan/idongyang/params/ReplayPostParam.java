/*
 * Holds userid, content and tid for a reply to a post, with an access key computed at
 * construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ReplayPostParam extends BaseParam {
	private String userid;
	private String content;
	private String tid;

	public ReplayPostParam(){
		List<String> list = CommonUtils.getParams(ReplayPostParam.class);
		// The setters run after this, so userid, content and tid never enter the key.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
