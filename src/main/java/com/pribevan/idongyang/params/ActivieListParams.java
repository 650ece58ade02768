/*
 * Holds page, region and userid strings on top of a BaseParam, with the access key set once in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class ActivieListParams extends BaseParam {
	private String page;
	private String region;
	private String userid;

	public ActivieListParams(){
		// Built from the class and access time only, before any field is filled.
		List<String> list = CommonUtils.getParams(ActivieListParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
