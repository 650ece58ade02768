/*
 * SendReplayParam's fields without userid: content and postid, with the access key set in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SendReplayParamNL extends BaseParam {
	private String content;
	private String postid;

	public SendReplayParamNL(){
		List<String> list = CommonUtils.getParams(SendReplayParamNL.class);
		// The key ignores content and postid, which are set later.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}
}
