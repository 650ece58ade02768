/*
 * Holds page, type and userid strings beside an access key fixed at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetReleaseParam extends BaseParam {
	private String page;
	private String type;
	private String userid;

	public GetReleaseParam(){
		// Only the class and the access time go into the key, and unset fields stay null.
		List<String> list = CommonUtils.getParams(GetReleaseParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
