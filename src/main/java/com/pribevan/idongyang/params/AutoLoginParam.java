/*
 * Holds region and userid strings; its constructor sets the inherited access key from the class
 * and the access time.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class AutoLoginParam extends BaseParam {
	private String region;
	private String userid;

	public AutoLoginParam(){
		List<String> list = CommonUtils.getParams(AutoLoginParam.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
