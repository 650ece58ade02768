/*
 * Holds postid and page strings, with the inherited access key set once at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetInteComParam extends BaseParam {
	private String postid;
	private String page;

	public GetInteComParam(){
		// The key draws on the class and the access time alone.
		List<String> list = CommonUtils.getParams(GetInteComParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
