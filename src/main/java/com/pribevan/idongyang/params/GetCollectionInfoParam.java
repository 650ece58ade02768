/*
 * Holds page and userid strings with the inherited access key set once at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetCollectionInfoParam extends BaseParam {
	private String page;
	private String userid;

	public GetCollectionInfoParam(){
		// The key uses only the class and the access time.
		List<String> list = CommonUtils.getParams(GetCollectionInfoParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
