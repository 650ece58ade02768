/*
 * Holds tid and region strings beside an access key fixed in the constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetThreadTypeParam extends BaseParam {
	private String tid;
	private String region;

	public GetThreadTypeParam(){
		// Built from the class and the access time, so the setters do not affect the key.
		List<String> list = CommonUtils.getParams(GetThreadTypeParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
