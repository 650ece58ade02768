/*
 * Holds newid, type and page strings, with the inherited access key set when the object is built.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetSpecialCommentParam extends BaseParam {
	private String newid;
	private String type;
	private String page;

	public GetSpecialCommentParam(){
		// The key comes from the class and the access time before any setter runs.
		List<String> list = CommonUtils.getParams(GetSpecialCommentParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setNewid(String newid) {
		this.newid = newid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
