/*
 * Same fields as SendCommentParam without userid: content, newid and type, with the key set in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class SendCommentParamNL extends BaseParam {
	private String content;
	private String newid;
	private String type;

	public SendCommentParamNL(){
		// Setter values arrive after this line and never enter the key.
		List<String> list = CommonUtils.getParams(SendCommentParamNL.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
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
