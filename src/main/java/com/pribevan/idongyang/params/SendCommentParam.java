/*
 * Holds userid, content, newid and type for posting a comment, keyed once when constructed.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SendCommentParam extends BaseParam {
	private String userid;
	private String content;
	private String newid;
	private String type;

	public SendCommentParam(){
		// The superclass constructor has already run by this point, so getAccesstime() reads what
		// BaseParam holds after its own setup.
		List<String> list = CommonUtils.getParams(SendCommentParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public void setType(String type) {
		this.type = type;
	}
}
