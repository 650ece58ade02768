/*
 * Holds one region string, and the constructor fixes the inherited access key before region can be
 * set.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetDefaultCatagoryParams extends BaseParam {
	private String region;

	public GetDefaultCatagoryParams(){
		List<String> list = CommonUtils.getParams(GetDefaultCatagoryParams.class);
		setAccesskey(CommonUtils.getAccessKey(getAccesstime(), list));
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
