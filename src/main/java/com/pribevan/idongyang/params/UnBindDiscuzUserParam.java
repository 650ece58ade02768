/*
 * Carries userid and region for unbinding a forum user, with the access key set in the
 * constructor.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class UnBindDiscuzUserParam extends BaseParam {
	private String userid;
	private String region;

	public UnBindDiscuzUserParam(){
		List<String> list = CommonUtils.getParams(UnBindDiscuzUserParam.class);
		// Field values set later never reach the key.
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
