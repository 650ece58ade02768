/*
 * Holds page and region strings and sets the inherited access key once, on construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetHomeInfoParam extends BaseParam {
	private String page;
	private String region;

	public GetHomeInfoParam(){
		// Only the class and the access time feed the key.
		List<String> list = CommonUtils.getParams(GetHomeInfoParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
