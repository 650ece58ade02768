/*
 * Holds postid and userid strings and sets the inherited access key once in its constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class DeleteReleaseParam extends BaseParam {
	private String postid;
	private String userid;

	public DeleteReleaseParam(){
		// Only the class and the access time go into the key.
		List<String> list = CommonUtils.getParams(DeleteReleaseParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
