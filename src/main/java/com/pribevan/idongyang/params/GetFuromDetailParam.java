/*
 * Holds page, region and tid strings, with the inherited access key fixed in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetFuromDetailParam extends BaseParam {
	private String page;
	private String region;
	private String tid;

	public GetFuromDetailParam(){
		// The key is built from the class, not the instance, so later setters do not change it.
		List<String> list = CommonUtils.getParams(GetFuromDetailParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
