/*
 * Holds region, page and userid strings beside an access key fixed at construction.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class MyManActiveParams extends BaseParam {
	private String region;
	private String page;
	private String userid;

	public MyManActiveParams(){
		// The key comes from the class and the access time, so later setters leave it unchanged.
		List<String> list = CommonUtils.getParams(MyManActiveParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
